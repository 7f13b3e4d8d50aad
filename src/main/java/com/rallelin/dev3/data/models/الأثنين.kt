/*
 * Holds one record as eight required strings, with no defaults, so every field must be supplied.
 */
package com.rallelin.dev3.data.models

data class الأثنين(
    val id: String, val image: String, val keywords: String, val name: String, val status: String, val story: String, val time: String, val year: String
)
