package com.selnedor.serialization.contract

import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.writer.GhostJsonWriter

/**
 * Reads and writes values of [T] as JSON.
 */
interface GhostSerializer<T> {
    val typeName: String

    fun deserialize(reader: GhostJsonReader): T

    fun serialize(writer: GhostJsonWriter, value: T)

    /**
     * Runs the read path once so that later calls start warm; never throws.
     */
    fun warmUp()
}
