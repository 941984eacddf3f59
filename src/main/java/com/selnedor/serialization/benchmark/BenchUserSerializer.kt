/*
 * Reads and writes BenchUser as a JSON object with the members id and name. deserialize walks the
 * members through selectNameAndConsume against OPTIONS, sets one bit for each field it sees and
 * skips unknown members, then fails if either required field was never seen. serialize writes both
 * fields by index from the same OPTIONS, so the indexes in both methods must follow the order of
 * the names there.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.parser.beginObject
import com.selnedor.serialization.parser.endObject
import com.selnedor.serialization.parser.nextInt
import com.selnedor.serialization.parser.nextString
import com.selnedor.serialization.parser.selectNameAndConsume
import com.selnedor.serialization.parser.skipValue
import com.selnedor.serialization.writer.GhostJsonWriter

/**
 * Serializer for [BenchUser].
 */
public object BenchUserSerializer : GhostSerializer<BenchUser> {

    override val typeName: String = "BenchUser"

    /**
     * Index 0 is id and index 1 is name; the branch numbers in deserialize and the writeField
     * indexes in serialize refer to this order.
     */
    private val OPTIONS = JsonReaderOptions.of(0, 31, "id", "name")

    override fun deserialize(reader: GhostJsonReader): BenchUser {
        var _id: Int = 0
        var _name: String? = null

        reader.beginObject()

        // Presence bitmask, one bit per field index
        var _presentBits: Long = 0L

        while (true) {
            // Example: {"name":"Ann","id":3,"x":[1]} yields 1, then 0, then -2 with the array
            // skipped, then -1, leaving _presentBits at 3; a repeated name overwrites the earlier
            // value.
            when (reader.selectNameAndConsume(OPTIONS)) {
                0 -> { _id = reader.nextInt(); _presentBits = _presentBits or (1L shl 0) }
                1 -> { _name = reader.nextString(); _presentBits = _presentBits or (1L shl 1) }
                -1 -> break
                -2 -> reader.skipValue()
            }
        }
        reader.endObject()

        // Validate mandatory fields
        if ((_presentBits and (1L shl 0)) == 0L) reader.throwError("Required field 'id' missing in JSON")
        if ((_presentBits and (1L shl 1)) == 0L) reader.throwError("Required field 'name' missing in JSON")

        // _name is non-null here because bit 1 is set only in the branch that assigns it.
        return BenchUser(
            id = _id,
            name = _name!!
        )
    }

    override fun serialize(writer: GhostJsonWriter, value: BenchUser) {
        writer.beginObject()
        writer.writeField(0, OPTIONS, value.id)
        writer.writeField(1, OPTIONS, value.name)
        writer.endObject()
    }

    /**
     * Parses "{}", which always fails the id check; the exception is ignored.
     */
    override fun warmUp() {
        try {
            val jsonBytes = "{}".encodeToByteArray()
            deserialize(GhostJsonReader(jsonBytes))
        } catch (e: Exception) { }
    }
}
