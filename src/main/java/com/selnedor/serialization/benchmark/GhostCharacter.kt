package com.selnedor.serialization.benchmark

import com.selnedor.serialization.annotations.GhostSerialization
import kotlinx.serialization.Serializable

/**
 * id, name, origin and location are required; the other fields keep these defaults when absent.
 */
@Serializable
@GhostSerialization
data class GhostCharacter(
    val id: Int,
    val name: String,
    val status: CharacterStatus = CharacterStatus.unknown,
    val species: String = "",
    val type: String = "",
    val gender: String = "",
    val origin: LocationRef,
    val location: LocationRef,
    val image: String = "",
    val episode: List<String> = emptyList(),
    val url: String = "",
    val created: String = ""
)
