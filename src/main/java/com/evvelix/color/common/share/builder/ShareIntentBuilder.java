/*
 * Collects a type, text, subject and stream on one ACTION_SEND intent. build then wraps it in a
 * chooser inside a Share, and send starts that chooser from the stored activity.
 */
package com.evvelix.color.common.share.builder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds an ACTION_SEND intent and sends it through the system chooser.
 */
public class ShareIntentBuilder {
    private final Activity activity;
    private final Intent intent = new Intent(Intent.ACTION_SEND);
    private String chooserTitle;

    public ShareIntentBuilder(Activity activity) {
        this.activity = activity;
    }

    public void setType(String type) {
        // The chooser offers the apps that accept this MIME type.
        intent.setType(type);
    }

    /**
     * An empty subject is left out.
     */
    public void setText(String text, String subject) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
    }

    /**
     * The receiving app is allowed to read the content Uri.
     */
    public void setImageUri(Uri uri) {
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // createChooser carries this read grant over to the chooser intent, so the app the user
        // picks can open the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    public void setChooserTitle(String title) {
        chooserTitle = title;
    }

    public Share build() {
        // A null chooserTitle gives the system's default title.
        return new Share(activity, Intent.createChooser(intent, chooserTitle));
    }

    public static class Share {
        private final Activity activity;
        private final Intent intent;

        Share(Activity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        public void send() {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the share, the error is printed and nothing is shown.
                e.printStackTrace();
            }
        }
    }
}
