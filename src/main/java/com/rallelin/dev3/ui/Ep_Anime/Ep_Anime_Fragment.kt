/*
 * Shows one episode's name, number and image, and offers four buttons: watch in HD, watch in SD,
 * download in HD and download in SD. Watching in HD and downloading in HD both post the episode id
 * to the server and read the first result's hdURl. Watching in SD opens Anime_ep_id directly, and
 * SD downloads are handled by separate listener classes. The download path keeps shared state in
 * this fragment: Url and HdOrSd must be set before startDownloading runs, because the
 * storage-permission callback resumes the download using whatever Url was stored. Three ad-config
 * requests run in onCreate, onViewCreated and onActivityCreated, and only the last one builds the
 * banner.
 */
package com.rallelin.dev3.ui.Ep_Anime

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.rallelin.dev3.R
import com.rallelin.dev3.data.models.Ep_Anime
import com.rallelin.dev3.data.models.face_Ads
import com.rallelin.dev3.util.checkApp
import com.bumptech.glide.Glide
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd

/**
 * Holds the episode data taken from the arguments, plus the ad views, the connectivity state and
 * the pending download target.
 */
class Ep_Anime_Fragment : Fragment(){
    lateinit var navController: NavController
    private lateinit var viewModel: EpAnimeViewModel
    lateinit var Anime_name: String
    lateinit var Anime_image: String
    lateinit var Anime_ep_numbre: String
    lateinit var Anime_ep_id: String
    lateinit var HdOrSd: String
    lateinit var Url: String
    // face_Ads
    private var adView: AdView? = null
    internal var interstitialAd: InterstitialAd? = null
    var info: NetworkInfo?= null
    var connectivity: ConnectivityManager? = null
    /**
     * Request code that onRequestPermissionsResult matches in order to resume a download.
     */
    internal val STORAGE_PERMISSION_CODE: Int = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each argument goes through a string template, so a missing key becomes the literal text
        // "null" instead of throwing. Only a missing arguments Bundle makes requireArguments()
        // throw.
        Anime_name = "${requireArguments().getString("Anime_name")}"
        Anime_image= "${requireArguments().getString("Anime_image")}"
        Anime_ep_numbre = "${requireArguments().getString("Anime_ep_numbre")}"
        Anime_ep_id = "${requireArguments().getString("Anime_ep_id")}"
        // Both start empty, and startDownloading sets no destination unless HdOrSd is exactly "HD"
        // or "SD".
        Url = ""
        HdOrSd = ""
        // The interstitial from Fi02 is shown as soon as it loads.
        AndroidNetworking.initialize(context)
        // The parsed face_Ads response is passed to FaceAdsResponseListener, together with this
        // fragment.
        AndroidNetworking.post("https://api.example/Ads/").addBodyParameter("0","fbk2").build()
            .getAsObject(face_Ads::class.java, FaceAdsResponseListener(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).supportActionBar!!.show()
        val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED)
        navController = Navigation.findNavController(view)
        AndroidNetworking.initialize(context)
        AndroidNetworking.post("https://api.example/Ads/")
            .addBodyParameter("0","fbk2")
            .build()
            .getAsObject(face_Ads::class.java, object : ParsedRequestListener<face_Ads> {
                override fun onResponse(fb: face_Ads?) {
                    // connectivity is assigned by isConected() further down this method. The
                    // callback dereferences it with !!, so that call must stay in onViewCreated.
                    if (connectivity!!.activeNetworkInfo == null || connectivity!!.activeNetworkInfo!!.state != NetworkInfo.State.CONNECTED
                    ){val toast = Toast.makeText(context,"لا يوجد إتصال", Toast.LENGTH_LONG)
                        toast.show()}
                }
                override fun onError(error: ANError?) {
                    val toast = Toast.makeText(context,"حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG)
                    toast.show()
                }
            })
        // Besides returning the result, isConected() stores connectivity and info, which the ad
        // callback above reads. When it returns false, no buttons get listeners.
        if(isConected()){
            requireView().findViewById<TextView>(R.id.Anime_Name_Ep).text = Anime_name
            requireView().findViewById<TextView>(R.id.Anime_EpNumbre_Ep).text = Anime_ep_numbre
            // Glide is bound to the view, so the image load follows the view's lifecycle.
            Glide.with(view).load(Anime_image).centerCrop().into(view.findViewById<ImageView>(R.id.Anime_Image_Ep))
            requireView().findViewById<Button>(R.id.Anime_BtnHD01_Ep).setOnClickListener {
                Btn_HD_01()
            }
            requireView().findViewById<Button>(R.id.Anime_BtnSD01_Ep).setOnClickListener {
                Btn_SD_01()
            }
            requireView().findViewById<Button>(R.id.Anime_BtnHD02_Ep).setOnClickListener {
                Btn_HD_02()
            }
            requireView().findViewById<Button>(R.id.Anime_BtnSD02_Ep).setOnClickListener {
                Btn_SD_02()
            }
        }else{
            Toast.makeText(context,"no internet",Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ep,container,false)
    }

    override fun onDestroyView() {
        // adView exists only if the banner callback in onActivityCreated has already run, so the
        // safe call covers the case where no ad was built.
        adView?.destroy()
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //Force Portrait Mode
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        AndroidNetworking.initialize(context)
        // Banner request. The ad placement id comes from Fb03 in the response.
        AndroidNetworking.post("https://api.example/Ads/")
            .addBodyParameter("0","fbk2")
            .build()
            .getAsObject(face_Ads::class.java, object : ParsedRequestListener<face_Ads> {
                override fun onResponse(fb: face_Ads) {
                    // The response can arrive after the view is destroyed. Returning early keeps
                    // requireView() below from throwing.
                    if (view == null) return
                    AudienceNetworkAds.initialize(context)
                    // The placement id comes from the response. A new AdView is built on every
                    // successful response and is later released in onDestroyView.
                    adView = AdView(context, fb.Fb03, AdSize.BANNER_HEIGHT_50)
                    val adContainer = requireView().findViewById<LinearLayout>(R.id.banner_container)
                    val destination = navController.currentDestination
                    // The banner is attached and loaded only while the NavController is still on
                    // this fragment. If the user has navigated away, the AdView is created but
                    // never added. navController was set in onViewCreated, which runs before this
                    // method.
                    if (destination != null && destination.id == R.id.ep_Anime_Fragment) {
                        adContainer.addView(adView)
                        adView!!.loadAd()
                    }
                }
                override fun onError(error: ANError?) {
                    val toast = Toast.makeText(context,"حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG)
                    toast.show()
                }
            })
        viewModel = ViewModelProviders.of(this).get(EpAnimeViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        checkApp(requireContext())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == STORAGE_PERMISSION_CODE){
            // An empty grantResults array matches neither branch, so nothing happens and Url stays
            // pending.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //start downloading
                startDownloading()
            }
            else if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED){
                Toast.makeText(context,"Permission denied!",Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun isConected(): Boolean{
        connectivity = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        info = connectivity!!.activeNetworkInfo
        // Returns true only when an active network exists and its state is CONNECTED. A null
        // activeNetworkInfo yields false.
        return info != null && info!!.state == NetworkInfo.State.CONNECTED
    }

    internal fun startDownloading(){
        // Url must already hold the link from the server. The initial empty value would produce an
        // empty Uri.
        val request = DownloadManager.Request(Uri.parse(Url))
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The file name is built as "<name> <episode>_<HD|SD>.mp4". For example, name "Alpha",
        // episode "5" and HD give "Alpha 5_HD.mp4" in the public Downloads folder. Any other
        // HdOrSd value leaves the destination at DownloadManager's default.
        if(HdOrSd == "HD"){
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"$Anime_name $Anime_ep_numbre" + "_" + "$HdOrSd.mp4")
        }
        if (HdOrSd == "SD"){
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"$Anime_name $Anime_ep_numbre" + "_" + "$HdOrSd.mp4")
        }
        val manager = requireActivity().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // enqueue hands the transfer to the system service. Progress and completion appear only as
        // the notification configured above.
        manager.enqueue(request)
    }
    // Wtch_Download
    private fun Btn_HD_01(){
        val dailog1 = View.inflate(context,R.layout.dialog_ep_play,null)
        val alertDialog = AlertDialog.Builder(context).setView(dailog1).show()
        dailog1.findViewById<TextView>(R.id.P_Text01).text = "مشاهدة بواسطة"
        dailog1.findViewById<Button>(R.id.P_O).setOnClickListener {
            AndroidNetworking.initialize(context)
            AndroidNetworking.post("https://api.example/serverweb/")
                .addBodyParameter("Id",Anime_ep_id)
                .build()
                .getAsObject(Ep_Anime::class.java, object : ParsedRequestListener<Ep_Anime> {
                    override fun onResponse(dataepAnime: Ep_Anime) {
                        // getOrNull(0) covers an empty mainResult list. Only the first result is
                        // ever used.
                        if(dataepAnime.mainResult.getOrNull(0)?.hdURl != null){
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(Uri.parse(dataepAnime.mainResult.get(0).hdURl),"video/*")
                            startActivity(intent)
                        }else{
                            val toast = Toast.makeText(context,"حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG)
                            toast.show()
                        }
                        // The dialog closes after a response, whether or not a link was found. On
                        // onError it stays open, so the user can press again.
                        alertDialog.dismiss()
                    }
                    override fun onError(error: ANError?) {
                        val toast = Toast.makeText(context,"حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG)
                        toast.show()
                    }
                })
        }
        dailog1.findViewById<Button>(R.id.P_EP).setOnClickListener {
            AndroidNetworking.initialize(context)
            AndroidNetworking.post("https://api.example/serverweb/")
                .addBodyParameter("Id",Anime_ep_id)
                .build()
                .getAsObject(Ep_Anime::class.java, object : ParsedRequestListener<Ep_Anime> {
                    // This listener declares the response as nullable, so a null body falls
                    // through to the error toast instead of throwing.
                    override fun onResponse(dataepAnime: Ep_Anime?) {
                        if(dataepAnime?.mainResult?.getOrNull(0)?.hdURl != null){
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(Uri.parse(dataepAnime?.mainResult?.get(0)?.hdURl),"video/mp4")
                            startActivity(intent)
                        }else{
                            val toast = Toast.makeText(context,"حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG)
                            toast.show()
                        }
                        alertDialog.dismiss()
                    }
                    override fun onError(error: ANError?) {
                        val toast = Toast.makeText(context,"حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG)
                        toast.show()
                    }
                })
        }
    }
    private fun Btn_SD_01(){
        val dailog1 = View.inflate(context,R.layout.dialog_ep_play,null)
        val alertDialog = AlertDialog.Builder(context).setView(dailog1).show()
        dailog1.findViewById<TextView>(R.id.P_Text01).text = "مشاهدة بواسطة"
        dailog1.findViewById<Button>(R.id.P_O).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The SD watch path makes no server request and parses Anime_ep_id itself as the video
            // URI.
            intent.setDataAndType(Uri.parse(Anime_ep_id),"video/*")
            startActivity(intent)
            alertDialog.dismiss()
        }
        dailog1.findViewById<Button>(R.id.P_EP).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(Anime_ep_id),"video/mp4")
            startActivity(intent)
            alertDialog.dismiss()
        }
    }
    // Download
    private fun Btn_HD_02(){
        val dailog2 = View.inflate(context,R.layout.dialog_ep_download,null)
        val alertDialog1 = AlertDialog.Builder(context).setView(dailog2).show()
        dailog2.findViewById<TextView>(R.id.D_Text01).text =  "تحميل $Anime_ep_numbre من " + "$Anime_name "
        dailog2.findViewById<Button>(R.id.D_ADM).setOnClickListener {
            // Set before the request so that startDownloading names the file with _HD, even if
            // permission is granted later.
            HdOrSd = "HD"
            AndroidNetworking.initialize(context)
            AndroidNetworking.post("https://api.example/serverweb/")
                .addBodyParameter("Id",Anime_ep_id)
                .build()
                .getAsObject(Ep_Anime::class.java, object : ParsedRequestListener<Ep_Anime> {
                    override fun onResponse(dataepAnime: Ep_Anime) {
                        // Only hdURl from the first result is read. An empty list or a null link
                        // shows the error toast and stops before Url changes.
                        val hdURl = dataepAnime.mainResult.getOrNull(0)?.hdURl
                        if (hdURl == null) {
                            Toast.makeText(context,"حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG).show()
                            return
                        }
                        // Url stays set until the permission answer has come back.
                        Url = hdURl
                        // Below API 23 there is no runtime storage prompt, so the download starts
                        // at once.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                            startDownloading()
                        }else{
                            if(ContextCompat.checkSelfPermission(requireContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                                //start downloading
                                startDownloading()
                            }else {
                                // The fragment's requestPermissions routes the answer to
                                // onRequestPermissionsResult with code 1000. The download resumes
                                // there only if the permission is granted.
                                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),STORAGE_PERMISSION_CODE)
                            }
                        }
                    }
                    override fun onError(error: ANError?) {
                        val toast = Toast.makeText(context,"حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG)
                        toast.show()
                    }
                })
            // The dialog is dismissed as soon as the request is queued, without waiting for the
            // server response.
            alertDialog1.dismiss()
        }
        // D_N only closes the dialog and leaves Url and HdOrSd unchanged.
        dailog2.findViewById<Button>(R.id.D_N).setOnClickListener {
            alertDialog1.dismiss()
        }
    }
    private fun Btn_SD_02(){
        val dailog2 = View.inflate(context,R.layout.dialog_ep_download,null)
        val alertDialog1 = AlertDialog.Builder(context).setView(dailog2).show()
        dailog2.findViewById<TextView>(R.id.D_Text01).text =  "تحميل $Anime_ep_numbre من " + "$Anime_name "
        // Same flow as Btn_HD_02, with the SD link and "SD" in the file name.
        dailog2.findViewById<Button>(R.id.D_ADM).setOnClickListener(SdDownloadClickListener(this, alertDialog1))
        // The hand-off to the ADM app is offered for SD only.
        dailog2.findViewById<Button>(R.id.D_ADM_SD).visibility = View.VISIBLE
        // Both listeners receive this fragment and the dialog, so they can reach the fragment's
        // download state and close the dialog.
        dailog2.findViewById<Button>(R.id.D_ADM_SD).setOnClickListener(AdmCheckClickListener(this, alertDialog1))
        dailog2.findViewById<Button>(R.id.D_N).setOnClickListener {
            alertDialog1.dismiss()
        }
    }
}
