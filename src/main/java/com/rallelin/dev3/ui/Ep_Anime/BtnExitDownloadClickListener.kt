package com.rallelin.dev3.ui.Ep_Anime

import android.app.AlertDialog
import android.view.View

/**
 * Closes the "ADM is not installed" dialog.
 */
class BtnExitDownloadClickListener (private val alertDialog: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
