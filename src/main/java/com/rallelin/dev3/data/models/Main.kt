package com.rallelin.dev3.data.models

/**
 * The details that /info/ sends for an anime; the story is HTML.
 */
data class Main(
    val rank: String, val age: String, val genres: String, val story: String
)
