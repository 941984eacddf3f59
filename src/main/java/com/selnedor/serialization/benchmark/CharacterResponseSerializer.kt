/*
 * Reads and writes CharacterResponse as a JSON object with the fields "info" and "results",
 * handing nested values to PageInfoSerializer and GhostCharacterSerializer. Deserialize walks the
 * object one name at a time, stores each matched field and records it in a bit mask, and skips
 * names it does not know. Once the object closes, it throws if either field was never seen.
 * Serialize always writes both fields in a fixed order, using the same name table. warmUp runs
 * deserialize on "{}" and discards any exception it throws.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.parser.beginArray
import com.selnedor.serialization.parser.beginObject
import com.selnedor.serialization.parser.checkCollectionSize
import com.selnedor.serialization.parser.endArray
import com.selnedor.serialization.parser.endObject
import com.selnedor.serialization.parser.selectNameAndConsume
import com.selnedor.serialization.parser.skipValue
import com.selnedor.serialization.writer.GhostJsonWriter

public object CharacterResponseSerializer : GhostSerializer<CharacterResponse> {
  override val typeName: String = "CharacterResponse"

  /**
   * Name table used by both deserialize and serialize: index 0 is "info" and index 1 is "results",
   * so the when branches and writeName calls depend on this order.
   */
  private val OPTIONS = JsonReaderOptions.of(
    
    0, 31, 
    "info", "results"
  )

  override fun deserialize(reader: GhostJsonReader): CharacterResponse {
    var _info: PageInfo? = null
    var _results: kotlin.collections.List<GhostCharacter>? = null
    // Bit 1 marks info as seen and bit 2 marks results; if only info is read, the mask stays at 1L
    // and the 'results' check fails.
    var _mask0: Long = 0L
    
    reader.beginObject()
    while (true) {
      // The code treats -1 as the end of the object and -2 as an unrecognised name whose value is
      // skipped.
      val index = reader.selectNameAndConsume(OPTIONS)
      when (index) {
        0 -> {
          _info = PageInfoSerializer.deserialize(reader)
          _mask0 = _mask0 or 1L
        }

        1 -> {
          _results = run {
            reader.beginArray()
            // An empty array is closed here, so the loop below never tries to parse an element at
            // ']'.
            if (reader.peekNextToken() == ']'.code) {
              reader.endArray()
              emptyList<GhostCharacter>()
            } else {
              val list = mutableListOf<GhostCharacter>()
              while (true) {
                list.add(GhostCharacterSerializer.deserialize(reader))
                val next = reader.peekNextToken()
                when (next) {
                  ']'.code -> {
                    reader.endArray()
                    break
                  }
                  ','.code -> reader.internalSkip(1)
                  else -> reader.throwError("Expected ',' or ']' but found ${next.toChar()}")
                }
                // Passes the running element count to the reader after each element for its size
                // check.
                reader.checkCollectionSize(list.size)
              }
              list
            }
          }
          _mask0 = _mask0 or 2L
        }

        -1 -> {
          reader.endObject()
          break
        }
        -2 -> reader.skipValue()
        else -> {}
      }
    }
    
    
    // These checks run after the loop, so a missing field gives a named error instead of failing
    // at the !! below.
    if (_mask0 and 1L == 0L) reader.throwError("Required field 'info' missing in JSON")
    if (_mask0 and 2L == 0L) reader.throwError("Required field 'results' missing in JSON")

    return CharacterResponse(
      info = _info!!,
      results = _results!!
    )
  }

  override fun serialize(writer: GhostJsonWriter, value: CharacterResponse) {
    writer.beginObject()
    
    writer.writeName(0, OPTIONS)
    PageInfoSerializer.serialize(writer, value.info)
    writer.writeName(1, OPTIONS)
    writer.beginArray()
    for (item in value.results) {
      GhostCharacterSerializer.serialize(writer, item)
    }
    writer.endArray()
    
    writer.endObject()
  }

  override fun warmUp() {
    try {
      val reader = GhostJsonReader("{}".encodeToByteArray())
      deserialize(reader)
    } catch (e: Exception) { }
  }
}
