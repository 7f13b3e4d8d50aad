// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
// form-encoded POSTs through OkHttp, JSON answers parsed with Gson, listeners called on the main thread.
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    static OkHttpClient client;

    private AndroidNetworking() {}

    public static synchronized void initialize(Context context) {
        if (client == null) client = new OkHttpClient();
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
