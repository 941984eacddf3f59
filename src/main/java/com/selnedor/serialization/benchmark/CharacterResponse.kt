/*
 * Pairs a page's info with its list of characters, annotated for both serialization paths.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.annotations.GhostSerialization
import kotlinx.serialization.Serializable

@Serializable
@GhostSerialization
data class CharacterResponse(
    val info: PageInfo,
    val results: List<GhostCharacter>
)
