package com.rallelin.dev3.ui.Ep_Anime

import androidx.lifecycle.ViewModel

/**
 * The episode screen's view model; it holds no state yet.
 */
class EpAnimeViewModel : ViewModel()
