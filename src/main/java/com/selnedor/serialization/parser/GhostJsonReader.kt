package com.selnedor.serialization.parser

import com.selnedor.serialization.exception.GhostJsonException

/**
 * Reads JSON from UTF-8 bytes, one token at a time; the tokens are read by the extension functions
 * in this package.
 */
class GhostJsonReader(val source: ByteArray) {
    var position: Int = 0
        private set
    val limit: Int = source.size

    /**
     * The byte that [peekNextToken] found at [position], or -1 when nothing is peeked.
     */
    var nextTokenByte: Int = -1
        private set

    /**
     * Whether a number given as a string, such as "42", is read as that number.
     */
    var coerceStringsToNumbers: Boolean = false

    /**
     * The most elements that one array or map may hold.
     */
    var maxCollectionSize: Int = 1_000_000

    /**
     * Set by beginObject until its first member is read, the one member with no ',' before it.
     */
    internal var atFirstMember: Boolean = false

    fun skipWhitespace() {
        while (position < limit) {
            when (source[position].toInt().toChar()) {
                ' ', '\t', '\n', '\r' -> position++
                else -> return
            }
        }
    }

    /**
     * Skips whitespace and returns the next byte without consuming it, or -1 at the end of input.
     */
    fun peekNextToken(): Int {
        skipWhitespace()
        nextTokenByte = if (position < limit) source[position].toInt() and 0xFF else -1
        return nextTokenByte
    }

    fun internalSkip(n: Int) {
        position += n
        nextTokenByte = -1
    }

    fun throwError(message: String): Nothing = throw GhostJsonException("$message at position $position")
}

private val NO_NAMES = JsonReaderOptions.of()

private fun GhostJsonReader.expect(token: Char) {
    val found = peekNextToken()
    if (found != token.code) throwError("Expected '$token' but found ${describe(found)}")
    internalSkip(1)
}

private fun describe(token: Int): String = if (token == -1) "end of input" else "'${token.toChar()}'"

fun GhostJsonReader.beginObject() {
    expect('{')
    atFirstMember = true
}

fun GhostJsonReader.endObject() {
    expect('}')
    atFirstMember = false
}

fun GhostJsonReader.beginArray() = expect('[')

fun GhostJsonReader.endArray() = expect(']')

fun GhostJsonReader.consumeKeySeparator() = expect(':')

/**
 * Consumes the ',' before a member, its name and the ':', and returns the name's index in
 * [options], -2 for an unknown name, whose value is left for skipValue, or -1 where the object
 * closes, leaving the '}' for endObject.
 */
fun GhostJsonReader.selectNameAndConsume(options: JsonReaderOptions): Int {
    if (peekNextToken() == '}'.code) return -1
    if (atFirstMember) atFirstMember = false else expect(',')
    val index = selectString(options)
    consumeKeySeparator()
    return if (index == -1) -2 else index
}

/**
 * Reads a string and returns its index in [options], or -1 where it matches none.
 */
fun GhostJsonReader.selectString(options: JsonReaderOptions): Int {
    if (peekNextToken() != '"'.code) throwError("Expected string but found ${describe(nextTokenByte)}")
    val start = position + 1
    var end = start
    while (end < limit && source[end] != GhostJsonConstants.TOKEN_QUOTE && source[end] != GhostJsonConstants.TOKEN_BACKSLASH) end++
    if (end < limit && source[end] == GhostJsonConstants.TOKEN_QUOTE) {
        internalSkip(end + 1 - position)
        return options.select(source, start, end)
    }
    // A string with escapes is decoded before it is compared.
    val decoded = nextString().encodeToByteArray()
    return options.select(decoded, 0, decoded.size)
}

/**
 * A member name, or null where the object ends.
 */
fun GhostJsonReader.nextKey(): String? = if (peekNextToken() == '}'.code) null else nextString()

fun GhostJsonReader.nextString(): String {
    if (peekNextToken() != '"'.code) throwError("Expected string but found ${describe(nextTokenByte)}")
    val out = StringBuilder()
    var p = position + 1
    var runStart = p
    while (true) {
        if (p >= limit) throwError("Unterminated string")
        val c = source[p]
        if (c == GhostJsonConstants.TOKEN_QUOTE) break
        if (c != GhostJsonConstants.TOKEN_BACKSLASH) {
            p++
            continue
        }
        out.append(source.decodeToString(runStart, p))
        if (p + 1 >= limit) throwError("Unterminated string")
        when (val escape = source[p + 1].toInt().toChar()) {
            '"', '\\', '/' -> out.append(escape)
            'b' -> out.append('\b')
            'f' -> out.append('\u000C')
            'n' -> out.append('\n')
            'r' -> out.append('\r')
            't' -> out.append('\t')
            'u' -> {
                // Each half of a surrogate pair is its own escape; appended in turn, they form the pair.
                val hex = if (p + 6 <= limit) source.decodeToString(p + 2, p + 6) else ""
                if (hex.length != 4 || !hex.all { it in '0'..'9' || it.lowercaseChar() in 'a'..'f' }) throwError("Invalid unicode escape")
                out.append(hex.toInt(16).toChar())
                p += 4
            }
            else -> throwError("Invalid escape character '$escape'")
        }
        p += 2
        runStart = p
    }
    out.append(source.decodeToString(runStart, p))
    internalSkip(p + 1 - position)
    return out.toString()
}

fun GhostJsonReader.isNextNullValue(): Boolean = peekNextToken() == 'n'.code

fun GhostJsonReader.consumeNull() = consumeLiteral("null")

private fun GhostJsonReader.consumeLiteral(word: String) {
    peekNextToken()
    if (position + word.length > limit || source.decodeToString(position, position + word.length) != word) throwError("Expected $word")
    internalSkip(word.length)
}

/**
 * Skips one whole value of any kind, nested ones included.
 */
fun GhostJsonReader.skipValue() {
    when (peekNextToken()) {
        '{'.code -> {
            beginObject()
            while (selectNameAndConsume(NO_NAMES) != -1) skipValue()
            endObject()
        }
        '['.code -> {
            beginArray()
            if (peekNextToken() != ']'.code) {
                skipValue()
                while (peekNextToken() == ','.code) {
                    internalSkip(1)
                    skipValue()
                }
            }
            endArray()
        }
        '"'.code -> nextString()
        't'.code -> consumeLiteral("true")
        'f'.code -> consumeLiteral("false")
        'n'.code -> consumeNull()
        else -> nextDouble()
    }
}

/**
 * Fails when a collection that already holds [count] elements is about to take one more past the
 * reader's [GhostJsonReader.maxCollectionSize].
 */
fun GhostJsonReader.checkCollectionSize(count: Int) {
    if (count >= maxCollectionSize) throwError("Collection exceeds the limit of $maxCollectionSize elements")
}
