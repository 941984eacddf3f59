package com.selnedor.serialization.parser

import java.util.Arrays

/**
 * The names a reader selects among, kept as UTF-8 bytes. A name is found by its hash, seeded with
 * [seed] and stepped with [multiplier], and then confirmed byte by byte, so any seed gives the
 * same indexes.
 */
class JsonReaderOptions private constructor(
    private val seed: Int,
    private val multiplier: Int,
    val names: Array<out String>
) {
    private val bytes = names.map { it.encodeToByteArray() }
    private val indexesByHash = bytes.indices.groupBy { hash(bytes[it], 0, bytes[it].size) }

    private fun hash(source: ByteArray, start: Int, end: Int): Int {
        var h = seed
        for (i in start until end) h = h * multiplier + source[i]
        return h
    }

    /**
     * The index of the name held in source[start until end], or -1 where it is none of these.
     */
    fun select(source: ByteArray, start: Int, end: Int): Int =
        indexesByHash[hash(source, start, end)]
            ?.firstOrNull { Arrays.equals(bytes[it], 0, bytes[it].size, source, start, end) } ?: -1

    companion object {
        fun of(vararg names: String): JsonReaderOptions = of(0, 31, *names)

        fun of(seed: Int, multiplier: Int, vararg names: String): JsonReaderOptions =
            JsonReaderOptions(seed, multiplier, names)
    }
}
