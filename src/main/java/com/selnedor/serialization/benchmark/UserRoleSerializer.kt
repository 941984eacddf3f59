/*
 * Converts UserRole to and from a bare JSON string holding the constant's exact name. Reading
 * matches the string against a fixed name table and maps the returned index to a constant. Writing
 * emits the same spelling, so the table order and both when blocks must stay in step.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.exception.GhostJsonException
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.parser.selectString
import com.selnedor.serialization.writer.GhostJsonWriter

public object UserRoleSerializer : GhostSerializer<UserRole> {

    public override val typeName: String = "UserRole"

    private val OPTIONS: JsonReaderOptions = JsonReaderOptions.of(0, 31, "name")

    private val ENUM_OPTIONS: JsonReaderOptions = JsonReaderOptions.of("ADMIN", "USER", "GUEST", "EDITOR")

    override fun deserialize(reader: com.selnedor.serialization.parser.GhostJsonReader): UserRole {
        // The result is the position in ENUM_OPTIONS, or -1 when nothing matches; for example,
        // "GUEST" gives 2.
        val index = reader.selectString(ENUM_OPTIONS)
        return when (index) {
            0 -> UserRole.ADMIN
            1 -> UserRole.USER
            2 -> UserRole.GUEST
            3 -> UserRole.EDITOR
            -1 -> reader.throwError("Invalid enum value")
            else -> throw GhostJsonException("Unexpected index: $index")
        }
    }

    override fun serialize(writer: com.selnedor.serialization.writer.GhostJsonWriter, value: UserRole) {
        when (value) {
            UserRole.ADMIN -> writer.value("ADMIN")
            UserRole.USER -> writer.value("USER")
            UserRole.GUEST -> writer.value("GUEST")
            UserRole.EDITOR -> writer.value("EDITOR")
        }
    }

    /**
     * Any exception from deserializing this input is swallowed.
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
