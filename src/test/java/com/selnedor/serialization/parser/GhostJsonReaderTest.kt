/*
 * Tests GhostJsonReader and its extension functions, both directly and through serializers.
 * Malformed input and wrong separators must raise GhostJsonException, and strings, names, numbers
 * and the collection limit must read as expected. reader wraps a string's UTF-8 bytes, and fails
 * asserts the exception and returns its message, which ends with the reader's position.
 */
package com.selnedor.serialization.parser

import com.selnedor.serialization.benchmark.CharacterResponseSerializer
import com.selnedor.serialization.benchmark.CharacterStatusSerializer
import com.selnedor.serialization.benchmark.ComplexResponseSerializer
import com.selnedor.serialization.benchmark.ExtremeMetadataSerializer
import com.selnedor.serialization.benchmark.GhostCharacterSerializer
import com.selnedor.serialization.benchmark.LocationRefSerializer
import com.selnedor.serialization.benchmark.PageInfoSerializer
import com.selnedor.serialization.exception.GhostJsonException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GhostJsonReaderTest {
    private fun reader(json: String) = GhostJsonReader(json.encodeToByteArray())

    private fun fails(json: String, read: (GhostJsonReader) -> Any?): String =
        assertThrows(GhostJsonException::class.java) { read(reader(json)) }.message!!

    private val place = """{"name":"n","url":"u"}"""

    @Test
    fun refusesBadInput() {
        val missing = fails("""{"id":1,"name":"x","origin":$place}""") { GhostCharacterSerializer.deserialize(it) }
        // startsWith is needed because throwError appends " at position N" to every message.
        assertTrue(missing.startsWith("Required field 'location' missing in JSON"), missing)
        // A well-formed string that is not one of the statuses must be refused.
        fails(""""Zombie"""") { CharacterStatusSerializer.deserialize(it) }
        // Wrong separators between members, after a name, and in arrays and maps.
        fails("""{"name":"n" "url":"u"}""") { LocationRefSerializer.deserialize(it) }
        fails("""{"name";"n","url":"u"}""") { LocationRefSerializer.deserialize(it) }
        fails("""{"count":1,"pages":2,}""") { PageInfoSerializer.deserialize(it) }
        // After results the reader finds ';' where only ',' or '}' may stand.
        fails("""{"info":{"count":1,"pages":1},"results":[] ; }""") { CharacterResponseSerializer.deserialize(it) }
        fails("""{"timestamp":1,"role":"USER","tags":["a";"b"]}""") { ExtremeMetadataSerializer.deserialize(it) }
        fails("""{"status":"s","users":[],"shards":{"a":"b" "c":"d"}}""") { ComplexResponseSerializer.deserialize(it) }
        // Malformed JSON.
        fails("""{"name":"n","url":"u""") { LocationRefSerializer.deserialize(it) }
        fails("""{"name":"n","url":"u"""") { LocationRefSerializer.deserialize(it) }
        fails("""{name:"n"}""") { LocationRefSerializer.deserialize(it) }
        // While the unknown member is skipped, "tru," fails consumeLiteral's comparison against
        // true.
        fails("""{"x":tru,"name":"n","url":"u"}""") { LocationRefSerializer.deserialize(it) }
        fails("""{"x":{"a":1]}""") { LocationRefSerializer.deserialize(it) }
        // After the trailing ',' skipValue meets ']', falls to its number branch and fails there.
        fails("""{"x":[1,],"name":"n","url":"u"}""") { LocationRefSerializer.deserialize(it) }
        fails("""{"x":{} "name":"n","url":"u"}""") { LocationRefSerializer.deserialize(it) }
        fails(""""\q"""") { it.nextString() }
        fails(""""\u12G4"""") { it.nextString() }
    }

    @Test
    fun collectionSizeLimit() {
        val json = """{"id":1,"name":"x","origin":$place,"location":$place,"episode":["a","b","c"]}"""
        // A limit equal to the element count still admits all three episodes; a limit of two
        // refuses the third.
        val limited = reader(json).apply { maxCollectionSize = 3 }
        assertEquals(3, GhostCharacterSerializer.deserialize(limited).episode.size)
        val tooSmall = reader(json).apply { maxCollectionSize = 2 }
        assertThrows(GhostJsonException::class.java) { GhostCharacterSerializer.deserialize(tooSmall) }
    }

    @Test
    fun readsStringsWithEscapes() {
        assertEquals("a\"\\/\b\u000C\n\r\tz é😀", reader(""" "a\"\\\/\b\f\n\r\tz \u00e9\uD83D\uDE00" """).nextString())
        assertEquals("é😀", reader("\"é😀\"").nextString())
        // An escaped name is decoded before it is matched.
        assertEquals(1, reader("""{"\u0075rl":"u"}""").run { beginObject(); selectNameAndConsume(JsonReaderOptions.of("name", "url")) })
    }

    @Test
    fun optionsMatchWhateverTheSeed() {
        val names = arrayOf("status", "users", "metadata", "shards")
        // Each seed changes every hash, but select confirms a match byte by byte, so index 2 is
        // still found and the seven-byte prefix matches nothing.
        for (seed in listOf(0, 1, -7)) {
            val options = JsonReaderOptions.of(seed, 31, *names)
            assertEquals(2, reader("\"metadata\"").selectString(options))
            assertEquals(-1, reader("\"metadat\"").selectString(options))
        }
    }

    @Test
    fun readsNumbers() {
        assertEquals(-12.5e-3, reader("-12.5e-3").nextDouble())
        assertEquals(1.5E10, reader("1.5E+10").nextDouble())
        assertEquals(0.5f, reader("0.5").nextFloat())
        // Twenty digits exceed the Long range, yet nextDouble still reads the value.
        assertEquals(1.2345678901234567E19, reader("12345678901234567890").nextDouble())
        assertEquals(Long.MIN_VALUE, reader("-9223372036854775808").nextLong())
        assertEquals(-42, reader(" -42 ").nextInt())
        assertEquals(1000L, reader("1e3").nextLong())
        // A fraction is read whole and truncated, after a leading zero too.
        assertEquals(listOf(0L, 1L), reader("[0.5,1.5]").run { beginArray(); val a = nextLong(); internalSkip(1); listOf(a, nextLong()) })
    }

    @Test
    fun refusesBadNumbers() {
        // Refused in turn: leading zeros, a sign with no digits, a dot or an e with no digits
        // after it, an exponent past Double's range, exponents too large for an Int, and a doubled
        // sign.
        for (bad in listOf("01", "-01", "-", "- 1", "1.", "1e", "1e400", "1e4294967297", "1e2147483648", "--1")) {
            assertThrows(GhostJsonException::class.java, { reader(bad).nextDouble() }, bad)
        }
        // The two long values are one past Long.MAX_VALUE and one below Long.MIN_VALUE.
        for (bad in listOf("01", "-", "9223372036854775808", "-9223372036854775809", "x")) {
            assertThrows(GhostJsonException::class.java, { reader(bad).nextLong() }, bad)
        }
        assertThrows(GhostJsonException::class.java) { reader("2147483648").nextInt() }
    }

    @Test
    fun quotedNumbersOnlyWithCoercion() {
        assertThrows(GhostJsonException::class.java) { reader("\"42\"").nextInt() }
        assertThrows(GhostJsonException::class.java) { reader("\"4.5\"").nextDouble() }
        // Each internalSkip(1) steps over one ',' directly because the array has no whitespace;
        // "1.5" read by nextLong gives 1, truncated like an unquoted fraction.
        val coercing = reader("""["42","4.5","1.5","7"]""").apply { coerceStringsToNumbers = true }
        coercing.beginArray()
        assertEquals(42, coercing.nextInt())
        coercing.internalSkip(1)
        assertEquals(4.5, coercing.nextDouble())
        coercing.internalSkip(1)
        assertEquals(1L, coercing.nextLong())
        coercing.internalSkip(1)
        assertEquals(7L, coercing.nextLong())
        coercing.endArray()
    }
}
