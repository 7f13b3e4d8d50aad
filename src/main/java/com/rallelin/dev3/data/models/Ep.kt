package com.rallelin.dev3.data.models

/**
 * One episode of an anime; the id is the episode's SD link.
 */
data class Ep(
    val id: String, val name: String
)
