/*
 * Reads and writes PageInfo as a JSON object. Both directions share one field-name table, whose
 * positions 0 to 3 stand for count, pages, next and prev. Reading collects values into locals and
 * marks each field it sees in a bitmask, then checks the required fields and builds the result.
 * Writing emits the fields in table order and leaves out null optionals.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.parser.beginObject
import com.selnedor.serialization.parser.consumeNull
import com.selnedor.serialization.parser.endObject
import com.selnedor.serialization.parser.isNextNullValue
import com.selnedor.serialization.parser.nextInt
import com.selnedor.serialization.parser.nextString
import com.selnedor.serialization.parser.selectNameAndConsume
import com.selnedor.serialization.parser.skipValue
import com.selnedor.serialization.writer.GhostJsonWriter

public object PageInfoSerializer : GhostSerializer<PageInfo> {

    public override val typeName: String = "PageInfo"

    /**
     * The position of each name here is the index that selectNameAndConsume returns and writeField
     * takes, so reordering the names breaks both methods.
     */
    private val OPTIONS: JsonReaderOptions = JsonReaderOptions.of(0, 31, "count", "pages", "next", "prev")

    override fun deserialize(reader: com.selnedor.serialization.parser.GhostJsonReader): PageInfo {
        var _count: Int = 0
        var _pages: Int = 0
        var _next: String? = null
        var _prev: String? = null
        // Bit 1 marks count, 2 pages, 4 next and 8 prev; for example, input holding only count and
        // next leaves the mask at 5.
        var _mask: Long = 0L
        reader.beginObject()
        while (true) {
            when (reader.selectNameAndConsume(OPTIONS)) {
                0 -> { _count = reader.nextInt(); _mask = _mask or 1L }
                1 -> { _pages = reader.nextInt(); _mask = _mask or 2L }
                // An explicit JSON null is consumed and still sets the bit, so the field counts as
                // present.
                2 -> { _next = if (reader.isNextNullValue()) { reader.consumeNull(); null } else reader.nextString(); _mask = _mask or 4L }
                3 -> { _prev = if (reader.isNextNullValue()) { reader.consumeNull(); null } else reader.nextString(); _mask = _mask or 8L }
                // unknown field
                -2 -> reader.skipValue()
                // end of object
                -1 -> break
            }
        }
        reader.endObject()
        // Checked only after endObject, once the whole object has been read.
        if ((_mask and 1L) == 0L) reader.throwError("Required field 'count' missing in JSON")
        if ((_mask and 2L) == 0L) reader.throwError("Required field 'pages' missing in JSON")
        val _result = PageInfo(
            count = _count,
            pages = _pages
        )
        // Copies only when next or prev was seen, so the constructor's null defaults stay for
        // absent optionals.
        return if ((_mask and 4L) != 0L || (_mask and 8L) != 0L) {
            _result.copy(
                next = if ((_mask and 4L) != 0L) _next else _result.next,
                prev = if ((_mask and 8L) != 0L) _prev else _result.prev,
            )
        } else _result
    }

    override fun serialize(writer: com.selnedor.serialization.writer.GhostJsonWriter, value: PageInfo) {
        writer.beginObject()
        writer.writeField(0, OPTIONS, value.count)
        writer.writeField(1, OPTIONS, value.pages)
        // Null optionals are left out rather than written as null.
        if (value.next != null) writer.writeField(2, OPTIONS, value.next!!)
        if (value.prev != null) writer.writeField(3, OPTIONS, value.prev!!)
        writer.endObject()
    }

    /**
     * Any exception from deserializing this empty object is swallowed.
     */
    public override fun warmUp() {
        try {
            val json = "{}"
            val reader = GhostJsonReader(json.encodeToByteArray())
            deserialize(reader)
        } catch (_: Exception) {
        }
    }
}
