/*
 * Reads and writes ComplexResponse as JSON through a hand-built serializer. deserialize walks the
 * object's keys through OPTIONS and routes each of the four known fields to its parser: nested
 * serializers for users and metadata, and inline loops for the array and the string map. It
 * records each field it sees in a bit mask, then rejects any missing field before building the
 * result. serialize emits the same four fields in a fixed order, reusing the OPTIONS indices for
 * the names, and warmUp runs deserialize once on an empty object.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.parser.beginArray
import com.selnedor.serialization.parser.beginObject
import com.selnedor.serialization.parser.checkCollectionSize
import com.selnedor.serialization.parser.consumeKeySeparator
import com.selnedor.serialization.parser.endArray
import com.selnedor.serialization.parser.endObject
import com.selnedor.serialization.parser.nextKey
import com.selnedor.serialization.parser.nextString
import com.selnedor.serialization.parser.selectNameAndConsume
import com.selnedor.serialization.parser.skipValue
import com.selnedor.serialization.writer.GhostJsonWriter

public object ComplexResponseSerializer : GhostSerializer<ComplexResponse> {

    override val typeName: String = "ComplexResponse"

    /**
     * The order of the names here fixes the indices 0 to 3 that deserialize matches and that
     * serialize passes to writeField and writeName.
     */
    private val OPTIONS = JsonReaderOptions.of(
            1, 31, "status", "users", "metadata", "shards"
        )

    override fun deserialize(reader: GhostJsonReader): ComplexResponse {
        var _status: kotlin.String? = null
        var _users: kotlin.collections.List<BenchUser>? = null
        var _metadata: ExtremeMetadata? = null
        var _shards: kotlin.collections.Map<kotlin.String, kotlin.String>? = null
        // One bit per required field: status 0x1, users 0x2, metadata 0x4, shards 0x8; a repeated
        // key overwrites the earlier value and leaves its bit set.
        var _mask0 = 0L
        reader.beginObject()
        while (true) {
            when (reader.selectNameAndConsume(OPTIONS)) {
                0 -> {
                    _status = reader.nextString()
                    _mask0 = _mask0 or 0x1L
                }
                1 -> {
                    _users = buildList {
                        reader.beginArray()
                        // An immediate ']' means an empty list, so no element is read.
                        if (reader.peekNextToken() != ']'.code) {
                            do {
                                add(BenchUserSerializer.deserialize(reader))
                                val nextToken = reader.peekNextToken()
                                if (nextToken == ']'.code) break
                                if (nextToken != ','.code) reader.throwError("Expected ',' or ']' but found ${nextToken.toChar()}")
                                reader.internalSkip(1)
                                // Checked after each comma with the number of elements added so
                                // far, so the limit is tested before the next element is parsed.
                                reader.checkCollectionSize(size)
                            } while (true)
                        }
                        reader.endArray()
                    }
                    _mask0 = _mask0 or 0x2L
                }
                2 -> {
                    _metadata = ExtremeMetadataSerializer.deserialize(reader)
                    _mask0 = _mask0 or 0x4L
                }
                3 -> {
                    _shards = buildMap {
                        reader.beginObject()
                        if (reader.peekNextToken() != '}'.code) {
                            do {
                                // The key's non-null value is asserted before the separator is
                                // consumed; for a duplicate key only the last value stays, since
                                // put replaces the earlier one.
                                val key = reader.nextKey()!!
                                reader.consumeKeySeparator()
                                put(key, reader.nextString())
                                val nextToken = reader.peekNextToken()
                                if (nextToken == '}'.code) break
                                if (nextToken != ','.code) reader.throwError("Expected ',' or '}' but found ${nextToken.toChar()}")
                                reader.internalSkip(1)
                                reader.checkCollectionSize(size)
                            } while (true)
                        }
                        reader.endObject()
                    }
                    _mask0 = _mask0 or 0x8L
                }
                // Unknown field
                -2 -> reader.skipValue()
                // End of object
                -1 -> {
                    reader.endObject()
                    break
                }
            }
        }
        // Example: JSON with only status and metadata leaves the mask at 0x5, so 0x5 and 0x2 gives
        // 0 and 'users' is the field reported; the checks run in field order.
        if ((_mask0 and 0x1L) == 0L) reader.throwError("Required field 'status' missing in JSON")
        if ((_mask0 and 0x2L) == 0L) reader.throwError("Required field 'users' missing in JSON")
        if ((_mask0 and 0x4L) == 0L) reader.throwError("Required field 'metadata' missing in JSON")
        if ((_mask0 and 0x8L) == 0L) reader.throwError("Required field 'shards' missing in JSON")
            
        return ComplexResponse(
            status = _status!!,
            users = _users!!,
            metadata = _metadata!!,
            shards = _shards!!
        )
    }

    override fun serialize(writer: GhostJsonWriter, value: ComplexResponse) {
        writer.beginObject()
        // Fields go out in OPTIONS order; status is written through writeField, while the other
        // three are written as a name followed by a value built by hand.
        writer.writeField(0, OPTIONS, value.status)
        
            writer.writeName(1, OPTIONS)
            writer.beginArray()
            for (item in value.users) {
                BenchUserSerializer.serialize(writer, item)
            }
            writer.endArray()
        
            writer.writeName(2, OPTIONS)
            ExtremeMetadataSerializer.serialize(writer, value.metadata)
        
            writer.writeName(3, OPTIONS)
            writer.beginObject()
            for ((mapKey, mapVal) in value.shards) {
                // Each map entry becomes one JSON member, key and value both written as strings,
                // in the map's iteration order.
                writer.name(mapKey)
                writer.value(mapVal)
            }
            writer.endObject()
        writer.endObject()
    }

    override fun warmUp() {
        // Touch deserialization logic of this class to initialize them all in the method cache
        try {
            // An empty object leaves every mask bit clear, so this call ends in an exception that
            // the catch discards; the parsing paths are still run once.
            deserialize(GhostJsonReader("{}".encodeToByteArray()))
            
        } catch (ignored: Exception) {} // Prevents crash if "{}" is not valid for this specific instantiation
    }
}
