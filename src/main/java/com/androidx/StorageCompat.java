package com.androidx;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Gallery storage per Android version: from Q on the picture goes in through MediaStore alone
 * (scoped storage, no permission); before Q it is written to the public folder and then
 * registered with MediaStore.
 */
public class StorageCompat {

    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Copies the stream into the gallery as folderName/fileName (folderName relative to the
     * external storage root, e.g. Pictures/App). Returns the MediaStore Uri, or null on failure.
     */
    public static Uri insertToMediaStore(ContentResolver resolver, InputStream in, String folderName, String fileName,
            int width, int height, int orientation) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(fileName));
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        if (width > 0 && height > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        if (!isScopedStorage()) {
            File dir = new File(Environment.getExternalStorageDirectory(), folderName);
            File file = new File(dir, fileName);
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            } catch (IOException e) {
                return null;
            }
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderName);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            copy(in, out);
        } catch (IOException | RuntimeException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        ContentValues done = new ContentValues();
        done.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, done, null, null);
        return uri;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
