package com.selnedor.serialization

import com.selnedor.serialization.benchmark.CharacterResponseSerializer
import com.selnedor.serialization.benchmark.ComplexResponseSerializer
import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.writer.GhostJsonWriter
import java.io.File
import kotlin.system.exitProcess

/**
 * The example: decodes a JSON file with the serializer of the type named first, prints the object,
 * then writes it back and prints that JSON. Run as `Example <typeName> <file.json>`.
 */
fun main(args: Array<String>) {
    val serializers = listOf(CharacterResponseSerializer, ComplexResponseSerializer)
    val serializer = serializers.firstOrNull { it.typeName == args.getOrNull(0) }
    if (serializer == null || args.size != 2) {
        System.err.println("Usage: Example <${serializers.joinToString("|") { it.typeName }}> <file.json>")
        exitProcess(2)
    }
    decodeAndWrite(serializer, File(args[1]).readBytes())
}

private fun <T> decodeAndWrite(serializer: GhostSerializer<T>, json: ByteArray) {
    val value = serializer.deserialize(GhostJsonReader(json))
    println(value)
    val writer = GhostJsonWriter()
    serializer.serialize(writer, value)
    println(writer)
}
