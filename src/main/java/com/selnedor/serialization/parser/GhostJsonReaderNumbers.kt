package com.selnedor.serialization.parser

import kotlin.math.pow

fun GhostJsonReader.nextDouble(): Double {
    // When nextTokenByte is -1, whitespace is skipped first so that position sits on the number.
    if (nextTokenByte == -1) skipWhitespace()
    if (position >= limit) throwError("Expected number but reached EOF")

    val start = position
    val isQuoted = source[start] == GhostJsonConstants.TOKEN_QUOTE

    if (isQuoted) {
        if (!coerceStringsToNumbers) throwError("Unexpected string for numeric type (coercion disabled)")
        // Step past the opening quote of a coerced number
        internalSkip(1)
        peekNextToken()
    }

    // p scans ahead while position stays put, so position still marks the number's first byte for
    // the exact re-parse further down.
    var p = position
    var isNegative = false
    if (p < limit && source[p] == GhostJsonConstants.TOKEN_MINUS) {
        isNegative = true
        p++
    }

    // 1. Integer Part
    var intValue = 0.0
    var hasIntDigits = false
    var intDigitCount = 0
    var readExactly = false

    // Only a zero followed by another digit is rejected, so "01" fails while "0" and "0.5" pass.
    if (p < limit && source[p] == GhostJsonConstants.TOKEN_ZERO && p + 1 < limit) {
        val nextC = source[p + 1]
        if (nextC in GhostJsonConstants.TOKEN_ZERO..GhostJsonConstants.TOKEN_NINE) {
            throwError("Leading zeros are not allowed")
        }
    }

    while (p < limit) {
        val c = source[p]
        if (c !in GhostJsonConstants.TOKEN_ZERO..GhostJsonConstants.TOKEN_NINE) break

        // Only the first 18 digits are accumulated; longer integer parts are read again below
        if (intDigitCount < 18) {
            intValue = intValue * 10.0 + (c - GhostJsonConstants.TOKEN_ZERO)
            intDigitCount++
        } else {
            // From the 19th integer digit on, the whole number is parsed again by the JDK, which
            // rounds exactly; for example, "12345678901234567890" gives 1.2345678901234567E19.
            readExactly = true
        }
        p++
        hasIntDigits = true
    }

    if (!hasIntDigits) throwError("Expected integer part of number")

    var result = intValue

    // 2. Fractional Part
    if (p < limit && source[p] == GhostJsonConstants.TOKEN_DOT) {
        p++
        if (p >= limit) throwError("Expected digits after decimal point")
        var fracValue = 0.0
        var fracDigitCount = 0

        while (p < limit) {
            val c = source[p]
            if (c !in GhostJsonConstants.TOKEN_ZERO..GhostJsonConstants.TOKEN_NINE) break

            // Fraction digits past the 18th are consumed but not added to fracValue.
            if (fracDigitCount < 18) {
                fracValue = fracValue * 10.0 + (c - GhostJsonConstants.TOKEN_ZERO)
                fracDigitCount++
            }
            p++
        }

        if (fracDigitCount == 0) throwError("Expected digits after decimal point")
        // The fraction is scaled by its digit count, through the table when it is long enough and
        // by dividing by a power of ten otherwise; "3.25" gives fracValue 25 with fracDigitCount
        // 2, scaled by the second entry and added to 3.
        result += if (fracDigitCount < GhostJsonConstants.INVERSE_POWERS_OF_TEN.size) {
            fracValue * GhostJsonConstants.INVERSE_POWERS_OF_TEN[fracDigitCount]
        } else {
            fracValue / 10.0.pow(fracDigitCount)
        }
    }

    // 3. Exponent Part (e/E)
    if (p < limit && (source[p] == GhostJsonConstants.TOKEN_LOWER_E || source[p] == GhostJsonConstants.TOKEN_UPPER_E)) {
        p++
        var expNegative = false
        if (p < limit) {
            if (source[p] == GhostJsonConstants.TOKEN_MINUS) {
                expNegative = true
                p++
            } else if (source[p] == GhostJsonConstants.TOKEN_PLUS) {
                p++
            }
        }

        var exponent = 0
        var hasExpDigits = false

        while (p < limit) {
            val c = source[p]
            if (c !in GhostJsonConstants.TOKEN_ZERO..GhostJsonConstants.TOKEN_NINE) break

            // The exponent stops growing past 100000, which already overflows or underflows any
            // Double, so it never wraps around in the Int.
            if (exponent < 100_000) exponent = exponent * 10 + (c - GhostJsonConstants.TOKEN_ZERO)
            hasExpDigits = true
            p++
        }
        if (!hasExpDigits) throwError("Expected digits in exponent")

        // An exponent of zero leaves the result as it is; "1.5e3" multiplies 1.5 by entry 3 of
        // POWERS_OF_TEN, or by 10.0.pow(3) past the table.
        if (exponent > 0) {
            result *= if (expNegative) {
                if (exponent < GhostJsonConstants.INVERSE_POWERS_OF_TEN.size) GhostJsonConstants.INVERSE_POWERS_OF_TEN[exponent] else 1.0 / 10.0.pow(exponent)
            } else {
                if (exponent < GhostJsonConstants.POWERS_OF_TEN.size) GhostJsonConstants.POWERS_OF_TEN[exponent] else 10.0.pow(exponent)
            }
        }
    }

    if (isNegative) result = -result
    // The range from position to p covers the minus, fraction and exponent, so the JDK result
    // replaces the hand-built value entirely.
    if (readExactly) result = source.decodeToString(position, p).toDouble()
    // Rejects results beyond the Double range, such as those from large exponents.
    if (result.isInfinite() || result.isNaN()) {
        throwError("Numeric overflow or NaN is not allowed in JSON")
    }

    // Only here does position move past the number, so a throw above leaves it on the number's
    // first digit.
    internalSkip(p - position)
    if (isQuoted) {
        if (position >= limit || source[position] != GhostJsonConstants.TOKEN_QUOTE) throwError("Expected closing quote for coerced number")
        internalSkip(1)
        peekNextToken()
    }
    return result
}

fun GhostJsonReader.nextFloat(): Float {
    // The Double result is rounded to the nearest Float.
    return nextDouble().toFloat()
}

fun GhostJsonReader.nextInt(): Int {
    // Reading through nextLong means a fraction such as "2.9" arrives here as 2; anything outside
    // the Int range, like 2147483648, is then rejected.
    val res = nextLong()
    if (res > Int.MAX_VALUE || res < Int.MIN_VALUE) throwError("Integer overflow: $res")
    return res.toInt()
}

fun GhostJsonReader.nextLong(): Long {
    if (nextTokenByte == -1) skipWhitespace()
    if (position >= limit) throwError("Expected number but reached EOF")

    val start = position
    val isQuoted = source[start] == GhostJsonConstants.TOKEN_QUOTE

    if (isQuoted) {
        if (!coerceStringsToNumbers) throwError("Unexpected string for numeric type (coercion disabled)")
        // Step past the opening quote of a coerced number
        internalSkip(1)
        peekNextToken()
    }

    var p = position
    var isNegative = false
    if (p < limit && source[p] == GhostJsonConstants.TOKEN_MINUS) {
        isNegative = true
        p++
        if (p >= limit) throwError("Isolated minus sign")
    }

    var value = 0L
    var hasDigits = false

    // A zero is taken as the whole integer part, so no loop runs for it.
    if (source[p] == GhostJsonConstants.TOKEN_ZERO) {
        p++
        hasDigits = true
        if (p < limit) {
            val nextC = source[p]
            if (nextC in GhostJsonConstants.TOKEN_ZERO..GhostJsonConstants.TOKEN_NINE) {
                throwError("Leading zeros are not allowed")
            }
        }
    } else {
        while (p < limit) {
            val c = source[p]
            val digit = c - GhostJsonConstants.TOKEN_ZERO
            if (digit in 0..9) {
                // Overflow guard: only a negative value may reach Long.MIN_VALUE
                if (value > Long.MAX_VALUE / 10 || (value == Long.MAX_VALUE / 10 && digit > 7)) {
                    if (isNegative && value == Long.MAX_VALUE / 10 && digit == 8) {
                        value = Long.MIN_VALUE
                        hasDigits = true
                        p++
                        if (p < limit && (source[p] - GhostJsonConstants.TOKEN_ZERO) in 0..9) throwError("Long overflow")
                        break
                    }
                    throwError("Long overflow")
                }
                value = value * 10 + digit
                hasDigits = true
                p++
            } else break
        }
    }

    // A fraction or exponent falls back to double parsing, after a leading zero too
    if (p < limit && (source[p] == GhostJsonConstants.TOKEN_DOT || source[p] == GhostJsonConstants.TOKEN_LOWER_E || source[p] == GhostJsonConstants.TOKEN_UPPER_E)) {
        // Steps back to the number's start, so nextDouble reads a leading quote or minus again,
        // closing quote included; fractional digits are then truncated toward zero.
        internalSkip(start - position)
        // Steps back to the number's start, so nextDouble reads a leading quote or minus again,
        // closing quote included; fractional digits are then truncated toward zero.
        return nextDouble().toLong() // Cast to Long
    }

    // Input such as "-x" reaches here without digits.
    if (!hasDigits) throwError("Expected digits but found ${source[p].toInt().toChar()}")
    
    internalSkip(p - position)

    // In the Long.MIN_VALUE case the sign is already applied, so the value is not negated again.
    val finalValue = if (value == Long.MIN_VALUE) value else if (isNegative) -value else value
    
    if (isQuoted) {
        if (position >= limit || source[position] != GhostJsonConstants.TOKEN_QUOTE) throwError("Expected closing quote for coerced number")
        internalSkip(1)
        peekNextToken()
    }
    return finalValue
}
