/*
 * Builds intents for web pages, the store, mail and sharing, and sends each through start. start
 * adds NEW_TASK for a non-Activity context and turns a missing handler into false rather than a
 * crash.
 */
package com.evvelix.always.color.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvelix.always.color.R;

/**
 * Intents that leave the app: a web page, the store page, a mail, a share of the app's link.
 */
public class IntentUtils {

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void rateApp(Context context) {
        Uri market = Uri.parse("market://details?id=" + context.getPackageName());
        // The market: link needs a store app; when none takes it, the same store page opens on the
        // web.
        if (!start(context, new Intent(Intent.ACTION_VIEW, market))) {
            openUrl(context, storeUrl(context));
        }
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, storeUrl(context));
        start(context, Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void sendEmail(Context context, String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        // The subject is the app name, a space and the version name, e.g. "Color 1.2.0", with a
        // bare trailing space when the version is unknown.
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + CommonUtils.getVersionName(context));
        start(context, intent);
    }

    private static String storeUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-Activity context without a new task makes
            // startActivity throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
