/*
 * Starts the episode's SD video in the ADM download manager when it is installed, and otherwise
 * offers a dialog for getting it. Whether it is installed is judged by whether the package manager
 * returns a launch intent for com.dv.adm. When it is present, the fragment's episode id is posted
 * to the backend, and the parsed Ep_Anime reply supplies the link. An explicit ACTION_VIEW intent
 * then hands that link to ADM, and the dialog passed in is closed only once a reply has been
 * parsed.
 */
package com.rallelin.dev3.ui.Ep_Anime

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.rallelin.dev3.R
import com.rallelin.dev3.data.models.Ep_Anime

class AdmCheckClickListener (private val fragment: Ep_Anime_Fragment,
    private val alertDialog: AlertDialog
): View.OnClickListener {
    override fun onClick(v: View?) {

        // A null launch intent means the package is absent or has no launcher activity, and
        // requireContext throws if the fragment is detached.
        val intent =
            fragment.requireContext().packageManager.getLaunchIntentForPackage("com.dv.adm")
        if (intent == null) {
            // ADM is not installed: offer to download it
            val DownloadView: View = View.inflate(fragment.context, R.layout.dialog_download, null)
            val DownloadDialog: AlertDialog =
                AlertDialog.Builder(fragment.context).setView(DownloadView).show()


            DownloadView.findViewById<TextView>(R.id.DownloadText01).text = "تطبيق ADM ليس مثبت على الجهاز "
            DownloadView.findViewById<TextView>(R.id.DownloadText02).text = "هل تريد تحميل تطبيق ADM ؟؟"


            val btnDownload = DownloadView.findViewById<Button>(R.id.BtnDownload)
            // The download button's listener receives this listener and the new download dialog,
            // not the outer alertDialog, so the outer dialog stays open.
            btnDownload.setOnClickListener(
                BtnDownloadClickListener(
                    this,
                    DownloadDialog
                )
            )


            val btnExit = DownloadView.findViewById<Button>(R.id.BtnExitDownload)
            btnExit.setOnClickListener(
                BtnExitDownloadClickListener(
                    DownloadDialog
                )
            )
        }else {
            AndroidNetworking.initialize(fragment.context)
            AndroidNetworking.post("https://backend.example/serverweb/")
                .addBodyParameter("Id", fragment.Anime_ep_id)
                .build()
                .getAsObject(
                    Ep_Anime::class.java,
                    object : ParsedRequestListener<Ep_Anime> {
                        override fun onResponse(response: Ep_Anime) {
                            // The request posts the fragment's episode id and reads only the first
                            // entry of mainResult; an empty list gets the error toast.
                            if (response.mainResult.getOrNull(0)?.sdURl != null) {
                                val intent = Intent(Intent.ACTION_VIEW)
                                // Setting the package makes Android resolve the intent only within
                                // ADM, so no app chooser appears.
                                intent.setPackage("com.dv.adm")
                                intent.setDataAndType(Uri.parse(response.mainResult[0].sdURl), "video/*")
                                fragment.startActivity(intent)
                            }else{
                                Toast.makeText(
                                    fragment.context,
                                    "حدث خطأ غير متوقع. الرجاء حاول مجددا",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            // This runs in both the link case and the empty-reply case, so any
                            // parsed reply closes the outer dialog.
                            alertDialog.dismiss()

                        }

                        // On a network or parse failure only the toast shows, and alertDialog
                        // stays open so the user can try again.
                        override fun onError(anError: ANError?) {
                            Toast.makeText(
                                fragment.context,
                                "حدث خطأ غير متوقع. الرجاء حاول مجددا",
                                Toast.LENGTH_LONG
                            ).show()

                        }
                    })
        }
    }
}
