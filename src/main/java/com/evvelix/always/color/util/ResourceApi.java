/*
 * Builds backend URLs, holds one shared OkHttp client and checks connectivity. initClient must run
 * before fetchIfModified, since httpClient is assigned only there. fetchIfModified sends the ETag
 * stored for a URL, so the server can reply that nothing changed.
 */
package com.evvelix.always.color.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evvelix.always.color.AlwaysColorApp;
import com.evvelix.always.color.AppConfig;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.PrefsUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ResourceApi {
    private static OkHttpClient httpClient;
    public static String picZipUrl = "https://storage.example/production/all/pic.zip";

    public static String buildUrl(String route) {
        String host = AppConfig.getInstance().getPicturePrefix();
        if (TextUtils.isEmpty(host)) {
            // Used when the configured prefix is null or empty. Host and route are joined as they
            // are, so the host needs its own trailing slash: "h/" plus "a.png" gives "h/a.png".
            host = System.getProperty("color.backend.url", "http://backend.example/color/");
        }
        return host + route;
    }

    public static void initClient(AlwaysColorApp app) {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Caps each whole call, from connecting to reading the body, at 10 seconds; later
            // initClient calls keep the first client.
            builder.callTimeout(10, TimeUnit.SECONDS);
            httpClient = builder.build();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false for a null context, a missing ConnectivityManager or no active
            // network.
            NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    public static void fetchIfModified(String url, Callback callback) {
        // The ETag is stored with the URL as its key; when none is stored the value is empty, so
        // the first request sends an empty If-None-Match.
        String tag = (String) PrefsUtil.get(AppConfig.getInstance().getContext(), url, "");
        LogUtil.infoTagged("luck", "etg : " + tag);
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        reqBuilder.header("If-None-Match", tag);
        Request request = reqBuilder.build();

        // Runs asynchronously; OkHttp invokes the callback on its own thread, not the main thread.
        httpClient.newCall(request).enqueue(callback);
    }
}
