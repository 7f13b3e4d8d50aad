/*
 * Holds one record as eight required strings; being a data class, it offers value equality and
 * copy.
 */
package com.rallelin.dev3.data.models

data class الأربعاء(
    val id: String, val image: String, val keywords: String, val name: String, val status: String, val story: String, val time: String, val year: String
)
