package com.evvelix.always.color.data;

import android.text.TextUtils;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.bean.BannerData;
import com.evvelix.always.color.bean.CategoryBean;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.bean.PictureData;
import com.evvelix.always.color.bean.ThemeBean;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the app's beans from the JSON files of the content zip. bundle.json holds the header
 * (isSuccess, ResultMessage, Timestamp, PicturePrefix); pictures.json the ItemInfo list;
 * category.json and theme.json the categories and themes, each naming its pictures by uuid in
 * "Pictures"; daily.json the daily pictures' uuids; banner.json the banner list.
 */
public class DataConverter {

    /**
     * Returns null when bundle, category or pictures JSON is missing or does not parse. The daily
     * items are handed to AppConfig and written to daily/daily_items.
     */
    public static PictureData savePictures(String bundleJson, String categoryJson, String picturesJson,
                                           String themeJson, String dailyJson) {
        if (TextUtils.isEmpty(bundleJson) || TextUtils.isEmpty(categoryJson) || TextUtils.isEmpty(picturesJson)) {
            return null;
        }
        Gson gson = GsonProvider.getGson();
        try {
            PictureData data = gson.fromJson(bundleJson, PictureData.class);
            List<ItemInfo> pictures = gson.fromJson(picturesJson, new TypeToken<List<ItemInfo>>() {}.getType());
            Map<String, ItemInfo> byUuid = new HashMap<>();
            for (ItemInfo info : pictures) {
                byUuid.put(info.Uuid, info);
            }

            data.Category = new ArrayList<>();
            for (JsonElement element : JsonParser.parseString(categoryJson).getAsJsonArray()) {
                CategoryBean bean = gson.fromJson(element, CategoryBean.class);
                bean.setList(findPictures(element.getAsJsonObject(), byUuid));
                bean.Counts = bean.getSortList().size();
                data.Category.add(bean);
            }

            data.Theme = new ArrayList<>();
            if (!TextUtils.isEmpty(themeJson)) {
                for (JsonElement element : JsonParser.parseString(themeJson).getAsJsonArray()) {
                    ThemeBean bean = gson.fromJson(element, ThemeBean.class);
                    bean.setList(findPictures(element.getAsJsonObject(), byUuid));
                    bean.Counts = bean.getList().size();
                    data.Theme.add(bean);
                }
            }

            if (!TextUtils.isEmpty(dailyJson)) {
                List<ItemInfo> daily = new ArrayList<>();
                for (JsonElement uuid : JsonParser.parseString(dailyJson).getAsJsonArray()) {
                    ItemInfo info = byUuid.get(uuid.getAsString());
                    if (info != null) {
                        daily.add(info);
                    }
                }
                AppConfig.getInstance().setDailyItems(daily);
                AppFileUtils.writeFile(gson.toJson(daily),
                        AppFileUtils.getDailyDir(AppConfig.getInstance().getContext()) + "daily_items");
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The header of bundle.json with the banner list of banner.json; null when either is missing
     * or does not parse.
     */
    public static BannerData parseBannerData(String bundleJson, String bannerJson) {
        if (TextUtils.isEmpty(bundleJson) || TextUtils.isEmpty(bannerJson)) {
            return null;
        }
        Gson gson = GsonProvider.getGson();
        try {
            BannerData data = gson.fromJson(bundleJson, BannerData.class);
            List<BannerData.BannerBean> banners = gson.fromJson(bannerJson,
                    new TypeToken<List<BannerData.BannerBean>>() {}.getType());
            data.setBanner(banners);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The pictures named in the object's "Pictures" uuid list, in that order; unknown uuids are
     * skipped.
     */
    private static List<ItemInfo> findPictures(JsonObject object, Map<String, ItemInfo> byUuid) {
        List<ItemInfo> list = new ArrayList<>();
        JsonArray uuids = object.getAsJsonArray("Pictures");
        if (uuids != null) {
            for (JsonElement uuid : uuids) {
                ItemInfo info = byUuid.get(uuid.getAsString());
                if (info != null) {
                    list.add(info);
                }
            }
        }
        return list;
    }
}
