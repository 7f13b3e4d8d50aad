package com.rallelin.dev3

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.androidnetworking.AndroidNetworking
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An anime of the stand-in server's data. */
fun anime(id: String): JsonObject? = BackendServer.data.getAsJsonObject("/info/").getAsJsonObject(id)

/** Starts MainActivity with an anime's extras, as the catalogue's list would. */
fun launch(animeId: String): MainActivity {
    BackendServer.start()
    val anime = anime(animeId)
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("Anime_id", animeId)
    for (key in listOf("name", "year", "status", "image")) intent.putExtra("Anime_$key", anime?.get(key)?.asString ?: "?")
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** Runs the main looper until the condition holds, as answers arrive from other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/** Runs the main looper until every request that the app has sent is answered. */
fun settle() {
    val client = AndroidNetworking::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as OkHttpClient
    waitUntil { client.dispatcher.runningCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The screen that the navigation host shows. */
val MainActivity.screen: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

/** Launches the details screen and waits until its episodes are listed. */
fun openDetails(animeId: String): MainActivity {
    val activity = launch(animeId)
    waitUntil { activity.findViewById<RecyclerView>(R.id.recycler_view_details_anime_).findViewHolderForAdapterPosition(0) != null }
    return activity
}

/** Taps an episode of the details screen and waits for the episode screen. */
fun openEpisode(animeId: String, episode: Int): MainActivity {
    val activity = openDetails(animeId)
    val list = activity.findViewById<RecyclerView>(R.id.recycler_view_details_anime_)
    list.findViewHolderForAdapterPosition(episode)!!.itemView.performClick()
    waitUntil { activity.findViewById<View>(R.id.Anime_BtnHD01_Ep) != null }
    return activity
}
