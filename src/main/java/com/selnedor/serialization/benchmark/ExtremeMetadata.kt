/*
 * Data record of a timestamp, role, string tags, precision and integer history, marked for both
 * serialization annotations.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.annotations.GhostSerialization
import kotlinx.serialization.Serializable

@Serializable
@GhostSerialization
data class ExtremeMetadata(
    val timestamp: Long,
    val role: UserRole,
    val tags: List<String>,
    val precision: Double,
    val history: IntArray
)
