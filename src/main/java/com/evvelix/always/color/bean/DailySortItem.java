package com.evvelix.always.color.bean;

/**
 * One row of the daily list: a date title, an ad, or a picture.
 */
public class DailySortItem {

    private long date;  //时间（如果是标题），广告（-1）

    private ItemInfo dailyItem; //如果是普通条目，则填充这个item

    public DailySortItem(ItemInfo dailyItem) {
        this.dailyItem = dailyItem;
    }

    public ItemInfo getDailyItem() {
        return dailyItem;
    }

    public long getDate() {
        return date;
    }

    /**
     * Ads are built with the long constructor and a date of -1.
     */
    public boolean isAd() {
        return date == -1L;
    }

    public boolean isTitle() {
        // An item built from ItemInfo keeps date 0, so it is neither an ad nor a title, unless
        // dailyItem is null.
        return dailyItem == null && date != -1;
    }

    public DailySortItem(long date) {
        this.date = date;
    }
}
