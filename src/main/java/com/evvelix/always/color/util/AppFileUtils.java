/*
 * Maps names to folders under the app's files directory and does small file jobs there. Each
 * folder getter creates its folder and returns the absolute path with a trailing slash, so callers
 * append a file name directly, as in getDailyDir plus "daily_items". A picture's files are found
 * by its uuid plus an extension in the svg or texture folder. Bitmaps leave the app either for the
 * gallery through StorageCompat or for other apps through a cache file and the FileProvider.
 */
package com.evvelix.always.color.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import com.androidx.StorageCompat;
import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.color.common.share.FileUriUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's folders under files/ and the file jobs done on them: read, write, share, save to
 * the gallery. Folder paths end with a slash.
 */
public class AppFileUtils {

    public static String getSvgDir(Context context) {
        return dir(context, "svg");
    }

    /**
     * The result is a File, and File drops the trailing slash, so callers take getAbsolutePath
     * when they need the folder as a string.
     */
    public static File getTextureDir(Context context) {
        return new File(dir(context, "texture"));
    }

    public static String getItemsDir(Context context) {
        return dir(context, "items");
    }

    public static String getBannerDir(Context context) {
        return dir(context, "banner");
    }

    public static String getDailyDir(Context context) {
        return dir(context, "daily");
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // mkdirs returns false when the folder already exists, which is the usual case, so its
        // result says nothing and is not read.
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * A picture's encrypted SVG.
     */
    public static File getBinFile(String dir, String uuid) {
        return new File(dir, uuid + ".bin");
    }

    /**
     * A texture picture's encrypted background image.
     */
    public static File getBgpFile(String dir, String uuid) {
        return new File(dir, uuid + ".bgp");
    }

    public static boolean isSvgDownloaded(ItemInfo itemInfo) {
        // Only the .bin in the svg folder is tested; calling getSvgDir also creates that folder.
        return getBinFile(getSvgDir(AppConfig.getInstance().getContext()), itemInfo.Uuid).exists();
    }

    /**
     * A texture picture is there when its zip has been unpacked: both its files exist.
     */
    public static boolean isItemDownloaded(ItemInfo itemInfo) {
        String dir = getTextureDir(AppConfig.getInstance().getContext()).getAbsolutePath();
        // Both files must exist: a .bin without its .bgp counts as not downloaded.
        return getBinFile(dir, itemInfo.Uuid).exists() && getBgpFile(dir, itemInfo.Uuid).exists();
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is read into memory and decoded as UTF-8; an IOException while
            // reading also gives null.
            return new String(CommonUtils.readStream(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String content, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // FileOutputStream truncates an existing file first, so a failed write can leave it
            // empty or partial while the method returns false.
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void vibrate(Context context, long milliseconds, int amplitude) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect exists from API 26 (O); there the amplitude must be 1 to 255 or
        // DEFAULT_AMPLITUDE, and older devices take only the duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Saves the bitmap as a PNG in the gallery's Pictures/<app name> folder.
     */
    public static boolean saveBitmapToGallery(Bitmap bitmap, Context context) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is built in memory first; quality 100 has no effect, since PNG is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String appName = context.getString(R.string.app_name);
        String dir = Environment.DIRECTORY_PICTURES + File.separator + appName;
        // The millisecond time makes each name new, e.g. app name "Color" at 1700000000000 gives
        // "Color_1700000000000.png" in Pictures/Color.
        String name = appName + "_" + System.currentTimeMillis() + ".png";
        // Width and height of 0 make StorageCompat leave those columns out; orientation is stored
        // as 0.
        Uri uri = StorageCompat.insertToMediaStore(context.getContentResolver(),
                new ByteArrayInputStream(png.toByteArray()), dir, name, 0, 0, 0);
        return uri != null;
    }

    /**
     * Shares the bitmap as a PNG through the FileProvider: to the app named by packageName, or
     * through the chooser to any app when it is empty.
     */
    public static void shareBitmap(Activity activity, Bitmap bitmap, String packageName) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Every share writes the same share/share.png in the cache folder, replacing the previous
        // image.
        File file = new File(activity.getCacheDir(), "share/share.png");
        if (!CommonUtils.saveBitmap(file.getAbsolutePath(), bitmap)) {
            return;
        }
        Uri uri = FileUriUtils.getFileUri(activity, "image/*", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // With a package the intent goes straight to that app; when it is not installed,
        // startActivity throws ActivityNotFoundException, caught below.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        } else {
            intent = Intent.createChooser(intent, activity.getString(R.string.share));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void shareUri(Activity activity, Uri uri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The text travels with the image as EXTRA_TEXT, and the read grant lets the chosen
            // app open the Uri.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
