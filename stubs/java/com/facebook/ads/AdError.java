// Stand-in for Facebook Audience Network's error (see AudienceNetworkAds.java).
package com.facebook.ads;

public class AdError {
}
