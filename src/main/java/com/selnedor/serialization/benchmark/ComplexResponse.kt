/*
 * Benchmark response holding a status, a user list, one metadata object and a string-to-string
 * shard map, marked for both kotlinx and Ghost serialization.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.annotations.GhostSerialization
import kotlinx.serialization.Serializable

@Serializable
@GhostSerialization
data class ComplexResponse(
    val status: String,
    val users: List<BenchUser>,
    val metadata: ExtremeMetadata,
    val shards: Map<String, String>
)
