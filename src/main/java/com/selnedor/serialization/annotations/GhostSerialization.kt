package com.selnedor.serialization.annotations

/**
 * Marks a model class that has a [com.selnedor.serialization.contract.GhostSerializer] object.
 */
@Target(AnnotationTarget.CLASS)
annotation class GhostSerialization
