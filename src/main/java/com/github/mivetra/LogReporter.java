/*
 * Queues each log in a persistent buffer and posts pending logs in batches of at most 20, with one
 * request in flight at a time. All entry points are static and synchronized on the class, and the
 * shared uploading flag stops a second batch from going out while one is pending. A successful
 * response marks the batch uploaded, hands it back to the buffer and starts the next batch at
 * once, while a failure only clears the flag.
 */
package com.github.mivetra;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mivetra.error.ErrorMessage;
import com.github.mivetra.network.RequestManager2;

import org.json.JSONObject;

import java.util.List;

/**
 * The app's logger: each log is built by LogUtil, kept in a LogBuffer over a PrefsLogStore, and
 * the pending logs are posted as one JSON array to the log host through RequestManager2.
 * Logs whose upload fails stay pending for the next send or attach.
 */
public class LogReporter {
    private static final String TAG = "LogReporter";
    /**
     * The largest batch per request: with 45 pending logs, and each successful batch leaving the
     * store, requests carry 20, then 20, then 5 logs.
     */
    private static final int UPLOAD_COUNT = 20;

    private static Context appContext;
    private static String logUrl;
    private static LogBuffer buffer;
    private static boolean uploading = false;

    public static synchronized void init(Context context, String url, String uuid, String type, boolean isDebug) {
        // Only the application context is kept, so this static field never holds an activity.
        appContext = context.getApplicationContext();
        logUrl = url;
        LogUtil.init(context, uuid, type, isDebug);
        buffer = new LogBuffer(new PrefsLogStore(appContext));
        uploading = false;
    }

    public static void send(JSONObject appData) {
        sendTo(LogLevel.INFO, appData);
    }

    /**
     * Does nothing before init.
     */
    public static synchronized void sendTo(LogLevel level, JSONObject appData) {
        if (buffer == null) {
            return;
        }
        buffer.add(LogUtil.buildLogJson(level, appData));
        upload();
    }

    /**
     * Screens call this as they start, so logs left from a failed upload go out.
     */
    public static synchronized void attach(Context context) {
        upload();
    }

    private static void upload() {
        // Called only from synchronized methods, so the check here and the flag set below cannot
        // interleave between callers.
        if (buffer == null || uploading || buffer.getPendingCount() == 0) {
            return;
        }
        final List<LogEntry> logs = buffer.getLogs(UPLOAD_COUNT);
        // Joins each entry's content into one array: entries a, b and c give [a,b,c].
        StringBuilder body = new StringBuilder("[");
        for (int i = 0; i < logs.size(); i++) {
            body.append(i == 0 ? "" : ",").append(logs.get(i).getContent());
        }
        body.append("]");

        final LogCallback callback = new LogCallback() {
            @Override
            public void onError(ErrorMessage message) {
                Log.w(TAG, "log upload failed: " + message.getMessage());
                // The failed batch stays in the store.
                finishUpload(null);
            }

            @Override
            public void onResult(Object result) {
                finishUpload(logs);
            }
        };
        // Set before the request is queued, so a send that arrives before the response returns at
        // the check above.
        uploading = true;
        LogRequest request = new LogRequest(Request.Method.POST, logUrl, body.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResult(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(new ErrorMessage(error));
                    }
                });
        RequestManager2.addRequest(appContext, request, TAG);
    }

    /**
     * uploaded is null when the upload failed; otherwise those logs leave the store and the next
     * pending ones go out.
     */
    private static synchronized void finishUpload(List<LogEntry> uploaded) {
        uploading = false;
        if (uploaded != null) {
            for (LogEntry entry : uploaded) {
                entry.setState(PrefsLogStore.STATE_UPLOADED);
            }
            buffer.addAll(uploaded);
            upload();
        }
    }
}
