/*
 * Shows the detail screen for one title whose id, name, year, status and image arrive as fragment
 * arguments. It posts that id to the info endpoint and fills the text fields, the cover image and
 * an episode list from the parsed reply. Two ad requests run alongside: an interstitial from
 * onCreate and a banner from onActivityCreated. The two heart icons D_F_A and D_F_D mirror a
 * per-user favorites node in Firebase Realtime Database. Tapping an episode fetches more values
 * before navigating to the episode screen, and callbacks that touch views first return early when
 * the view is gone.
 */
package com.rallelin.dev3.ui.details_anime

import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking.initialize
import com.androidnetworking.AndroidNetworking.post
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.rallelin.dev.data.models.Details_Anime
import com.rallelin.dev3.R
import com.rallelin.dev3.data.models.Ads
import com.rallelin.dev3.data.models.Ep
import com.rallelin.dev3.data.models.Main
import com.rallelin.dev3.data.models.New_Anime
import com.rallelin.dev3.data.models.face_Ads
import com.rallelin.dev3.util.logout
import com.bumptech.glide.Glide
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

import io.supercharge.shimmerlayout.ShimmerLayout

import me.zhanghai.android.fastscroll.FastScrollerBuilder

/**
 * This fragment is handed to Details_Anime_Adapter as its listener, so episode taps come back
 * through Details_Anime_RecyclerViewClickListener below.
 */
class Details_Anime_Fragment: Fragment(),Details_Anime_RecyclerViewClickListener
{
    // Set in onViewCreated; the banner and episode callbacks read currentDestination from it so
    // they act only while this screen is on top.
    lateinit var navController: NavController
    // Created only when the banner reply arrives and stays null if it never does, which is why
    // onDestroyView reaches it through a safe call.
    private var adView: AdView? = null
    // Filled in onCreate from the argument with the same key; it is the body value for the info
    // request and the child key of the favorite entry.
    lateinit var Anime_id : String
    lateinit var Anime_name : String
    lateinit var Anime_image : String
    lateinit var Anime_status : String
    lateinit var Anime_year : String
    private lateinit var mAuth: FirebaseAuth
    // Holds the last favorite lookup built by updateFavoriteIcons and is read only there.
    private var check_fav: Query? = null
    // Receives response.main from each info reply; the text fields are read from element 0.
    private val MainList: MutableList<Main> = mutableListOf()
    // Stays null until the placement reply requested in onCreate arrives.
    var interstitialAd: InterstitialAd? = null

    // Both are overwritten by each isConected call; nothing else in the class reads them.
    var connectivity: ConnectivityManager? = null
    var info: NetworkInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment has no bundle; a missing key gives null, and
        // toString turns it into the text "null", so every lateinit field is set after these
        // lines.
        Anime_id = requireArguments().getString("Anime_id").toString()
        Anime_name = requireArguments().getString("Anime_name").toString()
        Anime_year = requireArguments().getString("Anime_year").toString()
        Anime_status = requireArguments().getString("Anime_status").toString()
        Anime_image = requireArguments().getString("Anime_image").toString()
        // This request starts at creation, before any view exists, so its reply can arrive at any
        // later point of the lifecycle.
        initialize(context)
        // Fetches the interstitial placement id (Fi01). The ad is shown from onAdLoaded as soon as
        // it loads, with no further check of the screen state.
        post("https://catalog.example/Ads/").addBodyParameter("0","fbk2").build()
            .getAsObject(face_Ads::class.java, object : ParsedRequestListener<face_Ads> {
                override fun onResponse(response: face_Ads) {
                    // The SDK is initialized with the fragment's context on each reply, right
                    // before the ad object is built.
                    AudienceNetworkAds.initialize(context)
                    interstitialAd = InterstitialAd(context, response.Fi01)
                    interstitialAd!!.setAdListener(object : InterstitialAdListener {
                        override fun onInterstitialDisplayed(ad: Ad?) {

                        }

                        override fun onInterstitialDismissed(ad: Ad?) {

                        }

                        override fun onError(ad: Ad?, adError: AdError?) {

                        }

                        override fun onAdLoaded(ad: Ad?) {
                            // Show the interstitial as soon as it has loaded
                            interstitialAd!!.show()
                        }

                        override fun onAdClicked(ad: Ad?) {

                        }

                        override fun onLoggingImpression(ad: Ad?) {
                            // Ad impression logged callback
                        }
                    })
                    // loadAd runs only after the listener is set, so onAdLoaded is able to call
                    // show.
                    interstitialAd!!.loadAd()
                }
                // A failed placement request leaves interstitialAd null and only shows a toast.
                override fun onError(anError: ANError) {
                    Toast.makeText(context, "حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG).show()
                }
            })

        // Both heart click handlers and updateFavoriteIcons read mAuth, and all of them run after
        // onCreate.
        mAuth = FirebaseAuth.getInstance()

    }
    // Runs after onViewCreated in the fragment lifecycle, so navController is already set when the
    // banner reply arrives.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        initialize(context)
        post("https://catalog.example/Ads/").addBodyParameter("0","fbk2").build()
            .getAsObject(face_Ads::class.java, object : ParsedRequestListener<face_Ads> {
                override fun onResponse(response: face_Ads) {
                    // The reply may come after the view was destroyed; without this return,
                    // requireView below would throw.
                    if (view == null) return
                    AudienceNetworkAds.initialize(context)
                    // A new banner is built for each reply, using the Fb02 value from the reply
                    // and a 50dp height.
                    adView = AdView(context,  response.Fb02, AdSize.BANNER_HEIGHT_50)
                    val adContainer = requireView().findViewById<LinearLayout>(R.id.banner_container)
                    // Only attach the banner while this screen is still the current destination
                    if (navController.currentDestination !=null){
                        if (navController.currentDestination!!.id==R.id.details_Anime_Fragment) {
                            adContainer.addView(adView)
                            adView!!.loadAd()
                        }
                    }
                }
                override fun onError(anError: ANError) {
                    Toast.makeText(context, "حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG).show()
                }
            })
        super.onActivityCreated(savedInstanceState)

    }
    // Starts the shimmer placeholder, then loads details and wires the heart icons only when a
    // network is connected. With no connection, a toast appears, the shimmer keeps running and the
    // icons get no click listeners.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        requireView().findViewById<ShimmerLayout>(R.id.Details_Anime_shimmer).visibility = View.VISIBLE
        requireView().findViewById<ShimmerLayout>(R.id.Details_Anime_shimmer).startShimmerAnimation()
        if (isConected()){
        requireView().findViewById<RecyclerView>(R.id.recycler_view_details_anime_).layoutManager = LinearLayoutManager(context)
        FastScrollerBuilder(requireView().findViewById(R.id.recycler_view_details_anime_)).build()
        initialize(context)
        post("https://catalog.example/info/")
            .addBodyParameter("Id", Anime_id)
            .build()
            .getAsObject(Details_Anime::class.java, object : ParsedRequestListener<Details_Anime> {
                override fun onResponse(response: Details_Anime) {
                    // The details reply can land after onDestroyView; without this check every
                    // requireView call below would throw.
                    if (this@Details_Anime_Fragment.view == null) return
                    MainList += listOf(response.main)
                    // Each field is looked up and null-checked before it is set, so a layout
                    // without one of these ids skips that field instead of crashing.
                    if (requireView().findViewById<TextView>(R.id.Anime_Rank_delails) != null) {
                        requireView().findViewById<TextView>(R.id.Anime_Rank_delails).text = MainList[0].rank
                    }
                    if (requireView().findViewById<TextView>(R.id.Anime_Age_delails)!=null) {
                        requireView().findViewById<TextView>(R.id.Anime_Age_delails).text = MainList[0].age
                    }
                    if (requireView().findViewById<TextView>(R.id.Anime_Genres_delails)!=null) {
                        requireView().findViewById<TextView>(R.id.Anime_Genres_delails).text = MainList[0].genres
                    }
                    if (requireView().findViewById<TextView>(R.id.Anime_Story_delails)!=null) {
                        // The story arrives as HTML markup and is shown as styled text rather than
                        // with its tags.
                        requireView().findViewById<TextView>(R.id.Anime_Story_delails).text = Html.fromHtml(MainList[0].story)
                    }
                    if (requireView().findViewById<TextView>(R.id.Anime_Status_delails)!=null) {
                        // Status, year and name come from the fragment arguments, not from the
                        // reply.
                        requireView().findViewById<TextView>(R.id.Anime_Status_delails).text = Anime_status
                    }
                    if (requireView().findViewById<TextView>(R.id.Anime_Year_delails)!=null) {
                        requireView().findViewById<TextView>(R.id.Anime_Year_delails).text = Anime_year
                    }
                    if (requireView().findViewById<TextView>(R.id.Anime_Name_delails)!=null) {
                        requireView().findViewById<TextView>(R.id.Anime_Name_delails).text = Anime_name
                    }
                    // The favorite lookup starts only after the details reply, so the hearts keep
                    // their layout visibility until then.
                    updateFavoriteIcons()
                    if (requireView().findViewById<ImageView>(R.id.Anime_Image_delails)!=null){
                        // Here view is the one received by onViewCreated; the image is
                        // center-cropped into the ImageView.
                        Glide.with(view).load(Anime_image).centerCrop().into(requireView().findViewById(R.id.Anime_Image_delails))
                    }

                    // The shimmer is hidden only here, once the list gets its adapter; an error
                    // reply leaves it running.
                    if (requireView().findViewById<RecyclerView>(R.id.recycler_view_details_anime_)!=null){
                        requireView().findViewById<ShimmerLayout>(R.id.Details_Anime_shimmer).stopShimmerAnimation()
                        requireView().findViewById<ShimmerLayout>(R.id.Details_Anime_shimmer).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycler_view_details_anime_).adapter = Details_Anime_Adapter(response.ep, this@Details_Anime_Fragment)
                    }
                }
                override fun onError(anError: ANError) {
                    Toast.makeText(context, "حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG).show()
                }
        })
        // D_F_A is the icon shown while the title is a favorite. Tapping it deletes
        // Users/uid/Favorite Anime/Anime_id and, once that succeeds, swaps to D_F_D. A signed-out
        // user gets the login dialog instead.
        requireView().findViewById<ImageView>(R.id.D_F_A).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (mAuth.currentUser!=null){
                    val uid = mAuth.currentUser!!.uid
                    FirebaseDatabase.getInstance().getReference("Users")
                        .child(uid).child("Favorite Anime")
                        .child(Anime_id)
                        .removeValue().addOnCompleteListener(object :
                            OnCompleteListener<Void?> {
                            override fun onComplete(it: Task<Void?>) {
                                // The delete can finish after the view is gone, and the icon swap
                                // below needs requireView.
                                if (this@Details_Anime_Fragment.view == null) return
                                if (!it.isSuccessful) {
                                    Toast.makeText(context, "حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG).show()
                                    return
                                }
                                Toast.makeText(context,
                                    " تم حدف " + Anime_name + " من المفضلة", Toast.LENGTH_LONG
                                ).show() ;requireView().findViewById<ImageView>(R.id.D_F_A).visibility = View.GONE
                                requireView().findViewById<ImageView>(R.id.D_F_D).visibility = View.VISIBLE
                            }
                        })
                }else{
                    dialog_login()
                }
            }
        })
        // D_F_D is shown while the title is not a favorite. Tapping it writes a New_Anime record
        // keyed by Anime_id, so adding the same title twice replaces one child rather than
        // creating a second.
        requireView().findViewById<ImageView>(R.id.D_F_D).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (mAuth.currentUser!=null){
                    val uid = mAuth.currentUser!!.uid
                    val new_anime =  New_Anime(
                        "1",
                        Anime_id,
                        Anime_image,
                        Anime_name,
                        Anime_status,
                        Anime_year
                    )
                    FirebaseDatabase.getInstance().getReference("Users")
                        .child(uid).child("Favorite Anime")
                        .child(Anime_id).setValue(
                            new_anime
                    ).addOnCompleteListener(object :
                        OnCompleteListener<Void?> {
                        // The icons are swapped only in the completion callback, after the write
                        // has succeeded, not when the tap happens.
                        override fun onComplete(it: Task<Void?>) {
                            // The write can complete after the view is gone; returning here keeps
                            // requireView from throwing.
                            if (this@Details_Anime_Fragment.view == null) return
                            if (!it.isSuccessful) {
                                Toast.makeText(context, "حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG).show()
                                return
                            }
                            requireView().findViewById<ImageView>(R.id.D_F_D).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.D_F_A).visibility = View.VISIBLE
                            Toast.makeText(context,
                                " تم إضافة " + Anime_name + " إلى المفضلة", Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                }else{
                    dialog_login()
                }
            }
        })
        }else{
            // Only a toast is shown here; the request, the list and the heart listeners are all
            // skipped.
            Toast.makeText(context,"no internet", Toast.LENGTH_LONG).show()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container; onViewCreated then looks up every view
        // inside it.
        return inflater.inflate(R.layout.fragment_details, container, false)
    }
    // The banner sits inside this view's container, so it is destroyed along with the view, before
    // super runs.
    override fun onDestroyView() {
        adView?.destroy()
        super.onDestroyView()
    }
    // Posts a second ads request before navigating. The episode screen gets the name, image,
    // episode name and id, plus the i00 to i05 values from that reply (i04 is not passed). If the
    // request fails, no navigation happens and only a toast appears.
    override fun Details_Anime_RecyclerViewClickListener(
        view: View,
        ep: Ep
    ) {
        initialize(context)
        post("https://catalog.example/Ads/")
            .addBodyParameter("0","0")
            .build()
            .getAsObject(Ads::class.java, object : ParsedRequestListener<Ads> {
                override fun onResponse(response: Ads) {
                    val args = bundleOf("Anime_name" to Anime_name, "Anime_image" to Anime_image,
                        "Anime_ep_numbre" to ep.name, "Anime_ep_id" to ep.id, "i00"  to response.i00, "i01" to response.i01, "i02"  to response.i02, "i03" to response.i03,  "i05" to response.i05)
                    // navigate with an action id throws when the current destination lacks that
                    // action, so the call is made only while this screen is current; a reply that
                    // arrives after leaving is dropped.
                    if (navController.currentDestination !=null){
                        if (navController.currentDestination!!.id==R.id.details_Anime_Fragment) {
                            navController.navigate(
                            R.id.action_details_Anime_Fragment_to_ep_Anime_Fragment,
                                args)
                        }
                    }
                }
                override fun onError(anError: ANError) {
                    Toast.makeText(context, "حدث خطأ غير متوقع. الرجاء حاول مجددا", Toast.LENGTH_LONG).show()
                }
            })
    }
    // Returns true only when the active network reports CONNECTED. No active network, or any other
    // state such as CONNECTING, returns false.
    fun isConected(): Boolean {
        connectivity = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        if (connectivity != null) {
            info = connectivity!!.activeNetworkInfo
            if (info != null) {
                if (info!!.state == NetworkInfo.State.CONNECTED) {
                    return true
                }
            }
        }
        return false
    }

    // Asks the user to sign in. "No" dismisses the dialog. "Yes" signs out of Firebase and calls
    // logout with the context, without dismissing the dialog itself.
    fun dialog_login(){
        val view = View.inflate(context,R.layout.dialog_login,null)
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .show()
        view.findViewById<TextView>(R.id.Login_text).text = "من فضلك قم بتسجيل الدخول "
        view.findViewById<Button>(R.id.Login_no).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        view.findViewById<Button>(R.id.Login_yes).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                FirebaseAuth.getInstance().signOut()
                logout(requireContext())
            }
        })

    }
    // Picks which heart shows. When signed in, it reads the user's favorites once for a child
    // whose id field equals Anime_id; any match shows D_F_A and none shows D_F_D. When signed out,
    // D_F_D shows, and tapping it opens the login dialog.
    private fun updateFavoriteIcons() {
        if (mAuth.currentUser!=null){
            val uid = mAuth.currentUser!!.uid
            check_fav = FirebaseDatabase.getInstance().getReference("Users").child(uid).child("Favorite Anime").orderByChild("id").equalTo(Anime_id)
            check_fav!!.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // The single read can finish after the view is gone; returning here avoids
                    // requireView throwing.
                    if (view == null) return
                    // For example, one stored favorite whose id equals Anime_id gives
                    // childrenCount 1, so D_F_A becomes visible and D_F_D is hidden.
                    if (snapshot.childrenCount > 0) {
                        if (requireView().findViewById<ImageView>(R.id.D_F_D) != null) {
                            requireView().findViewById<ImageView>(R.id.D_F_D).visibility = View.GONE
                        }
                        if (requireView().findViewById<ImageView>(R.id.D_F_A) != null) {
                            requireView().findViewById<ImageView>(R.id.D_F_A).visibility = View.VISIBLE
                        }
                    } else {
                        if (requireView().findViewById<ImageView>(R.id.D_F_A) != null) {
                            requireView().findViewById<ImageView>(R.id.D_F_A).visibility = View.GONE
                        }
                        if (requireView().findViewById<ImageView>(R.id.D_F_D) != null) {
                            requireView().findViewById<ImageView>(R.id.D_F_D).visibility = View.VISIBLE
                        }
                    }
                }
                // A cancelled read changes neither icon, so both keep their current visibility.
                override fun onCancelled(error: DatabaseError) {

                }
            })
        }else{
            // This branch runs synchronously from the details callback after its view check, so
            // requireView is available here.
            if (requireView().findViewById<ImageView>(R.id.D_F_A) != null) {
                requireView().findViewById<ImageView>(R.id.D_F_A).visibility = View.GONE
            }
            if (requireView().findViewById<ImageView>(R.id.D_F_D) != null) {
                requireView().findViewById<ImageView>(R.id.D_F_D).visibility = View.VISIBLE
            }
        }
    }
}
