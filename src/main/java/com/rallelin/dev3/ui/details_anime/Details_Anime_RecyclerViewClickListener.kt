package com.rallelin.dev3.ui.details_anime

import android.view.View
import com.rallelin.dev3.data.models.Ep

/**
 * Receives the tapped episode row and its episode.
 */
interface Details_Anime_RecyclerViewClickListener {
    fun Details_Anime_RecyclerViewClickListener(view: View, ep: Ep)
}
