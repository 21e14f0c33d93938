/*
 * Keeps one lazily created RequestQueue in a static field, and sends both request submission and
 * tag-based cancellation through that same queue.
 */
package com.github.mivetra.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;

public class RequestManager2 {

    private static RequestQueue queue;

    public static <T> void addRequest(Context context, Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? VolleyLog.TAG : tag);
        request.setShouldCache(true);

        // Initial timeout of 5000 ms with 4 retries; a backoff multiplier of 1 keeps the timeout
        // from growing between attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 4, 1f));

        ensureQueue(context);

        queue.add(request);
    }

    /**
     * Requests added with an empty or null tag were given VolleyLog.TAG, so that tag cancels them.
     */
    public static void cancelAll(Context context, Object tag) {
        ensureQueue(context);

        queue.cancelAll(tag);
    }

    private static void ensureQueue(Context context) {
        if (queue == null) {
            queue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        }

    }
}
