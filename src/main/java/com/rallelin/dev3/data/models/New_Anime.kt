package com.rallelin.dev3.data.models

/**
 * A favourite as it is stored under Users/<uid>/Favorite Anime; favourites are found by id.
 */
data class New_Anime(
    val type: String, val id: String, val image: String, val name: String, val status: String, val year: String
)
