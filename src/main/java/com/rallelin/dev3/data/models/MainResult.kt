package com.rallelin.dev3.data.models

/**
 * An episode's HD and SD links; either may be missing.
 */
data class MainResult(
    val hdURl: String?, val sdURl: String?
)
