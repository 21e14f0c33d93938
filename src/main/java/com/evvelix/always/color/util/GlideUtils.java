/*
 * Returns the GlideRequestManager for a context, activity, fragment activity or fragment. Each
 * method calls Glide.with and casts the result, which succeeds only when Glide is configured to
 * build GlideRequestManager.
 */
package com.evvelix.always.color.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideUtils {
    public static GlideRequestManager withContext(Context context) {
        // A Context that is not an Activity yields Glide's application-wide manager, which is not
        // tied to any screen's lifecycle.
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager withActivity(Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager withFragmentActivity(FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager withFragment(Fragment fragment) {
        return  (GlideRequestManager)Glide.with(fragment);
    }
}
