// Stand-in for Facebook Audience Network's ad (see AudienceNetworkAds.java).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
