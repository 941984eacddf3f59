/*
 * Converts ExtremeMetadata to and from JSON by hand through the streaming GhostJsonReader and
 * GhostJsonWriter. Both directions share OPTIONS, whose name indices 0–4 map to timestamp, role,
 * tags, precision and history. Deserialize dispatches on the index returned for each key, and
 * serialize writes the fields in that same order. Role and history go to their own serializers,
 * while the tag list is parsed inline.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.nextDouble
import com.selnedor.serialization.parser.nextLong
import com.selnedor.serialization.parser.beginArray
import com.selnedor.serialization.parser.beginObject
import com.selnedor.serialization.parser.checkCollectionSize
import com.selnedor.serialization.parser.endArray
import com.selnedor.serialization.parser.endObject
import com.selnedor.serialization.parser.nextString
import com.selnedor.serialization.parser.selectNameAndConsume
import com.selnedor.serialization.parser.skipValue
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.serializers.IntArraySerializer
import com.selnedor.serialization.writer.GhostJsonWriter

object ExtremeMetadataSerializer : GhostSerializer<ExtremeMetadata> {
    override val typeName: String = "ExtremeMetadata"
    
    /**
     * A name's position here is its index, so reordering names means updating the when-branches
     * and the writeField/writeName indices together.
     */
    private val OPTIONS = JsonReaderOptions.of(0, 31, "timestamp", "role", "tags", "precision", "history")

    /**
     * Runs deserialize once on an empty object to exercise the parsing path; any exception, such
     * as one from a required-field check, is discarded.
     */
    override fun warmUp() {
        try {
            val ghostReader = GhostJsonReader("{}".encodeToByteArray())
            deserialize(ghostReader)
        } catch (_: Exception) {}
    }

    override fun deserialize(reader: GhostJsonReader): ExtremeMetadata {
        var _timestamp: Long = 0
        var _role: UserRole? = null
        var _tags: List<String>? = null
        var _precision: Double = 0.0
        var _history: IntArray? = null
        // Bit i is set once the field with OPTIONS index i has been read; the five fields use 0x1
        // through 0x10.
        var _mask0: Long = 0

        reader.beginObject()
        while (true) {
            // -1 breaks the loop and -2 skips the value of a key not in OPTIONS; a repeated key
            // overwrites the earlier value.
            val selectedIndex = reader.selectNameAndConsume(OPTIONS)
            when (selectedIndex) {
                -1 -> break
                -2 -> reader.skipValue()
                0 -> {
                    _timestamp = reader.nextLong()
                    _mask0 = _mask0 or 0x1L
                }
                1 -> {
                    _role = UserRoleSerializer.deserialize(reader)
                    _mask0 = _mask0 or 0x2L
                }
                2 -> {
                    reader.beginArray()
                    // For ["a","b"]: add a, see ',', skip it, check size 1, add b, see ']', close
                    // the array; "[]" gives emptyList instead.
                    if (reader.peekNextToken() != ']'.code) {
                        val dest = ArrayList<String>()
                        while (true) {
                            dest.add(reader.nextString())
                            val next = reader.peekNextToken()
                            if (next == ']'.code) {
                                reader.endArray()
                                break
                            }
                            if (next != ','.code) {
                                reader.throwError("Expected ',' or ']' but found ${next.toChar()}")
                            }
                            reader.internalSkip(1)
                            // Called after each comma with the count read so far, so the reader
                            // can apply its collection limit before the next element.
                            reader.checkCollectionSize(dest.size)
                        }
                        _tags = dest
                    } else {
                        reader.endArray()
                        _tags = emptyList()
                    }
                    _mask0 = _mask0 or 0x4L
                }
                3 -> {
                    _precision = reader.nextDouble()
                    _mask0 = _mask0 or 0x8L
                }
                4 -> {
                    _history = IntArraySerializer.deserialize(reader)
                    _mask0 = _mask0 or 0x10L
                }
            }
        }
        reader.endObject()
        // These run after the whole object is consumed and before the !! dereferences below, which
        // depend on bits 0x2, 0x4 and 0x10.
        if ((_mask0 and 0x1L) == 0L) reader.throwError("Required field 'timestamp' missing in JSON")
        if ((_mask0 and 0x2L) == 0L) reader.throwError("Required field 'role' missing in JSON")
        if ((_mask0 and 0x4L) == 0L) reader.throwError("Required field 'tags' missing in JSON")
        if ((_mask0 and 0x8L) == 0L) reader.throwError("Required field 'precision' missing in JSON")
        if ((_mask0 and 0x10L) == 0L) reader.throwError("Required field 'history' missing in JSON")

        return ExtremeMetadata(
            timestamp = _timestamp,
            role = _role!!,
            tags = _tags!!,
            precision = _precision,
            history = _history!!
        )
    }

    /**
     * Writes all five fields in OPTIONS order, writing each tag with writer.value instead of
     * through a helper serializer.
     */
    override fun serialize(writer: GhostJsonWriter, value: ExtremeMetadata) {
        writer.beginObject()
        writer.writeField(0, OPTIONS, value.timestamp)
        writer.writeName(1, OPTIONS)
        UserRoleSerializer.serialize(writer, value.role)
        writer.writeName(2, OPTIONS)
        writer.beginArray()
        for (item in value.tags) {
            writer.value(item)
        }
        writer.endArray()
        writer.writeField(3, OPTIONS, value.precision)
        writer.writeName(4, OPTIONS)
        IntArraySerializer.serialize(writer, value.history)
        writer.endObject()
    }

}
