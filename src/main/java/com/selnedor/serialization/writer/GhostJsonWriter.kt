/*
 * Builds JSON text in a StringBuilder and places separators by one flag. Each finished value or
 * closed container sets needsComma, and each opener or name clears it, so a caller issues only
 * begin, name, value and end calls in document order. The writeField overloads look a member's
 * name up by index in a JsonReaderOptions, so a serializer writes names from the same table its
 * reader selects against.
 */
package com.selnedor.serialization.writer

import com.selnedor.serialization.parser.JsonReaderOptions

/**
 * Writes JSON text, placing the ',' between elements and the ':' after names itself. The text
 * written so far is [toString].
 */
class GhostJsonWriter {
    private val out = StringBuilder()

    /**
     * Whether the next value or name follows an earlier one at the same level and needs a ','.
     */
    private var needsComma = false

    private fun open(token: Char) {
        separate()
        out.append(token)
        needsComma = false
    }

    private fun close(token: Char) {
        out.append(token)
        needsComma = true
    }

    private fun separate() {
        if (needsComma) out.append(',')
    }

    private fun raw(text: String) {
        separate()
        out.append(text)
        needsComma = true
    }

    /**
     * Example: beginObject, writeField(0, opts, 1), writeField(1, opts, "Ada") and endObject, with
     * names id and name, give {"id":1,"name":"Ada"}.
     */
    fun beginObject() = open('{')

    fun endObject() = close('}')

    fun beginArray() = open('[')

    fun endArray() = close(']')

    /**
     * After the quoted name the flag is cleared, so the value that follows gets the ':' but no
     * ','.
     */
    fun name(name: String) {
        value(name)
        out.append(':')
        needsComma = false
    }

    fun value(value: String) {
        separate()
        out.append('"')
        for (c in value) {
            when {
                c == '"' -> out.append("\\\"")
                c == '\\' -> out.append("\\\\")
                c == '\n' -> out.append("\\n")
                c == '\r' -> out.append("\\r")
                c == '\t' -> out.append("\\t")
                c < ' ' -> out.append("\\u").append(c.code.toString(16).padStart(4, '0'))
                else -> out.append(c)
            }
        }
        out.append('"')
        needsComma = true
    }

    fun value(value: Long) = raw(value.toString())

    fun value(value: Double) = raw(value.toString())

    fun writeName(index: Int, options: JsonReaderOptions) = name(options.names[index])

    fun writeField(index: Int, options: JsonReaderOptions, value: String) {
        writeName(index, options)
        this.value(value)
    }

    fun writeField(index: Int, options: JsonReaderOptions, value: Int) = writeField(index, options, value.toLong())

    fun writeField(index: Int, options: JsonReaderOptions, value: Long) {
        writeName(index, options)
        this.value(value)
    }

    fun writeField(index: Int, options: JsonReaderOptions, value: Double) {
        writeName(index, options)
        this.value(value)
    }

    override fun toString(): String = out.toString()
}
