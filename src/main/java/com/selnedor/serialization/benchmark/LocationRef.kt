/*
 * Holds a location's name and url, both required, as an immutable data class.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.annotations.GhostSerialization
import kotlinx.serialization.Serializable

@Serializable
@GhostSerialization
public data class LocationRef(
    val name: String,
    val url: String
)
