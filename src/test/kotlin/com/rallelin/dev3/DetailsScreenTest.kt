/*
 * Drives the details screen through Robolectric against the BackendServer that launch starts,
 * checking what it shows from the /info/ data, its error and offline states, the favourite icons
 * kept in the Firebase Users tree, the tap into the episode screen and the ad placements. Each
 * test opens the screen with launch or openDetails, and waitUntil keeps running the main looper
 * while answers come back on other threads. Tests that sign in use the user u1, whose favourites
 * sit under the favourites reference. After each test, signOut clears the user and the whole Users
 * tree so that no favourite carries into the next test.
 */
package com.rallelin.dev3

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.rallelin.dev3.data.models.New_Anime
import com.rallelin.dev3.ui.details_anime.Details_Anime_Fragment
import io.supercharge.shimmerlayout.ShimmerLayout
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class DetailsScreenTest {
    /**
     * The exact toast text that the tests expect when a request fails; any change to the app's
     * string breaks the tests that compare against it.
     */
    private val error = "حدث خطأ غير متوقع. الرجاء حاول مجددا"
    /**
     * Points at u1, the uid that the signed-in tests set, so the screen and these checks read and
     * write the same list.
     */
    private val favourites = FirebaseDatabase.getInstance().getReference("Users").child("u1").child("Favorite Anime")

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().getReference("Users").removeValue()
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Compares against VISIBLE, so GONE and INVISIBLE both count as hidden.
     */
    private fun visible(activity: MainActivity, id: Int) = activity.findViewById<ImageView>(id).visibility == View.VISIBLE

    private fun storedFavourites(animeId: String): Long {
        // Starts at -1 so that waitUntil can tell an answer that has not arrived yet from a real
        // count of 0; a cancelled query leaves -1 and ends in waitUntil's 10-second timeout.
        var count = -1L
        // Counts favourites whose id child equals the anime id, whatever key they are stored
        // under.
        favourites.orderByChild("id").equalTo(animeId).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { count = snapshot.childrenCount }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitUntil { count >= 0 }
        return count
    }

    @Test
    fun showsTheDetailsAndEpisodesThatTheServerSends() {
        val activity = openDetails("1")
        val anime = anime("1")!!
        val main = anime.getAsJsonObject("main")
        assertEquals(anime["name"].asString, text(activity, R.id.Anime_Name_delails))
        assertEquals(anime["year"].asString, text(activity, R.id.Anime_Year_delails))
        assertEquals(anime["status"].asString, text(activity, R.id.Anime_Status_delails))
        assertEquals(main["rank"].asString, text(activity, R.id.Anime_Rank_delails))
        assertEquals(main["age"].asString, text(activity, R.id.Anime_Age_delails))
        assertEquals(main["genres"].asString, text(activity, R.id.Anime_Genres_delails))
        // The screen shows the story rendered from HTML, so the expected value goes through
        // Html.fromHtml too.
        assertEquals(Html.fromHtml(main["story"].asString).toString(), text(activity, R.id.Anime_Story_delails))
        // The shimmer is expected to be gone once the details have arrived.
        assertEquals(View.GONE, activity.findViewById<ShimmerLayout>(R.id.Details_Anime_shimmer).visibility)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_details_anime_)
        val episodes = anime.getAsJsonArray("ep")
        assertEquals(episodes.size(), list.adapter!!.itemCount)
        // The cast only works when item_ep's root view is the name TextView itself.
        assertEquals(episodes[1].asJsonObject["name"].asString,
            (list.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text.toString())
    }

    @Test
    fun anUnknownAnimeShowsTheErrorToastAndKeepsTheShimmer() {
        // No anime "404" exists in the server's data, so anime() gives null and launch fills every
        // extra with "?".
        val activity = launch("404")
        waitUntil { ShadowToast.getTextOfLatestToast() == error }
        // On failure the shimmer is expected to stay and no adapter to be set.
        assertEquals(View.VISIBLE, activity.findViewById<ShimmerLayout>(R.id.Details_Anime_shimmer).visibility)
        assertNull(activity.findViewById<RecyclerView>(R.id.recycler_view_details_anime_).adapter)
    }

    @Test
    fun offlineOnlyTellsThatThereIsNoInternet() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network set before launch, the screen sees that it is offline from the
        // start.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = launch("1")
        // Read without waiting, so the toast has to come out while the activity is being set up.
        assertEquals("no internet", ShadowToast.getTextOfLatestToast())
        // Offline, D_F_D is expected to get no click listener at all.
        assertFalse(activity.findViewById<ImageView>(R.id.D_F_D).hasOnClickListeners())
        assertEquals(View.VISIBLE, activity.findViewById<ShimmerLayout>(R.id.Details_Anime_shimmer).visibility)
    }

    @Test
    fun aStoredFavouriteShowsAsFavouriteAndTappingItRemovesIt() {
        FirebaseAuth.getInstance().currentUser = FirebaseUser("u1")
        // Stored under key "1" with id "1", the same anime that the screen opens.
        favourites.child("1").setValue(New_Anime("1", "1", "image", "name", "status", "year"))
        val activity = openDetails("1")
        waitUntil { visible(activity, R.id.D_F_A) }
        assertFalse(visible(activity, R.id.D_F_D))

        activity.findViewById<ImageView>(R.id.D_F_A).performClick()
        waitUntil { visible(activity, R.id.D_F_D) }
        assertFalse(visible(activity, R.id.D_F_A))
        // The toast names the anime from the server's data, leading space included.
        assertEquals(" تم حدف " + anime("1")!!["name"].asString + " من المفضلة", ShadowToast.getTextOfLatestToast())
        assertEquals(0, storedFavourites("1"))
    }

    @Test
    fun tappingTheEmptyIconAddsTheAnimeToTheFavourites() {
        FirebaseAuth.getInstance().currentUser = FirebaseUser("u1")
        // This favourite belongs to anime "2", so anime "1" must not show as a favourite; this
        // checks that the lookup matches on id, not on any stored child.
        favourites.child("2").setValue(New_Anime("1", "2", "image", "name", "status", "year"))
        val activity = openDetails("1")
        // Asserted at once, since an anime that is not a favourite shows D_F_D without waiting.
        assertTrue(visible(activity, R.id.D_F_D))

        activity.findViewById<ImageView>(R.id.D_F_D).performClick()
        waitUntil { visible(activity, R.id.D_F_A) }
        assertFalse(visible(activity, R.id.D_F_D))
        assertEquals(" تم إضافة " + anime("1")!!["name"].asString + " إلى المفضلة", ShadowToast.getTextOfLatestToast())
        assertEquals(1, storedFavourites("1"))
    }

    @Test
    fun leavingEitherScreenBeforeItsAnswersArriveDoesNotCrash() {
        FirebaseAuth.getInstance().currentUser = FirebaseUser("u1")
        val activity = openDetails("1")
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        val transactions = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        // Each step runs at once, before any request that it sends is answered.
        navController.navigate(R.id.action_details_Anime_Fragment_to_ep_Anime_Fragment, Bundle())
        transactions.executePendingTransactions()
        navController.popBackStack()
        transactions.executePendingTransactions()
        // This favourite write also goes out before anything has settled.
        activity.findViewById<ImageView>(R.id.D_F_D).performClick()
        navController.navigate(R.id.action_details_Anime_Fragment_to_ep_Anime_Fragment, Bundle())
        transactions.executePendingTransactions()
        // settle waits until OkHttp has no running call, then idles the looper, so every late
        // answer lands after its screen has left; the test fails if any of them crashes.
        settle()
        assertEquals(R.id.ep_Anime_Fragment, navController.currentDestination!!.id)
        // The add from the tap is expected to be stored once, even though the screen navigated
        // away at once.
        assertEquals(1, storedFavourites("1"))
    }

    @Test
    fun signedOutTheIconsAskToSignIn() {
        // No user is set here, and signOut has run after the tests before, so the screen sees
        // nobody signed in.
        val activity = openDetails("1")
        assertTrue(visible(activity, R.id.D_F_D))
        activity.findViewById<ImageView>(R.id.D_F_D).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<Button>(R.id.Login_no).performClick()
        // Login_no only closes the sign-in dialog.
        assertFalse(dialog.isShowing)

        // D_F_A asks to sign in in the same way.
        activity.findViewById<ImageView>(R.id.D_F_A).performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<Button>(R.id.Login_yes).performClick()
        val start = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, start.component!!.className)
        // The same flags that logout in Util.kt sets, so the app starts again in a new, cleared
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, start.flags)
    }

    @Test
    fun tappingAnEpisodeOpensTheEpisodeScreenWithItsBundle() {
        val activity = openDetails("1")
        activity.findViewById<RecyclerView>(R.id.recycler_view_details_anime_).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
        waitUntil { navController.currentDestination!!.id == R.id.ep_Anime_Fragment }
        // These are the arguments of the navigation that the row tap made.
        val args = navController.currentBackStackEntry!!.arguments!!
        val episode = anime("1")!!.getAsJsonArray("ep")[1].asJsonObject
        assertEquals(episode["id"].asString, args.getString("Anime_ep_id"))
        assertEquals(episode["name"].asString, args.getString("Anime_ep_numbre"))
        assertEquals(anime("1")!!["name"].asString, args.getString("Anime_name"))
        // The i05 ad id that the screen is expected to pass on from the server's ad ids.
        assertEquals("ca-app-pub-i05", args.getString("i05"))
    }

    @Test
    fun showsTheInterstitialAndTheBannerFromTheAdIds() {
        val activity = openDetails("1")
        val screen = activity.screen as Details_Anime_Fragment
        // Waits until the interstitial has loaded, since it loads after the ad ids arrive.
        waitUntil { screen.interstitialAd?.isAdLoaded == true }
        assertEquals("placement-fi01", screen.interstitialAd!!.placementId)
        val banner = activity.findViewById<LinearLayout>(R.id.banner_container)
        // The banner is expected to be added as the container's only child.
        waitUntil { banner.childCount == 1 }
        assertEquals("placement-fb02", (banner.getChildAt(0) as AdView).placementId)
    }
}
