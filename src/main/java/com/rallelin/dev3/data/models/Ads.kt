package com.rallelin.dev3.data.models

/**
 * Ad ids that the episode tap hands on to the episode screen.
 */
data class Ads(
    val i00: String, val i01: String, val i02: String, val i03: String, val i05: String
)
