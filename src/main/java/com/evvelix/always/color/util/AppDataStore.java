package com.evvelix.always.color.util;

import android.content.Context;
import android.text.TextUtils;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.bean.PictureData;
import com.evvelix.color.common.util.ZipUtils;

import java.io.File;
import java.io.IOException;

/**
 * The content on disk: the unpacked content zip under files/appdata/ and the parsed picture
 * catalogue cached as main_items.
 */
public class AppDataStore {

    private static class InstanceHolder {
        private static AppDataStore instance = new AppDataStore();
    }

    public static AppDataStore getInstance() {
        return InstanceHolder.instance;
    }

    private Context getContext() {
        return AppConfig.getInstance().getContext();
    }

    /**
     * Unpacks the plain content zip into files/appdata/.
     */
    public void unzipAppData(File zipFile) throws IOException {
        File dir = new File(getContext().getFilesDir(), "appdata");
        ZipUtils.unzip(zipFile, dir);
    }

    /**
     * The cached catalogue, or null when none has been saved or it cannot be read.
     */
    public PictureData loadMainItems() {
        String json = AppFileUtils.readFile(AppFileUtils.getItemsDir(getContext()) + "main_items");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, PictureData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
