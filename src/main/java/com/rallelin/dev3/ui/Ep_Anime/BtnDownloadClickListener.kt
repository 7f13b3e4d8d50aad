package com.rallelin.dev3.ui.Ep_Anime

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Opens the ADM app's store page and closes the "ADM is not installed" dialog.
 */
class BtnDownloadClickListener (admCheckClickListener: AdmCheckClickListener,
    private val alertDialog: AlertDialog
): View.OnClickListener {
    override fun onClick(v: View?) {
        v!!.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dv.adm")))
        alertDialog.dismiss()
    }
}
