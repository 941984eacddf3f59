/*
 * Lists the three character statuses; the SerialName values keep the JSON spellings, including the
 * lowercase "unknown".
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.annotations.GhostSerialization
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@GhostSerialization
enum class CharacterStatus {
    @SerialName("Alive") Alive,
    @SerialName("Dead") Dead,
    @SerialName("unknown") unknown
}
