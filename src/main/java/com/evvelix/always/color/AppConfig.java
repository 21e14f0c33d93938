/*
 * Holds app-wide state in a lazily created singleton: purchase flags, the loaded picture
 * catalogue, daily items, native ads, unlock data and flags backed by preferences. init must run
 * first, since it stores the Context that most preference lookups use and builds the billing
 * client that checkVip, checkRemoveAds and isSkuPurchased query. Catalogue lookups go through
 * getPictureData, which loads from AppDataStore on first use. They then fall back to daily items
 * read from a JSON file and, when matching records, to themes. State sits in plain fields with no
 * locking, while checkNextDayAchievement reads and writes preferences on a background thread.
 */
package com.evvelix.always.color;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Pair;

import com.evvelix.always.color.ads.AdsManager;
import com.evvelix.always.color.bean.CategoryBean;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.bean.LocalizationBean;
import com.evvelix.always.color.bean.PictureData;
import com.evvelix.always.color.bean.ThemeBean;
import com.evvelix.always.color.bean.UnlockPicBean;
import com.evvelix.always.color.iap.billing.BillingHelper;
import com.evvelix.always.color.iap.billing.BillingService;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.AnalyticsEvents;
import com.evvelix.always.color.util.AppDataStore;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.always.color.util.GsonProvider;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.PrefsUtil;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import crypto.util.CryptoUtil;

public class AppConfig {


    /**
     * Static and shared by all callers; shouldSkipShow sets it to the last time it allowed a show.
     */
    public static long lastShowTime = 0;


    public static String priceText = "$0.99!";



    public static boolean isEffectOn = false;


    /*
     ** 单列管理
     */
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates the instance when getInstance first touches
         * InstanceHolder, and class initialization guarantees this happens once, even across
         * threads.
         */
        private static AppConfig instance = new AppConfig();
    }

    public static AppConfig getInstance() {
        return InstanceHolder.instance;
    }

    //成为VIP会员
    private boolean isVip = false;
    /**
     * Set by setRemoveAds or checkRemoveAds; once true, checkRemoveAds stops querying billing.
     */
    private boolean isRemoveAds = false;
    /**
     * Cache for getSubscriptionSku; an empty string means it is not resolved yet.
     */
    private String subscriptionSku = "";

    /**
     * Null until init runs, so the getters and setters backed by preferences must not be called
     * before it.
     */
    private Context context;


    private BillingService billingClient;
    /**
     * Only input to getKey's derivation: the dots are stripped and the first 16 characters are
     * used.
     */
    private String packageName = "com.android.example.color.game";
    /**
     * Decrypted result of getKey, computed on the first successful call and reused after that.
     */
    private String cachedKey;

    private PictureData pictureData;
    /**
     * Cache filled by setDailyItems, or lazily by loadDailyItems.
     */
    private List<ItemInfo> dailyItems;

    String picturePrefix = "";

    /**
     * Written as a side effect of loadLocale each time localize runs.
     */
    private Pair<String, String> locale;

    private boolean reviewPending = false;
    private boolean isPremiumPending = false;
    private UnlockPicBean unlockInfo = new UnlockPicBean();

    /**
     * Kept in memory only and unsynchronized; empty or null ids are never added or matched.
     */
    private HashSet<String> pendingUnlockIds = new HashSet<>();

    /**
     * Holds one loaded native ad for reuse; nothing here checks its age or clears it.
     */
    private UnifiedNativeAd nativeAd = null;

    private UnifiedNativeAd rewardNativeAd = null;

    /**
     * Must be called before the other instance methods: it stores the context and starts the
     * billing helper and the ad setup. Calling it again replaces billingClient with a fresh
     * helper.
     */
    void init(Context context) {
        this.context = context;
        billingClient = new BillingHelper(context);
        billingClient.init();

        AdsManager.init(context);
    }

    /**
     * 判断用户是否有权限使用完整版应用（完全使用应用）
     *
     * @return 是否完整版
     */
    public boolean isPurchased(String removeAdsId) {
        // A VIP subscription grants full access whatever SKU is passed.
        if (getVip()) {
            return true;
        }
        return isSkuPurchased(removeAdsId);
    }

    public boolean isSkuPurchased(String id) {
        // Until billing is ready, an unknown purchase state counts as not purchased.
        if (!billingClient.isReady()) {
            return false;
        }

        List<String> ids = new ArrayList<>();
        ids.add(id);
        return billingClient.isSubscribed(ids);
    }


    //判断 pictureData 是否已经加载
    public boolean hasPictureData() {
        return pictureData != null;
    }

    public boolean isEditFirstTime() {
        return (boolean) PrefsUtil.get(context, "edit_first_time", true);
    }

    public boolean isAppRated() {
        return (boolean) PrefsUtil.get(context, "is_app_rated", false);
    }

    public boolean getRemoveAds() {
        return isRemoveAds;
    }

    public boolean getPremiumPending() {
        return isPremiumPending;
    }

    public boolean containsPendingUnlock(String id) {
        return !TextUtils.isEmpty(id) && pendingUnlockIds.contains(id);
    }

    public boolean getVip() {
        return isVip;
    }

    public void removePendingUnlock(String id) {
        if (containsPendingUnlock(id)) {
            pendingUnlockIds.remove(id);
        }
    }


    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
    }

    public void setDailyItems(List<ItemInfo> items) {
        dailyItems = items;
    }

    public void recordFirstOpenTime() {
        long cur = System.currentTimeMillis();
        // A missing key reads as 0, so only the first call writes; later launches keep the
        // original time.
        long first = (long) PrefsUtil.get(context, "first_open_app", 0L);

        if (first <= 0) {
            PrefsUtil.put(context, "first_open_app", cur);
        }
    }


    public void setRewardNativeAd(UnifiedNativeAd ad) {
        rewardNativeAd = ad;
    }

    public void setPictureData(PictureData data) {
        pictureData = data;
    }

    public void setPicturePrefix(String prefix) {
        picturePrefix = prefix;
    }

    public void setReviewPending(boolean flag) {
        reviewPending = flag;
    }


    public void setAppRated(boolean flag) {
        PrefsUtil.put(context, "is_app_rated", flag);
    }

    public void setRemoveAds(boolean flag) {
        isRemoveAds = flag;

        LogUtil.debug("setRemoveAds: " + isRemoveAds);
    }

    public void setPremiumPending(boolean flag) {
        isPremiumPending = flag;
    }

    public void setUnlockCollections(String collection) {
        PrefsUtil.put(context, "unlock_collections", collection);
    }

    public void setUnlockInfo(String json) {
        PrefsUtil.put(context, "unlock_info", json);
    }

    public void setUnlockInfoBean(UnlockPicBean bean) {
        unlockInfo = bean;
    }

    public void setVip(boolean flag) {
        isVip = flag;
    }





    public boolean hasRemainingUnlocks() {
        return unlockInfo.remain > 0;
    }

    //检查次日打开成就
    public void checkNextDayAchievement() {
        // Runs off the calling thread because it reads and writes preferences and parses dates;
        // the outcome is only logged and sent to analytics.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isNextDayOpen = false;
                long first = AppConfig.this.getFirstOpenTime();
                if (first > 0) {
                    // Both days become yyyyMMdd dates; only a difference of exactly 1 day counts as
                    // a next-day open.
                    String current = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
                    String firstStr = DateFormat.format("yyyyMMdd", first).toString();

                    try {
                        // Both strings come from formatting in local time. Parsing them in UTC
                        // turns each into midnight of that calendar day with no daylight-saving
                        // shift, so dividing by DAY_IN_MILLIS gives whole days. For example, first
                        // day 10 and today 11 gives 1; today 12 gives 2, which does not count.
                        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
                        day.setTimeZone(TimeZone.getTimeZone("UTC"));
                        long diff = (day.parse(current).getTime() - day.parse(firstStr).getTime()) / DateUtils.DAY_IN_MILLIS;
                        if (diff == 1) {
                            isNextDayOpen = true;
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                if (isNextDayOpen) {
                    LogUtil.infoTagged("onAchievement", "isNextDayOpen ");
                    // The stored flag makes the registration event fire at most once while that
                    // preference stays set, even across several next-day launches.
                    if (!AppConfig.this.hasSentAchievement()) {
                        LogUtil.infoTagged("onAchievement", "onAchievement");
                        AppConfig.this.markAchievementSent();
                        AnalyticsEvents.logRegistration();
                    }
                }

                LogUtil.infoTagged("onAchievement", "Finish");
            }
        }).start();
    }

    public boolean getReviewPending() {
        return reviewPending;
    }


    /**
     * Allows a show only when the clock has moved past lastShowTime, and then records the current
     * time. Two calls in the same millisecond, or a call after the clock goes backwards, report
     * skip.
     */
    public boolean shouldSkipShow() {
        long curTime = System.currentTimeMillis();

        if (curTime - lastShowTime > 0) {
            LogUtil.debug("显示时间 cur: " + curTime + " last: " + lastShowTime + " skip: " + "不跳过");
            lastShowTime = curTime;
            return false;
        } else {
            LogUtil.debug("显示时间 cur: " + curTime + " last: " + lastShowTime + " skip: " + "跳过");
            return true;
        }
    }


    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public void addPendingUnlock(String id) {
        if (!TextUtils.isEmpty(id)) {
            pendingUnlockIds.add(id);
        }
    }

    public Context getContext() {
        return context;
    }

    public void checkRemoveAds() {
        // Once removal is known, the billing query is skipped; this method never resets the flag.
        if (isRemoveAds) {
            return;
        }

        if (billingClient != null) {
            List<String> ids = new ArrayList<>();
            ids.add("com.evvelix.always.color.removeads");
            // Overwrites the flag with the billing answer for the single remove-ads SKU.
            isRemoveAds = billingClient.isSubscribed(ids);
        }

        LogUtil.infoTagged("luck: ", "isRemoveAds : " + isRemoveAds);
    }

    public String getSubscriptionSku() {
        // A resolved SKU is cached for the life of the singleton.
        if (!TextUtils.isEmpty(subscriptionSku)) {
            return subscriptionSku;
        }

        // The SKU is fetched only for VIP users; otherwise the empty string is returned.
        if (getInstance().getVip()) {
            if (billingClient != null) {
                subscriptionSku = billingClient.getActiveSubscriptionSku();
            }
        }

        return subscriptionSku;
    }


    public List<ItemInfo> loadDailyItems() {
        // An empty cached list counts as none and triggers a reload from disk.
        if (dailyItems == null || dailyItems.size() == 0) {
            String path = AppFileUtils.getDailyDir(AppConfig.getInstance().getContext());
            // The file holds a JSON array of ItemInfo. When the file is missing, the cached value,
            // possibly null or empty, is returned unchanged.
            File f = new File(path + "daily_items");
            if (f.exists()) {
                String json = AppFileUtils.readFile(f.getAbsolutePath());
                Gson gson = GsonProvider.getGson();
                Type listType = new TypeToken<List<ItemInfo>>(){}.getType();
                dailyItems = gson.fromJson(json, listType);
            }
        }

        return dailyItems;
    }

    public boolean isVersionChanged(Context context) {
        // On a mismatch it stores the current version name, so it reports true once per change. On
        // a fresh install the stored default is "1.0", so an installed version named "1.0" reports
        // false.
        String version = (String) PrefsUtil.get(context, "version", "1.0");
        String curVersion = CommonUtils.getVersionName(context);
        if (!curVersion.equals(version)) {
            PrefsUtil.put(context, "version", CommonUtils.getVersionName(context));
            return true;
        }
        return false;
    }

    public long getFirstOpenTime() {
        return (long) PrefsUtil.get(context, "first_open_app", 0L);
    }


    public void checkVip() {
        // Once VIP is set it stays set until setVip(false), and billing is not consulted again.
        if (isVip) {
            return;
        }

        if (billingClient.isReady()) {
            List<String> ids = new ArrayList<>();
            // Any one of these subscription SKUs makes the user VIP.
            ids.add("com.evvelix.always.color.one.week.new");
            ids.add("com.evvelix.always.color.one.month.new");
            ids.add("com.evvelix.always.color.one.year.new");
            isVip = billingClient.isSubscribed(ids);
        } else {
            // A client that is not ready counts as no subscription.
            isVip = false;
        }

        LogUtil.infoTagged("luck", "isvip : " + isVip);
    }

    public BillingService getBillingClient() {
        return billingClient;
    }

    public ItemInfo findItem(String uuid) {
        // Forces the catalogue to load if it has not been set.
        List<CategoryBean> items = getPictureData().Category;
        if (items != null && items.size() > 0) {
            for (CategoryBean bean : items) {
                List<ItemInfo> list = bean.getSortList();
                if (list != null && list.size() > 0) {
                    for (ItemInfo info : list) {
                        // Catalogue uuids must match exactly, while the daily fallback below
                        // ignores case; a uuid found in both resolves to the catalogue item.
                        if (uuid.equals(info.Uuid)) {
                            return info;
                        }
                    }
                }
            }
        }

        List<ItemInfo> dailyItems = loadDailyItems();
        if (dailyItems != null) {
            for (ItemInfo info : dailyItems) {
                if (uuid.equalsIgnoreCase(info.Uuid)) {
                    return info;
                }
            }
        }

        // Null when neither the catalogue nor the daily items contain the uuid.
        return null;
    }





    public boolean isFeatureX() {
        return false;
    }

    public boolean isFeatureY() {
        return false;
    }

    public UnifiedNativeAd getRewardNativeAd() {
        return rewardNativeAd;
    }

    //排序

    public ArrayList<Pair<ItemInfo, RecordEntity>> sortAndMatch(List<RecordEntity> recordEntities) {
        // Sorts the caller's list in place, newest modified time first.
        Collections.sort(recordEntities, new Comparator<RecordEntity>() {
            @Override
            public int compare(RecordEntity first, RecordEntity second) {
                Long a = first.getModifiedTime(), b = second.getModifiedTime();
                int ret = b.compareTo(a);
                if (ret == 0) {
                    ret = a.compareTo(b);
                }
                return ret;
            }
        });

        // Shared by every record in the loop, so a picture already matched by an earlier, newer
        // record is skipped for older ones.
        ArrayList<String> uuids = new ArrayList<>();
        ArrayList<Pair<ItemInfo, RecordEntity>> list = new ArrayList<>();
        for (int i = 0; i < recordEntities.size(); i++) {
            RecordEntity recordEntity = recordEntities.get(i);
            addMatchingItem(recordEntity, uuids, list);
        }

        return list;
    }

    /**
     * Looks up the record's uuid in three places in order: catalogue categories, then daily items,
     * then themes. It stops at the first source that adds a pair, and a record whose uuid matches
     * nothing is left out of outList.
     */
    private void addMatchingItem(RecordEntity recordEntity, ArrayList<String> uuids, ArrayList<Pair<ItemInfo, RecordEntity>> outList) {
        boolean found = false;
        String uuid = recordEntity.getUuid();


        List<CategoryBean> categoryBeans = getPictureData().Category;
        if (categoryBeans != null && categoryBeans.size() > 0) {
            for (CategoryBean item : categoryBeans) {
                List<ItemInfo> items = item.getSortList();
                if (items == null || items.size() == 0) {
                    continue;
                }

                for (ItemInfo info : items) {
                    if (uuid.equals(info.Uuid)) {
                        if (!uuids.contains(info.Uuid)) {
                            outList.add(new Pair<>(info, recordEntity));
                            uuids.add(uuid);
                            found = true;
                            // Ends only the inner loop; the remaining categories are still
                            // scanned, but the uuids check stops a second pair for the same
                            // picture.
                            break;
                        }
                    }
                }
            }
        }

        if (!found) {
            List<ItemInfo> dailyItems = loadDailyItems();
            if (dailyItems != null) {
                for (ItemInfo info : dailyItems) {
                    if (uuid.equalsIgnoreCase(info.Uuid)) {
                        if (!uuids.contains(info.Uuid)) {
                            outList.add(new Pair<>(info, recordEntity));
                            uuids.add(uuid);
                            found = true;
                            break;
                        }
                    }
                }
            }
        }

        // Reads the pictureData field directly; getPictureData above has already tried to load it.
        if (!found && pictureData != null && pictureData.Theme != null && pictureData.Theme.size() > 0) {
            for (ThemeBean item : pictureData.Theme) {
                if (item == null) {
                    continue;
                }
                if (item.getList() == null || item.getList().size() == 0) {
                    continue;
                }
                for (ItemInfo info : item.getList()) {
                    if (uuid.equalsIgnoreCase(info.Uuid)) {
                        if (!uuids.contains(info.Uuid)) {
                            outList.add(new Pair<>(info, recordEntity));
                            uuids.add(uuid);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the encoded resource on every call but decrypts only while cachedKey is empty.
     */
    public String getKey() {
        String text = this.context.getResources().getString(R.string.key_text);
        if (TextUtils.isEmpty(cachedKey)) {
            byte[] bytes = Base64.decode(text, Base64.NO_WRAP);

            // With the dots removed, the package name is longer than 16 characters, so substring
            // cannot throw. The same 16-character string is passed to decrypt both doubled and
            // alone.
            String str = packageName.replace(".", "").trim();
            str = str.substring(0, 16);

            // The decrypted bytes become text using the platform default charset.
            cachedKey = new String(CryptoUtil.decrypt(str + str, str, bytes));
        }
        return cachedKey;
    }

    public PictureData getPictureData() {
        // Lazy load; a null result from AppDataStore leaves the field null, so the next call tries
        // again.
        if (pictureData == null) {
            pictureData = AppDataStore.getInstance().loadMainItems();
        }

        return pictureData;
    }

    public String getPicturePrefix() {
        return picturePrefix;
    }

    public String getCachedSubscriptionSku() {
        return subscriptionSku;
    }

    public long getLatestTimestamp() {
        if (pictureData == null) {
            return 0L;
        }

        try {
            // Treats the first item of the first category as the newest. Any missing list, empty
            // list or null along the way is caught and yields 0.
            return pictureData.Category.get(0).getSortList().get(0).Timestamp;
        } catch (Exception e) {
           e.printStackTrace();
        }

        return 0L;
    }

    public String localize(LocalizationBean map, String defValue) {
        // Reads the system locale again on every call, so a language change takes effect without a
        // restart.
        Pair<String, String> locale = loadLocale();
        if (map == null || locale == null) {
            return defValue;
        }

        String text = defValue;

        String language = locale.first.toLowerCase();
        switch (language) {
            case "zh":
                // Chinese with country CN uses Simplified text; every other region, including
                // none, uses Traditional.
                if ("CN".equalsIgnoreCase(locale.second)) {
                    text = map.zhHans;
                } else {
                    text = map.zhHant;
                }
                break;
            case "pt":
                text = map.pt;
                break;
            case "it":
                text = map.it;
                break;
            case "ko":
                text = map.ko;
                break;
            case "ja":
                text = map.ja;
                break;
            case "fr":
                text = map.fr;
                break;
            case "ru":
                text = map.ru;
                break;
            case "de":
                text = map.de;
                break;
            case "es":
                text = map.es;
                break;
            case "en":
                text = map.en;
                break;
            // Languages without a field of their own fall back to English.
            default:
                text = map.en;
                break;
        }

        // Also covers a language whose translation is missing: ko with an empty ko field returns
        // en. If en is empty too, the result is empty rather than defValue.
        if (TextUtils.isEmpty(text)) {
            text = map.en;
        }

        return text;
    }


    public String getUnlockCollections() {
        return (String) PrefsUtil.get(context, "unlock_collections", "");
    }

    public int getRemainingUnlocks() {
        return unlockInfo.remain;
    }

    public String getUnlockInfoJson() {
        return (String) PrefsUtil.get(context, "unlock_info", "");
    }

    public UnlockPicBean getUnlockInfoBean() {
        return unlockInfo;
    }


    public String getUserId() {
        // Prefers the device Android ID. If that is empty, a random UUID is generated once and
        // kept in preferences, so later calls return the same id.
        String id = CommonUtils.getAndroidId(context);
        if (TextUtils.isEmpty(id)) {
            id = (String) PrefsUtil.get(context, "user_id", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PrefsUtil.put(context, "user_id", id);
            }
        }
        LogUtil.debug("user id(uuid): " + id);
        // The returned id always carries a "00" prefix, so anything comparing it with the raw id
        // must add the prefix.
        return "00" + id;
    }


    private Pair<String, String> loadLocale() {
        Locale lang;
        // LocaleList exists from API 24; its first entry is the user's most preferred locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {        //sdk 24
            LocaleList list = LocaleList.getDefault();
            lang = list.get(0);
        } else {
            lang = Locale.getDefault();
        }
        String language = lang.getLanguage();
        String country = lang.getCountry();
        locale = new Pair<>(language, country);
        return locale;
    }


    /**
     * Stored flag that limits checkNextDayAchievement's registration event to one send.
     */
    private boolean hasSentAchievement() {
        return  (boolean)PrefsUtil.get(context, "has_send_achievement", false);
    }

    private void markAchievementSent() {
        PrefsUtil.put(context, "has_send_achievement", true);
    }



}
