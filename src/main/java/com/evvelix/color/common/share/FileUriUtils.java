/*
 * Turns a file the app owns into a content Uri that other apps can be granted access to.
 */
package com.evvelix.color.common.share;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Content Uris for the app's own files, served by the manifest's FileProvider
 * (authority: package name + ".fileprovider", folders in res/xml/provider_paths.xml).
 */
public class FileUriUtils {

    /**
     * The type names what the file holds; the Uri itself is the same for every type.
     */
    public static Uri getFileUri(Context context, String type, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the folders it
        // is configured to serve.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
