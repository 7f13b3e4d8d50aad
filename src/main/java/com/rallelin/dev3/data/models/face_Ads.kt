/*
 * Holds six string fields, each with a default, so the class can be built with no arguments.
 */
package com.rallelin.dev3.data.models

data class face_Ads(
    val Fi01: String = "", val Fi02: String = "", val Fi03: String = "", val Fb01: String = "", val Fb02: String = "", val Fb03: String = ""
)
