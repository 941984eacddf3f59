package com.selnedor.serialization.serializers

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.beginArray
import com.selnedor.serialization.parser.checkCollectionSize
import com.selnedor.serialization.parser.endArray
import com.selnedor.serialization.parser.nextInt
import com.selnedor.serialization.writer.GhostJsonWriter

/**
 * Serializer for a JSON array of numbers read as [IntArray].
 */
object IntArraySerializer : GhostSerializer<IntArray> {
    override val typeName: String = "IntArray"

    override fun deserialize(reader: GhostJsonReader): IntArray {
        reader.beginArray()
        // An empty array is closed at once so the loop below never reads a number from "]".
        if (reader.peekNextToken() == ']'.code) {
            reader.endArray()
            return IntArray(0)
        }
        val list = ArrayList<Int>()
        while (true) {
            list.add(reader.nextInt())
            val next = reader.peekNextToken()
            if (next == ']'.code) {
                reader.endArray()
                break
            }
            if (next != ','.code) reader.throwError("Expected ',' or ']' but found ${next.toChar()}")
            reader.internalSkip(1)
            reader.checkCollectionSize(list.size)
        }
        return list.toIntArray()
    }

    override fun serialize(writer: GhostJsonWriter, value: IntArray) {
        writer.beginArray()
        for (element in value) {
            writer.value(element.toLong())
        }
        writer.endArray()
    }

    /**
     * "{}" is not an array, so this read is expected to fail, and the exception is swallowed.
     */
    override fun warmUp() {
        try {
            deserialize(GhostJsonReader("{}".encodeToByteArray()))
        } catch (e: Exception) { }
    }
}
