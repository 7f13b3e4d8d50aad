// Stand-in for Facebook Audience Network (com.facebook.ads), an ad service not rebuilt here:
// no ads are fetched; loads report loaded so that the app's show paths run.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
