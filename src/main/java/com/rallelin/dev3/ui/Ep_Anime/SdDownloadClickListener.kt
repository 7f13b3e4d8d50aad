/*
 * Requests the episode's SD link from the backend and hands it to the fragment's download routine.
 * On Android 6.0 and later, it first asks for storage write permission when that is not yet
 * granted. The outer dialog is dismissed as soon as the request is queued, not when the reply
 * arrives. A failed request and a reply without a first SD link both end in the same error toast.
 */
package com.rallelin.dev3.ui.Ep_Anime

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.rallelin.dev3.data.models.Ep_Anime

/**
 * Fetches the episode's SD link, stores it on the fragment with HdOrSd set to "SD", and downloads
 * once storage write access is held.
 */
class SdDownloadClickListener (private val fragment: Ep_Anime_Fragment,
    private val alertDialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AndroidNetworking.initialize(fragment.context)
        AndroidNetworking.post("https://backend.example/serverweb/")
            .addBodyParameter("Id", fragment.Anime_ep_id)
            .build()
            .getAsObject(
                Ep_Anime::class.java,
                object : ParsedRequestListener<Ep_Anime> {
                    override fun onResponse(response: Ep_Anime) {
                        if (response.mainResult.getOrNull(0)?.sdURl != null) {
                            // The null check just above makes this assertion hold, and Url and
                            // HdOrSd are stored on the fragment before any permission prompt is
                            // shown.
                            fragment.Url = response.mainResult[0].sdURl!!
                            fragment.HdOrSd = "SD"
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                // If the fragment has no context, let yields null, which is not
                                // PERMISSION_DENIED, so the download starts without a check.
                                if (fragment.context?.let {
                                        ActivityCompat.checkSelfPermission(
                                            it,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        )
                                    } == PackageManager.PERMISSION_DENIED) {
                                    // The request is tagged with fragment.STORAGE_PERMISSION_CODE,
                                    // and no download starts on this path.
                                    fragment.requestPermissions(
                                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                        fragment.STORAGE_PERMISSION_CODE
                                    )

                                } else {
                                    fragment.startDownloading()

                                }
                            } else {
                                // Below API 23, storage permission is granted at install time, so
                                // no runtime check is made.
                                fragment.startDownloading()

                            }
                        }else{
                            Toast.makeText(
                                fragment.context,
                                "حدث خطأ غير متوقع. الرجاء حاول مجددا",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    override fun onError(anError: ANError?) {
                        Toast.makeText(
                            fragment.context,
                            "حدث خطأ غير متوقع. الرجاء حاول مجددا",
                            Toast.LENGTH_LONG
                        ).show()

                    }
                })
        // This runs right after the request is queued, before either callback.
        alertDialog.dismiss()

    }
}
