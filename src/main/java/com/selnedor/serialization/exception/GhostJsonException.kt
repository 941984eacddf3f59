package com.selnedor.serialization.exception

/**
 * Thrown for input that does not match the JSON grammar or the model being read.
 */
class GhostJsonException(message: String) : RuntimeException(message)
