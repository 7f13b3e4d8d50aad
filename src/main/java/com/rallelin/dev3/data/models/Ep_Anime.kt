package com.rallelin.dev3.data.models

/**
 * The links that /serverweb/ sends for an episode.
 */
data class Ep_Anime(
    val mainResult: List<MainResult>
)
