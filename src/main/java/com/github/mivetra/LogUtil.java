/*
 * Static helpers that build the JSON envelope for each log. init stores app identity in static
 * fields, getBaseInfo combines them with device build data and the current UTC time, and
 * buildLogJson adds the level and the caller's app data and serializes the result. init should run
 * before any log is built, or the identity fields keep their initial values.
 */
package com.github.mivetra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogUtil {
    /**
     * Shared static state written by init and read by every getBaseInfo call.
     */
    private static String bundleId = "";
    private static String appVersion = "";
    private static String userUuid = "";
    private static String env = "";
    private static String appType = "";

    public static JSONObject getBaseInfo() {
        JSONObject baseInfo = new JSONObject();

        try {
            baseInfo.put("platform", "android");
            baseInfo.put("bundle_id", bundleId);
            baseInfo.put("app_version", appVersion);
            baseInfo.put("user_uuid", userUuid);
            baseInfo.put("env", env);
            baseInfo.put("app_type", appType);
            // Despite the key name, the value is UTC time from getUtcTime.
            baseInfo.put("local_time", getUtcTime());

            baseInfo.put("device_version", Build.VERSION.RELEASE);
            // A manufacturer A and model B give the text "A B".
            baseInfo.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);

        } catch (JSONException e) {
            // A JSON failure is only printed; the partly filled object is still returned.
            e.printStackTrace();
        }
        return baseInfo;
    }

    public static String getUtcTime() {
        String formattedDate = "";
        try {
            // A new formatter per call, since SimpleDateFormat keeps mutable state; Locale.US
            // keeps the digits ASCII whatever the device locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            formattedDate = formatter.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public static String buildLogJson(LogLevel logLevel, final JSONObject appData) {
        // A null level falls back to INFO, so the output gets level "info".
        if (logLevel == null) {
            logLevel = LogLevel.INFO;
        }
        String level = logLevel.getName();

        JSONObject baseInfo = getBaseInfo();

        try {
            baseInfo.put("level", level);
            // JSONObject.put with a null value removes the key, so a null appData leaves app_data
            // out of the JSON.
            baseInfo.put("app_data", appData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseInfo.toString();
    }

    public static String getAppVersion(final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            return pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails.
        return "";
    }

    public static void init(final Context context, final String uuid, final String type, final boolean isDebug) {
        bundleId = context.getPackageName();
        appVersion = getAppVersion(context);
        // A null or empty uuid is stored as the literal text "null".
        userUuid = TextUtils.isEmpty(uuid) ? "null" : uuid;
        appType = type;
        // isDebug true gives env "debug", false gives "release".
        env = isDebug ? "debug" : "release";
    }
}
