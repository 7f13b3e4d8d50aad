/*
 * Holds one record in the same eight required string fields, so instances are compared by value.
 */
package com.rallelin.dev3.data.models

data class الأحد(
    val id: String, val image: String, val keywords: String, val name: String, val status: String, val story: String, val time: String, val year: String
)
