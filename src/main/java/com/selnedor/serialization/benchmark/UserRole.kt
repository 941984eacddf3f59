/*
 * Lists four user roles, serialized under their exact constant names.
 */
package com.selnedor.serialization.benchmark

import com.selnedor.serialization.annotations.GhostSerialization
import kotlinx.serialization.Serializable

@Serializable
@GhostSerialization
enum class UserRole { ADMIN, USER, GUEST, EDITOR }
