/*
 * Keeps two usage counters in preferences through PrefsUtil: edit_bucket_count, which defaults to
 * 2, and edit_tip_count, which defaults to 3. It also offers a premium check and a helper that
 * groups path items by label. Each consume method reads the stored count, writes it back one lower
 * only when it is above zero, and reports whether a use was granted. consumeTip grants a use
 * without spending when getVip is true, while consumeBucket never consults isPremium.
 */
package com.evvelix.always.color.svgtask;

import android.content.Context;

import com.evvelix.always.color.AppConfig;
import com.evvelix.color.common.svg.PathItem;
import com.evvelix.color.common.util.PrefsUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditQuota {
    private Context context;

    public EditQuota(Context context) {
        this.context = context;
    }

    public boolean isPremium() {
        return AppConfig.getInstance().getRemoveAds() || AppConfig.getInstance().getVip();
    }

    public boolean consumeBucket() {
        // On a fresh install the key is absent, so the default 2 is read. The first call stores 1,
        // the second stores 0, and the third returns false without writing.
        int bucket = (int) PrefsUtil.get(context, "edit_bucket_count", 2);
        if (bucket > 0) {
            PrefsUtil.put(context, "edit_bucket_count", bucket - 1);
            return true;
        }
        return false;
    }

    public int getBucketCount() {
        return (int) PrefsUtil.get(context, "edit_bucket_count", 2);
    }

    public int getTipCount() {
        return (int) PrefsUtil.get(context, "edit_tip_count", 3);
    }

    public void addBucketCount(int count) {
        // Uses the same default as the reads, so adding 5 with nothing stored gives 2 + 5 = 7.
        int bucket = (int) PrefsUtil.get(context, "edit_bucket_count", 2);
        PrefsUtil.put(context, "edit_bucket_count", bucket + count);
    }

    public void addTipCount(int count) {
        int tip = getTipCount();
        PrefsUtil.put(context, "edit_tip_count", tip + count);
    }

    public boolean consumeTip() {
        if (AppConfig.getInstance().getVip()) {
            return true;
        }

        int tip = getTipCount();
        if (tip > 0) {
            PrefsUtil.put(context, "edit_tip_count", tip - 1);
            return true;
        }
        return false;
    }

    /**
     * Items with the same label share one list in input order. The LinkedHashMap keeps the labels
     * in the order they are first seen, and an empty input gives an empty map.
     */
    public LinkedHashMap<String, CopyOnWriteArrayList<PathItem>> groupByCategory(ArrayList<PathItem> orignLabels) {
        LinkedHashMap<String, CopyOnWriteArrayList<PathItem>> labels = new LinkedHashMap<>();
        for (PathItem pathItem: orignLabels) {
            if (labels.get(pathItem.getLabel()) == null) {
                CopyOnWriteArrayList<PathItem> list = new CopyOnWriteArrayList<>();
                list.add(pathItem);
                labels.put(pathItem.getLabel(), list);
            } else {
                CopyOnWriteArrayList<PathItem> list = labels.get(pathItem.getLabel());
                list.add(pathItem);
            }
        }
        return labels;
    }
}
