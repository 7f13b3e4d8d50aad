package com.rallelin.dev.data.models

import com.rallelin.dev3.data.models.Ep
import com.rallelin.dev3.data.models.Main

/**
 * What /info/ sends for an anime: its details and its episodes.
 */
data class Details_Anime(
    val main: Main, val ep: List<Ep>
)
