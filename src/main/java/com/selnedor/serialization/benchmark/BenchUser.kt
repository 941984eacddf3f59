/*
 * A two-field model that BenchUserSerializer reads and writes as JSON.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.annotations.GhostSerialization
import kotlinx.serialization.Serializable

@Serializable
@GhostSerialization
data class BenchUser(
    val id: Int,
    val name: String
)
