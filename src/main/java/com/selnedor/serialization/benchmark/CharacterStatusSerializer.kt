/*
 * Maps CharacterStatus to and from a bare JSON string rather than an object. Deserialize matches
 * the string against ENUM_OPTIONS and returns the constant at the same position, so the table
 * order must match the when branches. An unmatched string raises "Invalid enum value". Serialize
 * writes the same literal spellings. warmUp passes "{}", which is not a string, and discards any
 * exception.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.exception.GhostJsonException
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.parser.selectString
import com.selnedor.serialization.writer.GhostJsonWriter

public object CharacterStatusSerializer : GhostSerializer<CharacterStatus> {
  override val typeName: String = "CharacterStatus"

  private val OPTIONS = JsonReaderOptions.of(
    
    0, 31, 
    "name"
  )

  private val ENUM_OPTIONS = JsonReaderOptions.of(
    "Alive",
    "Dead",
    "unknown"
  )

  override fun deserialize(reader: GhostJsonReader): CharacterStatus {
    // Index 0, 1 or 2 follows the ENUM_OPTIONS order, and -1 means no entry matched.
    val index = reader.selectString(ENUM_OPTIONS)
    return when (index) {
      0 -> CharacterStatus.Alive
      1 -> CharacterStatus.Dead
      2 -> CharacterStatus.unknown
      -1 -> reader.throwError("Invalid enum value")
      else -> throw GhostJsonException("Unexpected index: $index")
    }
  }

  override fun serialize(writer: GhostJsonWriter, value: CharacterStatus) {
    when (value) {
      CharacterStatus.Alive -> writer.value("Alive")
      CharacterStatus.Dead -> writer.value("Dead")
      CharacterStatus.unknown -> writer.value("unknown")
    }
  }

  override fun warmUp() {
    try {
      val reader = GhostJsonReader("{}".encodeToByteArray())
      deserialize(reader)
    } catch (e: Exception) { }
  }
}
