/*
 * Checks the serializers against hand-written JSON, against their own output and against
 * kotlinx.serialization's Json, and runs the Example entry point end to end. read and write wrap a
 * serializer around a fresh GhostJsonReader or GhostJsonWriter. The fixtures page and complex hold
 * the hard cases: escaped and non-ASCII text, defaulted fields, extreme integers and an IntArray.
 */
package com.selnedor.serialization

import com.selnedor.serialization.benchmark.BenchUser
import com.selnedor.serialization.benchmark.BenchUserSerializer
import com.selnedor.serialization.benchmark.CharacterResponse
import com.selnedor.serialization.benchmark.CharacterResponseSerializer
import com.selnedor.serialization.benchmark.CharacterStatus
import com.selnedor.serialization.benchmark.CharacterStatusSerializer
import com.selnedor.serialization.benchmark.ComplexResponse
import com.selnedor.serialization.benchmark.ComplexResponseSerializer
import com.selnedor.serialization.benchmark.ExtremeMetadata
import com.selnedor.serialization.benchmark.ExtremeMetadataSerializer
import com.selnedor.serialization.benchmark.GhostCharacter
import com.selnedor.serialization.benchmark.GhostCharacterSerializer
import com.selnedor.serialization.benchmark.LocationRef
import com.selnedor.serialization.benchmark.LocationRefSerializer
import com.selnedor.serialization.benchmark.PageInfo
import com.selnedor.serialization.benchmark.PageInfoSerializer
import com.selnedor.serialization.benchmark.UserRole
import com.selnedor.serialization.benchmark.UserRoleSerializer
import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.serializers.IntArraySerializer
import com.selnedor.serialization.writer.GhostJsonWriter
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class SerializersTest {
    private fun <T> read(serializer: GhostSerializer<T>, json: String): T =
        serializer.deserialize(GhostJsonReader(json.encodeToByteArray()))

    private fun <T> write(serializer: GhostSerializer<T>, value: T): String =
        GhostJsonWriter().also { serializer.serialize(it, value) }.toString()

    private val earth = LocationRef("Earth", "https://example.org/location/1")

    /**
     * The second character's name holds a tab, quotes, a backslash, an accented letter and a
     * character outside the Basic Multilingual Plane, and it leaves every optional field at its
     * default, so round trips test both escaping and defaults.
     */
    private val page = CharacterResponse(
        PageInfo(2, 1, next = "https://example.org/?page=2"),
        listOf(
            GhostCharacter(1, "Rick", CharacterStatus.Dead, "Human", "", "Male", earth, earth, "rick.png", listOf("e1", "e2"), "u", "c"),
            GhostCharacter(2, "Tab\t\"quoted\" \\ é😀", origin = earth, location = earth)
        )
    )

    /**
     * Long.MIN_VALUE, Int.MAX_VALUE and a negative entry test integer edges, and 0.125 is exact in
     * binary, so it survives a text round trip unchanged.
     */
    private val complex = ComplexResponse(
        "ok",
        listOf(BenchUser(1, "Ada"), BenchUser(2, "Grace")),
        ExtremeMetadata(Long.MIN_VALUE, UserRole.GUEST, listOf("a", "b"), 0.125, intArrayOf(1, -2, Int.MAX_VALUE)),
        mapOf("eu" to "n1", "us" to "n2")
    )

    /**
     * An IntArray property compares by reference in a data class's equals, so the rest is compared
     * after copying in the actual array, and the array's contents are checked on their own with
     * assertArrayEquals.
     */
    private fun assertSameComplex(expected: ComplexResponse, actual: ComplexResponse) {
        assertEquals(expected.copy(metadata = actual.metadata), actual)
        assertEquals(expected.metadata.copy(history = actual.metadata.history), actual.metadata)
        assertArrayEquals(expected.metadata.history, actual.metadata.history)
    }

    @Test
    fun readsCharacterPage() {
        // LocationRef members come in either order, the unknown members extra and unknown hold
        // nested objects, arrays, literals and an exponent number that must be skipped, prev is an
        // explicit null, and the second character omits optional fields so their defaults apply.
        val value = read(CharacterResponseSerializer, """
            {"info": {"count": 2, "pages": 1, "next": "p2", "prev": null, "extra": [1, {"a": null}]},
             "results": [
               {"id": 1, "name": "Rick", "status": "Alive", "species": "Human", "type": "", "gender": "Male",
                "origin": {"name": "Earth", "url": "o"}, "location": {"url": "l", "name": "Citadel"},
                "image": "i", "episode": ["e1"], "url": "u", "created": "c", "unknown": {"x": [true, false, 1.5e3]}},
               {"id": 2, "name": "Morty", "status": "unknown", "origin": {"name": "?", "url": ""}, "location": {"name": "?", "url": ""}}
             ]}
        """.trimIndent())
        assertEquals(PageInfo(2, 1, "p2", null), value.info)
        assertEquals(
            GhostCharacter(1, "Rick", CharacterStatus.Alive, "Human", "", "Male", LocationRef("Earth", "o"), LocationRef("Citadel", "l"), "i", listOf("e1"), "u", "c"),
            value.results[0]
        )
        assertEquals(GhostCharacter(2, "Morty", CharacterStatus.unknown, origin = LocationRef("?", ""), location = LocationRef("?", "")), value.results[1])
        assertEquals(PageInfo(1, 1), read(PageInfoSerializer, """{"count":1,"pages":1}"""))
    }

    @Test
    fun writtenCharacterPageReadsBack() {
        assertEquals(page, read(CharacterResponseSerializer, write(CharacterResponseSerializer, page)))
    }

    @Test
    fun readsComplexResponse() {
        val value = read(ComplexResponseSerializer, """
            {"status": "ok", "users": [{"id": 1, "name": "Ada"}, {"id": 2, "name": "Grace"}],
             "metadata": {"timestamp": -9223372036854775808, "role": "GUEST", "tags": ["a", "b"],
                          "precision": 0.125, "history": [1, -2, 2147483647]},
             "shards": {"eu": "n1", "us": "n2"}}
        """.trimIndent())
        assertSameComplex(complex, value)
        // The space inside the brackets checks that the empty-array branch skips whitespace before
        // it finds ']'.
        assertEquals(0, read(IntArraySerializer, "[ ]").size)
    }

    @Test
    fun writtenComplexResponseReadsBack() {
        assertSameComplex(complex, read(ComplexResponseSerializer, write(ComplexResponseSerializer, complex)))
    }

    @Test
    fun warmUpNeverThrows() {
        // There is no assertion: the test passes only if no warmUp call lets an exception escape,
        // including those shown parsing "{}", which cannot succeed.
        listOf(
            CharacterResponseSerializer, PageInfoSerializer, GhostCharacterSerializer, CharacterStatusSerializer,
            LocationRefSerializer, ComplexResponseSerializer, BenchUserSerializer, ExtremeMetadataSerializer,
            UserRoleSerializer, IntArraySerializer
        ).forEach { it.warmUp() }
    }

    @Test
    fun kotlinxAndGhostReadEachOther() {
        // kotlinx's Json leaves out properties equal to their defaults unless told otherwise, so
        // this text lacks the second character's optional fields and the Ghost reader must supply
        // them.
        val fromKotlinx = Json.encodeToString(page)
        assertEquals(page, Json.decodeFromString<CharacterResponse>(fromKotlinx))
        assertEquals(page, read(CharacterResponseSerializer, fromKotlinx))
        // kotlinx's default Json rejects unknown keys, so this also checks that the Ghost writer
        // emits only names the models declare.
        assertEquals(page, Json.decodeFromString<CharacterResponse>(write(CharacterResponseSerializer, page)))

        assertSameComplex(complex, read(ComplexResponseSerializer, Json.encodeToString(complex)))
        assertSameComplex(complex, Json.decodeFromString<ComplexResponse>(write(ComplexResponseSerializer, complex)))
    }

    @Test
    fun examplePrintsObjectAndJson() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The finally block puts the original stream back even if main throws.
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            // The path is resolved against the working directory of the test run.
            main(arrayOf("ComplexResponse", "examples/complex-response.json"))
        } finally {
            System.setOut(stdout)
        }
        val lines = out.toString("UTF-8").lines()
        // The first printed line is the data class toString of the decoded value and the second is
        // the JSON the writer produced.
        assertTrue(lines[0].startsWith("ComplexResponse(status=ok"), lines[0])
        val written = read(ComplexResponseSerializer, lines[1])
        assertEquals(UserRole.EDITOR, written.metadata.role)
        // Writing the reread value again must give the printed JSON exactly, so the writer's
        // output holds steady across a round trip.
        assertEquals(lines[1], write(ComplexResponseSerializer, written))
    }
}
