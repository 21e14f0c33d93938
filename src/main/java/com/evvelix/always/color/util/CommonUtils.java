/*
 * Static helpers for files, network, device facts and clicks. Each stands alone, apart from
 * readStream, which AppFileUtils.readFile also uses. The one piece of state, lastClickTime, is
 * shared by every caller of isFastDoubleClick. The file helpers return null, 0 or false on failure
 * rather than throwing.
 */
package com.evvelix.always.color.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Files, network state and device facts the app reads in many places.
 */
public class CommonUtils {
    /**
     * Elapsed-realtime millis of the last checked click; it starts at 0, so the first call reads
     * as slow.
     */
    private static long lastClickTime;

    public static long getFileSize(File file) {
        // A missing file and an empty one both give 0.
        return file != null && file.exists() ? file.length() : 0;
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static byte[] readFileToBytes(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The caller owns and closes the stream; the whole content is held in memory.
     */
    static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the content host answers a connection within two seconds. Call it off the main
     * thread.
     */
    public static boolean canPingHost() {
        Uri uri = Uri.parse(ResourceApi.picZipUrl);
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        try (Socket socket = new Socket()) {
            // Only a TCP connect is tried, with no request sent; a null or unknown host throws and
            // so gives false.
            socket.connect(new InetSocketAddress(uri.getHost(), port), 2000);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Inflates zlib data; null when it is not zlib data.
     */
    public static byte[] uncompressToBytes(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                // inflate returns 0 when it wants more input or a dictionary. All data was given
                // at once, so this means a truncated or dictionary stream, and null is returned
                // instead of looping forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            // end frees the native zlib memory on every path, the early returns included.
            inflater.end();
        }
    }

    public static String uncompressToString(byte[] data) {
        byte[] bytes = uncompressToBytes(data);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True for a second click within half a second of the last one.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        // Clicks at 1000, 1300 and 1900 ms give false, true, false, because every call moves the
        // mark, slow or fast.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, e.g. ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        // listFiles gives null for a plain file, which ends the recursion; getExternalCacheDir may
        // itself be null.
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first because File.delete removes only empty folders.
            deleteChildren(child);
            child.delete();
        }
    }
}
