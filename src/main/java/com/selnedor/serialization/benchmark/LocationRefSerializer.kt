/*
 * Reads and writes LocationRef as a JSON object with two string fields, name and url, at indices 0
 * and 1 of OPTIONS. Reading marks each matched name in a presence bitmask and skips unknown names.
 * It then rejects the object unless both bits are set. Writing emits both fields in index order.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.parser.beginObject
import com.selnedor.serialization.parser.endObject
import com.selnedor.serialization.parser.nextString
import com.selnedor.serialization.parser.selectNameAndConsume
import com.selnedor.serialization.parser.skipValue
import com.selnedor.serialization.writer.GhostJsonWriter

/**
 * Serializer for [LocationRef].
 */
public object LocationRefSerializer : GhostSerializer<LocationRef> {

    override val typeName: String = "LocationRef"

    /**
     * Precomputed field name options, indexed in declaration order.
     */
    private val OPTIONS = JsonReaderOptions.of(0, 31, "name", "url")

    /**
     * GhostCharacterSerializer calls this for origin and location, and it opens and closes the
     * nested object itself.
     */
    override fun deserialize(reader: GhostJsonReader): LocationRef {
        var _name: String? = null
        var _url: String? = null

        reader.beginObject()

        // Presence bitmask, one bit per field index
        var _presentBits: Long = 0L

        while (true) {
            when (reader.selectNameAndConsume(OPTIONS)) {
                // A repeated name overwrites the earlier value; the bit is simply set again.
                0 -> { _name = reader.nextString(); _presentBits = _presentBits or (1L shl 0) }
                1 -> { _url = reader.nextString(); _presentBits = _presentBits or (1L shl 1) }
                -1 -> break
                -2 -> reader.skipValue()
            }
        }
        reader.endObject()

        // Validate mandatory fields
        if ((_presentBits and (1L shl 0)) == 0L) reader.throwError("Required field 'name' missing in JSON")
        // Example: {"name":"Earth"} leaves the mask at 1, so bit 1 is clear and the url error is
        // raised; the !! below depends on these checks having seen both fields.
        if ((_presentBits and (1L shl 1)) == 0L) reader.throwError("Required field 'url' missing in JSON")

        // Instantiate with primary constructor for mandatory fields
        return LocationRef(
            name = _name!!,
            url = _url!!
        )
    }

    /**
     * Both fields are always written, name first, matching their OPTIONS indices.
     */
    override fun serialize(writer: GhostJsonWriter, value: LocationRef) {
        writer.beginObject()
        writer.writeField(0, OPTIONS, value.name)
        writer.writeField(1, OPTIONS, value.url)
        writer.endObject()
    }

    /**
     * "{}" fails the name check, and the exception is swallowed, so this only runs the read path
     * once.
     */
    override fun warmUp() {
        try {
            val jsonBytes = "{}".encodeToByteArray()
            deserialize(GhostJsonReader(jsonBytes))
        } catch (e: Exception) { }
    }
}
