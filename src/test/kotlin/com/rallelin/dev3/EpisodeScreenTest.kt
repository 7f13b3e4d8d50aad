/*
 * Drives the episode screen, which is reached by tapping a row of the details screen. It checks
 * the header, the watch buttons that open the HD or SD link, the download buttons that enqueue a
 * DownloadManager request or hand the link to ADM, the storage permission, the ads and the close
 * when a traffic-capture app is installed. The SD link is the episode's id, and hdLink is the HD
 * URL that the server is expected to send for anime 1's first episode. tap clicks a screen button
 * and then a button of the dialog it opens. nextStarted and enqueued poll the looper, because the
 * link request is answered on another thread.
 */
package com.rallelin.dev3

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdView
import com.rallelin.dev3.ui.Ep_Anime.Ep_Anime_Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class EpisodeScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val episode = anime("1")!!.getAsJsonArray("ep")[0].asJsonObject
    private val sdLink = episode["id"].asString
    private val hdLink = "https://backend.example/video/1-1_hd.mp4"
    /**
     * The file name is the anime name, a space and the episode name; the tests add _HD.mp4 or
     * _SD.mp4 to it.
     */
    private val fileName = anime("1")!!["name"].asString + " " + episode["name"].asString
    private val error = "حدث خطأ غير متوقع. الرجاء حاول مجددا"
    /**
     * A getter, so each read takes a fresh shadow of the download manager.
     */
    private val downloads get() = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /** Installs an app that the device can launch. */
    private fun install(packageName: String) {
        val activity = ComponentName(packageName, "$packageName.Main")
        // getLaunchIntentForPackage, which checkApp uses, only finds a package that has a
        // MAIN/LAUNCHER activity, so one is registered here.
        shadowOf(app.packageManager).addActivityIfNotPresent(activity)
        shadowOf(app.packageManager).addIntentFilterForActivity(activity,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun tap(activity: MainActivity, button: Int, dialogButton: Int): AlertDialog {
        activity.findViewById<Button>(button).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<Button>(dialogButton).performClick()
        return dialog
    }

    private fun nextStarted(): Intent {
        var intent: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so each call waits for a
        // new start.
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    private fun enqueued(): DownloadManager.Request {
        // Waits for exactly one request; a second enqueue would end in the timeout.
        waitUntil { downloads.requestCount == 1 }
        return downloads.getRequest(0)
    }

    private fun assertDownload(link: String, file: String) {
        val request = shadowOf(enqueued())
        assertEquals(Uri.parse(link), request.uri)
        assertTrue(request.destination.path!!.endsWith("/Download/$file"))
    }

    /** Waits for the storage permission request and answers it as the user would. */
    private fun answerPermission(activity: MainActivity, result: Int) {
        waitUntil { shadowOf(activity).lastRequestedPermission != null }
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0])
        // The grant is made before the callback, so any later permission check inside the screen
        // sees it as granted; a denial leaves it ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun showsTheEpisodeUnderTheActionBar() {
        val activity = openEpisode("1", 0)
        assertEquals(anime("1")!!["name"].asString, activity.findViewById<TextView>(R.id.Anime_Name_Ep).text.toString())
        assertEquals(episode["name"].asString, activity.findViewById<TextView>(R.id.Anime_EpNumbre_Ep).text.toString())
        assertTrue(activity.supportActionBar!!.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun watchInHdOpensTheHdLink() {
        val activity = openEpisode("1", 0)
        tap(activity, R.id.Anime_BtnHD01_Ep, R.id.P_O)
        val other = nextStarted()
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals(Uri.parse(hdLink), other.data)
        assertEquals("video/*", other.type)
        tap(activity, R.id.Anime_BtnHD01_Ep, R.id.P_EP)
        val player = nextStarted()
        assertEquals(Uri.parse(hdLink), player.data)
        assertEquals("video/mp4", player.type)
    }

    @Test
    fun anEpisodeWithoutAnHdLinkShowsTheErrorToast() {
        // Episode 1 of anime 1 has no HD link in the server's data.
        val activity = openEpisode("1", 1)
        // Granted up front so that the download path reaches the missing link instead of stopping
        // at the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(activity, R.id.Anime_BtnHD01_Ep, R.id.P_EP)
        waitUntil { ShadowToast.getTextOfLatestToast() == error }
        // Without the reset, the toast from before would already match and the next wait would
        // pass at once.
        ShadowToast.reset()
        tap(activity, R.id.Anime_BtnHD02_Ep, R.id.D_ADM)
        waitUntil { ShadowToast.getTextOfLatestToast() == error }
        assertEquals(0, downloads.requestCount)
    }

    @Test
    fun anEpisodeWithoutLinksShowsTheErrorToast() {
        // ADM is installed so that D_ADM_SD tries the link instead of showing the not-installed
        // dialog.
        install("com.dv.adm")
        // Episode 2 of anime 3 has neither link in the server's data.
        val activity = openEpisode("3", 2)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        for ((button, dialogButton) in listOf(R.id.Anime_BtnSD02_Ep to R.id.D_ADM_SD, R.id.Anime_BtnSD02_Ep to R.id.D_ADM,
                R.id.Anime_BtnHD02_Ep to R.id.D_ADM, R.id.Anime_BtnHD01_Ep to R.id.P_O, R.id.Anime_BtnHD01_Ep to R.id.P_EP)) {
            ShadowToast.reset()
            tap(activity, button, dialogButton)
            waitUntil { ShadowToast.getTextOfLatestToast() == error }
        }
        // None of the five taps may enqueue a download or start another app.
        assertEquals(0, downloads.requestCount)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun watchInSdOpensTheEpisodeId() {
        val activity = openEpisode("1", 0)
        tap(activity, R.id.Anime_BtnSD01_Ep, R.id.P_O)
        val other = nextStarted()
        assertEquals(Uri.parse(sdLink), other.data)
        assertEquals("video/*", other.type)
        tap(activity, R.id.Anime_BtnSD01_Ep, R.id.P_EP)
        assertEquals("video/mp4", nextStarted().type)
    }

    @Test
    fun downloadInHdAsksForThePermissionAndEnqueuesTheHdLinkOnceGranted() {
        val activity = openEpisode("1", 0)
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M) // Android 6.0 asks too
        tap(activity, R.id.Anime_BtnHD02_Ep, R.id.D_ADM)
        answerPermission(activity, PackageManager.PERMISSION_GRANTED)
        // Put back once the permission has been answered, so the assertion below runs at the usual
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        assertDownload(hdLink, fileName + "_HD.mp4")
    }

    @Test
    fun downloadInSdEnqueuesTheSdLink() {
        val activity = openEpisode("1", 0)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permission is already granted, so no request is shown and the tap goes straight on
        // to the download.
        val dialog = tap(activity, R.id.Anime_BtnSD02_Ep, R.id.D_ADM)
        assertFalse(dialog.isShowing)
        assertDownload(sdLink, fileName + "_SD.mp4")
    }

    @Test
    fun aDeniedPermissionDownloadsNothing() {
        val activity = openEpisode("1", 0)
        // Nothing is granted, so the tap asks for the permission first.
        tap(activity, R.id.Anime_BtnSD02_Ep, R.id.D_ADM)
        answerPermission(activity, PackageManager.PERMISSION_DENIED)
        assertEquals("Permission denied!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, downloads.requestCount)
    }

    @Test
    fun theAdmButtonHandsTheSdLinkToAdm() {
        install("com.dv.adm")
        val activity = openEpisode("1", 0)
        activity.findViewById<Button>(R.id.Anime_BtnHD02_Ep).performClick()
        // The HD download dialog is expected to hide the ADM button; ADM is only offered for SD.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().findViewById<Button>(R.id.D_ADM_SD).isShown)
        val dialog = tap(activity, R.id.Anime_BtnSD02_Ep, R.id.D_ADM_SD)
        val adm = nextStarted()
        assertEquals("com.dv.adm", adm.`package`)
        // ADM gets the episode's SD link, sent directly to its package.
        assertEquals(Uri.parse(sdLink), adm.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withoutAdmTheAdmButtonOffersItsStorePage() {
        val activity = openEpisode("1", 0)
        tap(activity, R.id.Anime_BtnSD02_Ep, R.id.D_ADM_SD)
        val notInstalled = ShadowAlertDialog.getLatestAlertDialog()
        // BtnDownloadClickListener opens ADM's store page and closes the dialog.
        notInstalled.findViewById<Button>(R.id.BtnDownload).performClick()
        assertEquals(Uri.parse("market://details?id=com.dv.adm"), nextStarted().data)
        assertFalse(notInstalled.isShowing)

        tap(activity, R.id.Anime_BtnSD02_Ep, R.id.D_ADM_SD)
        val again = ShadowAlertDialog.getLatestAlertDialog()
        // BtnExitDownloadClickListener only closes the dialog, so no activity is started.
        again.findViewById<Button>(R.id.BtnExitDownload).performClick()
        assertFalse(again.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun showsTheInterstitialAndTheBannerFromTheAdIds() {
        val activity = openEpisode("1", 0)
        val screen = activity.screen as Ep_Anime_Fragment
        waitUntil { screen.interstitialAd?.isAdLoaded == true }
        // The episode screen uses its own placements, which differ from the details screen's.
        assertEquals("placement-fi02", screen.interstitialAd!!.placementId)
        val banner = activity.findViewById<LinearLayout>(R.id.banner_container)
        waitUntil { banner.childCount == 1 }
        assertEquals("placement-fb03", (banner.getChildAt(0) as AdView).placementId)
    }

    @Test
    fun aTrafficCaptureAppClosesTheEpisodeScreen() {
        install("app.greyshirts.sslcapture")
        val activity = openDetails("1")
        // The details screen stays open even with the capture app installed; only the episode
        // screen runs the check.
        assertFalse(activity.isFinishing)
        activity.findViewById<RecyclerView>(R.id.recycler_view_details_anime_).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.isFinishing }
        // checkApp's toast, shown just before it finishes the activity.
        assertEquals("الرجاء إزالة تطبيقات مراقبة الشبكة من الجهاز", ShadowToast.getTextOfLatestToast())
    }
}
