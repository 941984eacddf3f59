/*
 * Converts GhostCharacter values to and from JSON using one table of twelve field names, whose
 * indices both directions share. Reading matches each incoming name to an index, stores the value
 * in a typed local and sets that index's bit in a presence mask; unknown names are skipped. After
 * the object closes, id, name, origin and location must all have been seen. The object is then
 * built from those four, and any other field that arrived replaces its default through copy.
 * Writing emits all twelve fields in table order, and nested status and location values go to
 * their own serializers.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.contract.GhostSerializer
import com.selnedor.serialization.parser.GhostJsonReader
import com.selnedor.serialization.parser.JsonReaderOptions
import com.selnedor.serialization.parser.beginArray
import com.selnedor.serialization.parser.beginObject
import com.selnedor.serialization.parser.checkCollectionSize
import com.selnedor.serialization.parser.endArray
import com.selnedor.serialization.parser.endObject
import com.selnedor.serialization.parser.nextInt
import com.selnedor.serialization.parser.nextString
import com.selnedor.serialization.parser.selectNameAndConsume
import com.selnedor.serialization.parser.skipValue
import com.selnedor.serialization.writer.GhostJsonWriter

/**
 * Serializer for [GhostCharacter].
 */
public object GhostCharacterSerializer : GhostSerializer<GhostCharacter> {

    override val typeName: String = "GhostCharacter"

    /**
     * Precomputed field name options, indexed in declaration order.
     */
    private val OPTIONS = JsonReaderOptions.of(
        0, 31,
        "id", "name", "status", "species", "type", "gender", "origin", "location", "image", "episode", "url", "created"
    )

    override fun deserialize(reader: GhostJsonReader): GhostCharacter {
        // An Int cannot hold null, so a default of 0 cannot show whether id arrived; bit 0 of the
        // presence mask records that instead.
        var _id: Int = 0
        var _name: String? = null
        var _status: CharacterStatus? = null
        var _species: String? = null
        var _type: String? = null
        var _gender: String? = null
        var _origin: LocationRef? = null
        var _location: LocationRef? = null
        var _image: String? = null
        var _episode: List<String>? = null
        var _url: String? = null
        var _created: String? = null

        reader.beginObject()

        // Presence bitmask, one bit per field index
        var _presentBits: Long = 0L

        while (true) {
            // The branches treat -1 as the end of the object and -2 as a name not in OPTIONS,
            // whose value is skipped so the loop can read the next name.
            when (reader.selectNameAndConsume(OPTIONS)) {
                // If a key repeats, the later value overwrites the earlier one and the bit,
                // already set, stays set.
                0 -> { _id = reader.nextInt(); _presentBits = _presentBits or (1L shl 0) }
                1 -> { _name = reader.nextString(); _presentBits = _presentBits or (1L shl 1) }
                2 -> { _status = CharacterStatusSerializer.deserialize(reader); _presentBits = _presentBits or (1L shl 2) }
                3 -> { _species = reader.nextString(); _presentBits = _presentBits or (1L shl 3) }
                4 -> { _type = reader.nextString(); _presentBits = _presentBits or (1L shl 4) }
                5 -> { _gender = reader.nextString(); _presentBits = _presentBits or (1L shl 5) }
                6 -> { _origin = LocationRefSerializer.deserialize(reader); _presentBits = _presentBits or (1L shl 6) }
                7 -> { _location = LocationRefSerializer.deserialize(reader); _presentBits = _presentBits or (1L shl 7) }
                8 -> { _image = reader.nextString(); _presentBits = _presentBits or (1L shl 8) }
                9 -> {
                    // Inlined list read
                    reader.beginArray()
                    // Checking for ']' first lets "[]" yield an empty list without trying to read
                    // a string from the closing bracket.
                    _episode = if (reader.peekNextToken() == ']'.code) {
                        reader.endArray()
                        emptyList()
                    } else {
                        val list = mutableListOf<String>()
                        while (true) {
                            // Every element must be a JSON string, because nextString is the only
                            // read used for elements.
                            list.add(reader.nextString())
                            val token = reader.peekNextToken()
                            if (token == ']'.code) {
                                reader.endArray()
                                break
                            } else if (token == ','.code) {
                                // The comma is consumed, then the running count is passed to
                                // checkCollectionSize before the next element is read.
                                reader.internalSkip(1)
                                reader.checkCollectionSize(list.size)
                            } else {
                                // Any token other than ',' or ']' after an element is reported as
                                // an error, naming the character found.
                                reader.throwError("Expected ',' or ']' but found ${token.toChar()}")
                            }
                        }
                        list
                    }
                    _presentBits = _presentBits or (1L shl 9)
                }
                10 -> { _url = reader.nextString(); _presentBits = _presentBits or (1L shl 10) }
                11 -> { _created = reader.nextString(); _presentBits = _presentBits or (1L shl 11) }
                -1 -> break
                -2 -> reader.skipValue()
            }
        }
        // endObject runs only after selectNameAndConsume returns -1, so the loop itself does not
        // consume the closing brace.
        reader.endObject()

        // Validate mandatory fields
        if ((_presentBits and (1L shl 0)) == 0L) reader.throwError("Required field 'id' missing in JSON")
        if ((_presentBits and (1L shl 1)) == 0L) reader.throwError("Required field 'name' missing in JSON")
        // Example: {"id":1,"name":"x"} sets bits 0 and 1, giving a mask of 3; bit 6 is clear, so
        // the origin error is raised here.
        if ((_presentBits and (1L shl 6)) == 0L) reader.throwError("Required field 'origin' missing in JSON")
        if ((_presentBits and (1L shl 7)) == 0L) reader.throwError("Required field 'location' missing in JSON")

        // Instantiate with primary constructor for mandatory fields
        val partialObject = GhostCharacter(
            id = _id,
            name = _name!!,
            origin = _origin!!,
            location = _location!!
        )

        // Selective copy for optional fields
        if (_presentBits and (1L shl 2) != 0L || _presentBits and (1L shl 3) != 0L || _presentBits and (1L shl 4) != 0L || _presentBits and (1L shl 5) != 0L || _presentBits and (1L shl 8) != 0L || _presentBits and (1L shl 9) != 0L || _presentBits and (1L shl 10) != 0L || _presentBits and (1L shl 11) != 0L) {
            // The copy runs only when at least one optional bit is set; each optional local is
            // assigned just before its bit is set, which lets the !! on chosen locals hold.
            // Example: if only status arrived, bit 2 selects _status, and the other seven fields
            // keep partialObject's values.
            return partialObject.copy(
                status = if (_presentBits and (1L shl 2) != 0L) _status!! else partialObject.status,
                species = if (_presentBits and (1L shl 3) != 0L) _species!! else partialObject.species,
                type = if (_presentBits and (1L shl 4) != 0L) _type!! else partialObject.type,
                gender = if (_presentBits and (1L shl 5) != 0L) _gender!! else partialObject.gender,
                image = if (_presentBits and (1L shl 8) != 0L) _image!! else partialObject.image,
                episode = if (_presentBits and (1L shl 9) != 0L) _episode!! else partialObject.episode,
                url = if (_presentBits and (1L shl 10) != 0L) _url!! else partialObject.url,
                created = if (_presentBits and (1L shl 11) != 0L) _created!! else partialObject.created
            )
        } else return partialObject
    }

    /**
     * Every field is written on every call, defaults included, in OPTIONS index order, so output
     * can be read back by deserialize.
     */
    override fun serialize(writer: GhostJsonWriter, value: GhostCharacter) {
        writer.beginObject()
        writer.writeField(0, OPTIONS, value.id)
        writer.writeField(1, OPTIONS, value.name)
        // For nested values, only the name is written here; the value's own serializer writes the
        // body.
        writer.writeName(2, OPTIONS)
        CharacterStatusSerializer.serialize(writer, value.status)
        writer.writeField(3, OPTIONS, value.species)
        writer.writeField(4, OPTIONS, value.type)
        writer.writeField(5, OPTIONS, value.gender)
        writer.writeName(6, OPTIONS)
        LocationRefSerializer.serialize(writer, value.origin)
        writer.writeName(7, OPTIONS)
        LocationRefSerializer.serialize(writer, value.location)
        writer.writeField(8, OPTIONS, value.image)
        writer.writeName(9, OPTIONS)
        // episode is written as a JSON array with one string element per entry; an empty list
        // produces an empty array.
        writer.beginArray()
        for (element in value.episode) {
            writer.value(element)
        }
        writer.endArray()
        writer.writeField(10, OPTIONS, value.url)
        writer.writeField(11, OPTIONS, value.created)
        writer.endObject()
    }

    /**
     * An empty object sets no presence bits, so it reaches the required-field checks. Any
     * exception is caught and discarded, so the call only exercises the read path.
     */
    override fun warmUp() {
        try {
            val jsonBytes = "{}".encodeToByteArray()
            deserialize(GhostJsonReader(jsonBytes))
        } catch (e: Exception) { }
    }
}
