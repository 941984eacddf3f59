package com.selnedor.serialization.parser

import kotlin.math.pow

object GhostJsonConstants {
    const val TOKEN_QUOTE: Byte = '"'.code.toByte()
    const val TOKEN_BACKSLASH: Byte = '\\'.code.toByte()
    const val TOKEN_MINUS: Byte = '-'.code.toByte()
    const val TOKEN_PLUS: Byte = '+'.code.toByte()
    const val TOKEN_ZERO: Byte = '0'.code.toByte()
    const val TOKEN_NINE: Byte = '9'.code.toByte()
    const val TOKEN_DOT: Byte = '.'.code.toByte()
    const val TOKEN_LOWER_E: Byte = 'e'.code.toByte()
    const val TOKEN_UPPER_E: Byte = 'E'.code.toByte()

    /**
     * POWERS_OF_TEN[n] is 10^n and INVERSE_POWERS_OF_TEN[n] is 10^-n, for n up to 22, the largest
     * power of ten a Double holds exactly.
     */
    val POWERS_OF_TEN = DoubleArray(23) { 10.0.pow(it) }
    val INVERSE_POWERS_OF_TEN = DoubleArray(23) { 1.0 / 10.0.pow(it) }
}
