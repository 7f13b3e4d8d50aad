package com.rallelin.dev3.ui.Ep_Anime

import android.widget.Toast
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.ParsedRequestListener
import com.rallelin.dev3.data.models.face_Ads
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * Builds an interstitial from the placement id in Fi02 of the server response and shows it as soon
 * as it loads.
 */
class FaceAdsResponseListener (private val fragment: Ep_Anime_Fragment): ParsedRequestListener<face_Ads> {
    override fun onResponse(response: face_Ads) {
        AudienceNetworkAds.initialize(fragment.context)
        fragment.interstitialAd = InterstitialAd(fragment.context, response.Fi02)
        fragment.interstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {
                // Interstitial ad displayed callback
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                // Interstitial dismissed callback
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // Ad error callback
            }

            // Display is tied to loading: an ad that fails to load goes to onError and is never
            // shown.
            override fun onAdLoaded(ad: Ad?) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                fragment.interstitialAd!!.show()
            }

            override fun onAdClicked(ad: Ad?) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Ad impression logged callback
            }
        })

        // Loading starts only after the listener is attached, so onAdLoaded cannot be missed.
        fragment.interstitialAd!!.loadAd()
    }

    /**
     * Only a failed config request shows this toast; ad load failures stay silent in onError
     * above.
     */
    override fun onError(anError: ANError?) {
        Toast.makeText(
            fragment.context,
            "حدث خطأ غير متوقع. الرجاء حاول مجددا",
            Toast.LENGTH_LONG
        ).show()

    }
}
