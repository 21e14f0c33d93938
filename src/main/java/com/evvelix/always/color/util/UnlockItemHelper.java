/*
 * Decides what happens when a coloring item is tapped: an interstitial or rewarded ad, an unlock
 * popup, the free-unlock quota, the subscription page, or a share dialog for finished art. Every
 * path that opens the editor launches SvgActivity with the static currentItem. Rewarded ads go
 * through one AdEventListener. Its onRewarded and onAdClosed pair up through the videoRewarded and
 * videoClosed flags, and the static rewardType chosen when the ad is shown picks the action that
 * runs once both events are seen. Finished art is drawn into previewBitmap from decrypted local
 * files, with or without a corner icon, and shown in AdPreviewDialog. The dialog's buttons share
 * or save that bitmap, or download the GIF over OkHttp into the public Pictures folder, and
 * saveSucceeded blocks a repeat save until the dialog is dismissed.
 */
package com.evvelix.always.color.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.androidx.StorageCompat;
import com.evvelix.always.color.R;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.SubActivity;
import com.evvelix.always.color.SvgActivity;
import com.evvelix.always.color.ads.AdEventListener;
import com.evvelix.always.color.ads.manager.InterstitialAdManager;
import com.evvelix.always.color.ads.manager.RewardedAdManager;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.bean.UnlockPicBean;
import com.evvelix.always.color.iap.billing.BillingService;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.svgtask.SvgDownloadManager;
import com.evvelix.always.color.view.dialog.AdPreviewDialog;
import com.evvelix.always.color.view.dialog.UnlockPopup;
import com.evvelix.color.common.share.FileUriUtils;
import com.evvelix.color.common.share.builder.ShareIntentBuilder;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.Md5Util;
import com.evvelix.color.common.util.ToastUtil;
import com.github.mivetra.LogLevel;
import com.google.gson.Gson;
import com.yanzhenjie.permission.AndPermission;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击作品后的处理流程：
 * - 解锁弹窗与订阅
 * - 激励视频 / 插屏广告
 * - 分享与保存预览图
 */
public class UnlockItemHelper {

    /**
     * Tag for this helper's download logs, and the "class" value sent in the decode-failure event
     * report.
     */
    private String logTag = "FunItemClickHelper";

    /** 预览弹窗的回调 */
    public interface UnlockDialogListener {
        /**
         * Called when the preview popup reports its share action (onShare), whatever hasBonus is.
         */
        void onWatchAd();

        /**
         * Called when the preview popup reports its buy action (onBuy).
         */
        void onDismissed();
    }

    /**
     * Host activity. It starts the editor, the subscription page and the share chooser, supplies
     * resources, strings and screen width, and is the context for ads, permission requests and
     * media scans.
     */
    private Activity activity;

    /**
     * Billing client taken from AppConfig at construction; launchStore does nothing while it is
     * null.
     */
    private BillingService storeLauncher;
    /**
     * Set only when the user was neither VIP nor ad-free at construction. A null value makes
     * showInterstitialThenOpen open the editor without any ad.
     */
    private InterstitialAdManager interstitialAd;

    /**
     * Passed to every rewarded show() in this helper, so the action taken depends on rewardType
     * and the two flags, not on which popup or dialog started the ad.
     */
    private AdEventListener rewardListener;
    /**
     * Null for a user who was VIP at construction, until initRewardAds runs; callers check it or
     * its isReady() before offering an ad.
     */
    private RewardedAdManager rewardedAd;

    /**
     * Static, so all helper instances share it, as they share currentItem. The listener resets it
     * to 0 after an action, and 0 or any other unlisted value runs nothing.
     */
    private static int rewardType; // 激励视频的用途：1 解锁弹窗，2 分享弹窗，3 预览弹窗
    /**
     * True after onAdClosed arrived while no reward had been seen yet for the current ad.
     */
    private boolean videoRewarded = false;
    /**
     * True after onRewarded arrived before the ad closed.
     */
    private boolean videoClosed = false;

    /**
     * Static item read by the editor launch, the SVG download and the reward actions at the moment
     * they run. The latest click or dialog on any helper instance therefore decides which item
     * opens.
     */
    private static ItemInfo currentItem;
    /**
     * Local record for currentItem. Case 2 of the reward listener re-renders from it, and a null
     * record skips that render.
     */
    private RecordEntity pictureSettings;

    /**
     * Latest share dialog. The share and save paths dismiss it, and the VIP watch-ad path swaps
     * its bitmap.
     */
    private AdPreviewDialog shareDialog;

    /**
     * Bitmap shown in the share dialog and handed to share or save. Those paths recycle it and set
     * it to null, so a second press in the same dialog finds nothing to write.
     */
    private Bitmap previewBitmap;
    /**
     * This is set once the preview or GIF is saved. savePreviewToGallery refuses a second save
     * until a dialog dismiss clears it.
     */
    private boolean saveSucceeded = false;

    /**
     * Set from the item when a share dialog opens. Together with a non-empty shareUrl, it sends
     * share and save to the GIF download instead of the bitmap.
     */
    private boolean isGif = false;
    /**
     * Complete-preview URL built when a share dialog opens; only the GIF paths download it.
     */
    private String shareUrl = "";



    /**
     * 构造函数
     * @param activity 宿主Activity（用于启动页面，弹Toast等）
     */
    public UnlockItemHelper(Activity activity) {
        this.activity = activity;

        // Kept for launchStore, which checks it for null before starting a purchase.
        storeLauncher = AppConfig.getInstance().getBillingClient();

        // VIP and ad-free users get no interstitial manager. A null manager is the signal later
        // that interstitials are skipped.
        if (!AppConfig.getInstance().getVip() && !AppConfig.getInstance().getRemoveAds()) {
            //设置插屏广告
            interstitialAd = InterstitialAdManager.getInstance(activity);
        }

        if (!AppConfig.getInstance().getVip()) {
            // Rewarded ads are set up for any non-VIP user, ad-free included, so their share
            // dialogs can still offer the watch-ad action.
            rewardedAd = RewardedAdManager.getInstance(activity);

            // Rewarded-ad events can arrive in either order, and the reward action runs only on
            // whichever comes second. onRewarded sets videoClosed when it arrives first, and
            // onAdClosed sets videoRewarded when it arrives first, so a true flag means the other
            // event has already been seen. Callers clear both flags before every show(); otherwise
            // a flag left over from an earlier ad would fire the action on the first event of the
            // next one.
            rewardListener = new AdEventListener() {
                @Override
                public void onRewarded() {
                    Log.d("luck", "mVideoRewarded :" + videoRewarded);
                    Log.d("luck", "(itemInfo != null) :" + (currentItem != null));
                    Log.d("luck", "mRewardVideoType : " + rewardType);
                    // This is true here only when onAdClosed came first. The reward is now
                    // confirmed, so the action for rewardType runs.
                    if (videoRewarded) {
                        // Types 1 and 3 both unlock and open the editor for currentItem. Type 2
                        // re-renders the finished art without the corner icon and shows it in a
                        // new dialog.
                        switch (rewardType) {
                            case 1:
                                if (currentItem != null) {
                                    unlockAndOpen();
                                }
                                break;
                            // A fresh render replaces previewBitmap only when both the item and
                            // the record are set. Otherwise previewBitmap keeps its earlier value,
                            // and the dialog opens only if that value is non-null.
                            case 2:
                                if (currentItem != null) {
                                    if (pictureSettings != null) {
                                        previewBitmap = renderPreviewBitmap(currentItem, pictureSettings);
                                    }
                                }
                                if (previewBitmap != null) {
                                    // This dialog passes true as the third argument, and false
                                    // with an empty string where the first share dialog passes the
                                    // item's GIF flag and URL.
                                    shareDialog = new AdPreviewDialog(activity, previewBitmap, true,
                                            false, "", rewardedAd == null? false: rewardedAd.isReady(),
                                            new AdPreviewDialog.PreviewCallback() {
                                                @Override
                                                public void onSaveClick() {
                                                    sharePreview();
                                                }
                                                @Override
                                                public void onShareClick() {
                                                    savePreviewToGallery();
                                                }
                                                @Override
                                                public void onWatchAdClick() {
                                                    // 再看广告按钮点击事件
                                                }
                                                @Override
                                                public void onDismiss() {
                                                    // Dismissing the dialog re-enables saving for the
                                                    // next dialog.
                                                    saveSucceeded = false;
                                                }
                                            });
                                    shareDialog.show();
                                }
                                break;
                            case 3:
                                if (currentItem != null) {
                                    unlockAndOpen();
                                }
                                break;
                            default:
                                break;
                        }
                        // With rewardType back to 0 and the flag cleared, a stray repeat event
                        // only sets the other flag and runs nothing.
                        rewardType = 0;
                        videoRewarded = false;
                    } else {
                        // The reward came first. Wait for onAdClosed, so the editor or dialog opens
                        // only after the ad has closed.
                        videoClosed = true;
                    }
                }
                @Override
                public void onAdClosed() {
                    Log.d("luck", "(itemInfo != null) 00000 :" + (currentItem != null));
                    Log.d("luck", "mVideoClosed :" + videoClosed);
                    // True only when onRewarded already arrived for this ad, so this close
                    // completes the pair.
                    if (videoClosed) {
                        switch (rewardType) {
                            case 1:
                                if (currentItem != null) {
                                    unlockAndOpen();
                                }
                                break;
                            case 2:
                                if (currentItem != null) {
                                    if (pictureSettings != null) {
                                        previewBitmap = renderPreviewBitmap(currentItem, pictureSettings);
                                    }
                                }
                                if (previewBitmap != null) {
                                    shareDialog = new AdPreviewDialog(activity, previewBitmap, true,
                                            false, "", rewardedAd == null? false: rewardedAd.isReady(),
                                            new AdPreviewDialog.PreviewCallback() {
                                                @Override
                                                public void onSaveClick() {
                                                    sharePreview();
                                                }
                                                @Override
                                                public void onShareClick() {
                                                    savePreviewToGallery();
                                                }
                                                @Override
                                                public void onWatchAdClick() {
                                                    // 再看广告按钮点击事件
                                                }
                                                @Override
                                                public void onDismiss() {
                                                    saveSucceeded = false;
                                                }
                                            });
                                    shareDialog.show();
                                }
                                break;
                            case 3:
                                if (currentItem != null) {
                                    unlockAndOpen();
                                }
                                break;

                            default:
                                break;
                        }
                        // Reset as in onRewarded, so the next ad starts from a cleared type and
                        // flag.
                        rewardType = 0;
                        videoClosed = false;
                    } else {
                        // The ad closed before any reward. Record it so that a late onRewarded
                        // still grants the action. If no reward ever comes, this flag stays true
                        // until the next show() or share dialog clears it.
                        videoRewarded = true;
                    }
                }
            };
        }
    }

    /**
     * 显示作品预览弹窗
     */
    public UnlockPopup showPreviewDialog(ItemInfo item, boolean withPurchase, boolean withExtra,
                                               UnlockDialogListener listener) {

        // Stored before the popup shows, so a type-3 reward opens this item.
        currentItem = item;

        // Cover preview image used by the popup.
        String previewUrl = ResourceApi.buildUrl(item.Art_cover_preview_l);

        // 决定是否展示“看广告解锁”通道
        boolean canShowWatchAd = (rewardedAd != null && rewardedAd.isReady());

        // 创建弹窗
        UnlockPopup popup = new UnlockPopup(activity, false);

        // 设置回调
        popup.setCallback(new UnlockPopup.PopupCallback() {
            @Override
            public void onWatchAd(boolean enable) {
                // When enable is true, the rewarded ad starts and the popup closes. When it is
                // false, the user goes to the subscription page instead.
                if (enable) {
                    videoClosed = false;
                    videoRewarded = false;
                    rewardedAd.show(activity, rewardListener);
                    LogUtil.infoTagged("luck", "mRewardVideoType 0000  :  " + rewardType);
                    // Set right after show() returns; it is read only when the second of the two
                    // ad events arrives.
                    rewardType = 3;
                    LogUtil.infoTagged("luck", "mRewardVideoType 1111  :  " + rewardType);
                    // Only the popup closes here; the editor opens later from the reward listener.
                    popup.dismiss();
                } else {
                    subscription();
                }
            }
            @Override
            public void onBuy() {
                if (listener != null) {
                    // The buy action is handed to the caller's onDismissed; the helper does
                    // nothing more with it.
                    listener.onDismissed();
                }
            }
            @Override
            public void onShare(boolean hasBonus) {
                if (listener != null) {
                    // The share action is handed to the caller's onWatchAd; hasBonus is not used.
                    listener.onWatchAd();
                }
            }
            @Override
            public void onClose() {
            }
        });

        // 展示弹窗
        popup.showPurchase(previewUrl, canShowWatchAd, withPurchase, withExtra);
        // Returned so the caller can keep a handle on the popup it has just shown.
        return popup;
    }

    /**
     * 打开订阅页
     */
    private void subscription(){
        // Opens the subscription screen over the host activity; nothing is unlocked here.
        Intent intent = new Intent(activity, SubActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 显示看激励视频解锁的弹窗
     *
     * @param previewUrl 预览图地址
     */
    private void showVideoUnlockDialog(String previewUrl) {
        // Without a rewarded manager, no popup shows and the click has no effect.
        if (rewardedAd == null) {
            return;
        }
        // The watch-ad option reflects readiness only at the moment the popup opens.
        boolean canShowWatchAd = rewardedAd.isReady();
        UnlockPopup popup = new UnlockPopup(activity);
        popup.setCallback(new UnlockPopup.PopupCallback() {
            @Override
            public void onWatchAd(boolean enable) {
                if (enable) {
                    videoClosed = false;
                    videoRewarded = false;
                    rewardedAd.show(activity, rewardListener);
                    LogUtil.infoTagged("luck", "mRewardVideoType 0000  :  " + rewardType);
                    // Type 1 makes the second ad event unlock and open currentItem.
                    rewardType = 1;
                    LogUtil.infoTagged("luck", "mRewardVideoType 1111  :  " + rewardType);
                    // The SVG download starts at once, so it runs while the ad plays.
                    SvgDownloadManager.getInstance().startTask(currentItem);
                } else {
                    subscription();
                }
            }
            @Override
            public void onBuy() {
                // Buy starts a store subscription purchase for a fixed subscription id through
                // launchStore.
                launchStore("com.evvelix.always.color.one.year.new");
            }
            @Override
            public void onShare(boolean hasBonus) {
            }
            @Override
            public void onClose() {
            }
        });
        // Prompt form of the popup, given the preview URL and the ad readiness read above.
        popup.showPrompt(previewUrl, canShowWatchAd);
    }



    /**
     * 点击作品时调用。
     * 根据当前状态显示分享弹窗、解锁弹窗或直接进图。
     *
     * @param item           被点击的元素
     * @param pictureSettings 该元素的本地缓存记录
     */
    public void onItemClicked(ItemInfo item, RecordEntity pictureSettings) {
        // Both are stored first, because every later path, including ad callbacks that fire after
        // this method returns, reads the fields instead of the arguments.
        currentItem = item;
        this.pictureSettings = pictureSettings;

        // "iap" items spend free quota and then go to subscription, and "ad" items use ads. Any
        // other value, null included, ends in the last branch, since equalsIgnoreCase(null) is
        // false.
        String unlockType = item.Unlock_type_android;

        // A finished record comes first, whatever the unlock type or VIP state.
        if (pictureSettings != null && pictureSettings.isComplete()) {
            // 已完成：展示分享弹窗
            showShareDialog(item, pictureSettings);
        } else if (pictureSettings != null && pictureSettings.getItemCount() > 0) {
            // 进行中：插屏后进图
            showInterstitialThenOpen();
        } else {
            // Reached only with no record, or a record whose item count is 0 or less. VIP users
            // open at once.
            if (AppConfig.getInstance().getVip()) {
                // 会员：直接进图
                unlockAndOpen();
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                // An item whose UUID is already in the pending-unlock set opens without spending
                // quota.
                if (AppConfig.getInstance().containsPendingUnlock(item.Uuid)) {
                    unlockAndOpen();
                } else if (AppConfig.getInstance().hasRemainingUnlocks() &&
                        !AppConfig.getInstance().containsPendingUnlock(item.Uuid)) {
                    // 还有免费额度：消耗一次额度、记录 UUID、进图
                    UnlockPicBean unlockInfo = AppConfig.getInstance().getUnlockInfoBean();
                    // One free unlock is spent, for example remain 3 becomes 2. The UUID joins the
                    // bean's list when it has one, and AppConfig's pending set, so the next click
                    // takes the branch above.
                    unlockInfo.remain--;
                    if(unlockInfo.uuids != null) {
                        unlockInfo.uuids.add(item.Uuid);
                    }
                    AppConfig.getInstance().addPendingUnlock(item.Uuid);
                    // The whole bean is written back as JSON, so the lower count and the UUID list
                    // persist.
                    String unlockInfoJson = new Gson().toJson(unlockInfo);
                    AppConfig.getInstance().setUnlockInfo(unlockInfoJson);
                    unlockAndOpen();
                } else {
                    // 额度已用完：打开订阅页
                    subscription();
                }
            } else if ("ad".equalsIgnoreCase(unlockType)) {
                // Ad-free users open ad items directly.
                if (AppConfig.getInstance().getRemoveAds()) {
                    unlockAndOpen();
                } else if (AppConfig.getInstance().containsPendingUnlock(item.Uuid)) {
                    // An ad item already unlocked costs only an interstitial.
                    showInterstitialThenOpen();
                } else {
                    // With no ready rewarded ad and SvgActivity.sLaunched false, an interstitial
                    // is used. When sLaunched is true, the video popup shows even without a ready
                    // ad and offers no watch-ad option. A null manager then shows nothing at all.
                    if ((rewardedAd == null || !rewardedAd.isReady())
                            && !SvgActivity.sLaunched) {
                        showInterstitialThenOpen();
                    } else {
                        // The record's image path is used as the preview URL when a record
                        // exists. Otherwise the cover preview URL is used.
                        showVideoUnlockDialog(
                                pictureSettings == null ?
                                ResourceApi.buildUrl(item.Art_cover_preview_l) : pictureSettings.getImgPath());
                    }
                }
            } else {
                // Items of any other unlock type open directly for ad-free users, and after an
                // interstitial otherwise.
                if (AppConfig.getInstance().getRemoveAds()) {
                    unlockAndOpen();
                } else {
                    showInterstitialThenOpen();
                }
            }
        }
    }

    /**
     * Variant of onItemClicked that takes the caller's item count. A count of 1 or less goes
     * straight to the interstitial path, before the VIP check. "iap" items always open the
     * subscription page, with no quota or pending-unlock check. The remaining branches match
     * onItemClicked.
     */
    public void onItemClickedWithCount(ItemInfo item, RecordEntity pictureSettings, int itemCount) {
        currentItem = item;
        this.pictureSettings = pictureSettings;

        String unlockType = item.Unlock_type_android;

        if (pictureSettings != null && pictureSettings.isComplete()) {
            showShareDialog(item, pictureSettings);
        } else if (pictureSettings != null && pictureSettings.getItemCount() > 0) {
            showInterstitialThenOpen();
        } else if (itemCount <= 1) {
            // showInterstitialThenOpen opens at once for VIP or ad-free users, so they see no ad
            // here.
            showInterstitialThenOpen();
        } else {
            if (AppConfig.getInstance().getVip()) {
                // 会员：直接进图
                unlockAndOpen();
            } else if ("iap".equalsIgnoreCase(unlockType)) {
                // No free quota is spent on this path, even if some remains.
                subscription();
            } else if ("ad".equalsIgnoreCase(unlockType)) {
                if (AppConfig.getInstance().getRemoveAds()) {
                    unlockAndOpen();
                } else if (AppConfig.getInstance().containsPendingUnlock(item.Uuid)) {
                    showInterstitialThenOpen();
                } else {
                    if ((rewardedAd == null || !rewardedAd.isReady())
                            && !SvgActivity.sLaunched) {
                        showInterstitialThenOpen();
                    } else {
                        showVideoUnlockDialog(
                                pictureSettings == null ?
                                ResourceApi.buildUrl(item.Art_cover_preview_l) : pictureSettings.getImgPath());
                    }
                }
            } else {
                if (AppConfig.getInstance().getRemoveAds()) {
                    unlockAndOpen();
                } else {
                    showInterstitialThenOpen();
                }
            }
        }
    }

    /**
     * 回收预览 Bitmap。
     */
    public void clearPreviewBitmap() {
        // Recycles the shared preview and sets it to null; a second call finds null and does
        // nothing. A recycled bitmap cannot be drawn, so no open dialog should still be showing
        // it.
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    /**
     * Builds the rewarded manager and a new listener with the same paired onRewarded/onAdClosed
     * logic as the constructor, with no VIP check, and replaces any earlier listener. Later shows
     * use the new listener because each one passes the rewardListener field. Does nothing when
     * activity is null.
     */
    public void initRewardAds() {
        if (activity != null) {
            activity.getString(R.string.reward_sub_ad_unit_id);
            rewardedAd = RewardedAdManager.getInstance(activity);

            rewardListener = new AdEventListener() {
                @Override
                public void onRewarded() {
                    Log.d("luck", "mVideoRewarded :" + videoRewarded);
                    Log.d("luck", "(itemInfo != null) :" + (currentItem != null));
                    Log.d("luck", "mRewardVideoType : " + rewardType);
                    // Same pairing rule as the constructor's listener: act only when onAdClosed
                    // already set this flag.
                    if (videoRewarded) {
                        switch (rewardType) {
                            case 1:
                                if (currentItem != null) {
                                    unlockAndOpen();
                                }
                                break;
                            case 2:
                                if (currentItem != null) {
                                    if (pictureSettings != null) {
                                        previewBitmap = renderPreviewBitmap(currentItem, pictureSettings);
                                    }
                                }
                                if (previewBitmap != null) {
                                    shareDialog = new AdPreviewDialog(activity, previewBitmap, true,
                                            false, "", rewardedAd == null? false: rewardedAd.isReady(),
                                            new AdPreviewDialog.PreviewCallback() {
                                                @Override
                                                public void onSaveClick() {
                                                    sharePreview();
                                                }
                                                @Override
                                                public void onShareClick() {
                                                    savePreviewToGallery();
                                                }
                                                @Override
                                                public void onWatchAdClick() {
                                                    // 再看广告按钮点击事件
                                                }
                                                @Override
                                                public void onDismiss() {
                                                    saveSucceeded = false;
                                                }
                                            });
                                    shareDialog.show();
                                }
                                break;
                            case 3:
                                if (currentItem != null) {
                                    unlockAndOpen();
                                }
                                break;
                            default:
                                break;
                        }
                        // Cleared after the action, as in the constructor's listener.
                        rewardType = 0;
                        videoRewarded = false;
                    } else {
                        videoClosed = true;
                    }
                }
                @Override
                public void onAdClosed() {
                    Log.d("luck", "(itemInfo != null) 00000 :" + (currentItem != null));
                    Log.d("luck", "mVideoClosed :" + videoClosed);
                    if (videoClosed) {
                        switch (rewardType) {
                            case 1:
                                if (currentItem != null) {
                                    unlockAndOpen();
                                }
                                break;
                            case 2:
                                if (currentItem != null) {
                                    if (pictureSettings != null) {
                                        previewBitmap = renderPreviewBitmap(currentItem, pictureSettings);
                                    }
                                }
                                if (previewBitmap != null) {
                                    shareDialog = new AdPreviewDialog(activity, previewBitmap, true,
                                            false, "", rewardedAd == null? false: rewardedAd.isReady(),
                                            new AdPreviewDialog.PreviewCallback() {
                                                @Override
                                                public void onSaveClick() {
                                                    sharePreview();
                                                }
                                                @Override
                                                public void onShareClick() {
                                                    savePreviewToGallery();
                                                }
                                                @Override
                                                public void onWatchAdClick() {
                                                    // 再看广告按钮点击事件
                                                }
                                                @Override
                                                public void onDismiss() {
                                                    saveSucceeded = false;
                                                }
                                            });
                                    shareDialog.show();
                                }
                                break;
                            case 3:
                                if (currentItem != null) {
                                    unlockAndOpen();
                                }
                                break;

                            default:
                                break;
                        }
                        rewardType = 0;
                        videoClosed = false;
                    } else {
                        videoRewarded = true;
                    }
                }
            };
        }
    }

    /**
     * 显示已完成分享弹窗
     *
     * @param item            被点击的元素
     * @param pictureSettings 该元素的本地缓存记录
     */
    public void showCompleteShareDialog(ItemInfo item, RecordEntity pictureSettings){
        // The GIF flag and URL are stored because sharePreview and savePreviewToGallery read these
        // fields, not the dialog.
        isGif = item.isGif();
        shareUrl = ResourceApi.buildUrl(item.Art_complete_preview_l);

        // Stored so that a type-2 reward re-renders this item from this record.
        currentItem = item;
        this.pictureSettings = pictureSettings;

        // The share render carries the corner icon. A null result, from a missing or unreadable
        // art file, means no dialog opens.
        previewBitmap = renderShareBitmap(item, pictureSettings);

        if(previewBitmap != null){
            // An earlier ad that closed without a reward is over by now; its flag must not block
            // this dialog's ad.
            videoRewarded = false;
            // Gets false as the third argument, plus the item's GIF flag and URL. The watch-ad
            // option is offered only when a rewarded ad is ready at this moment.
            shareDialog = new AdPreviewDialog(activity, previewBitmap, false,
                    isGif, shareUrl, rewardedAd == null? false: rewardedAd.isReady(),
                    new AdPreviewDialog.PreviewCallback() {
                        @Override
                        public void onSaveClick() {
                            sharePreview();
                        }
                        @Override
                        public void onShareClick() {
                            savePreviewToGallery();
                        }
                        @Override
                        public void onWatchAdClick() {
                            // 再看广告按钮点击事件
                            if (AppConfig.getInstance().getVip()) {
                                // 会员：直接换成不带图标的位图
                                if (item != null) {
                                    // VIP users get the plain render swapped into the open dialog
                                    // in place, with no ad.
                                    previewBitmap = renderPreviewBitmap(item, pictureSettings);
                                }
                                if (shareDialog != null) {
                                    shareDialog.updateBitmap(previewBitmap);
                                }
                                videoRewarded = false;
                            } else if (rewardedAd != null && !videoRewarded) {
                                // 存在激励广告：走看广告解锁分享
                                if (shareDialog != null) {
                                    // Non-VIP users: the dialog closes, and the type-2 reward
                                    // later opens a new dialog with the plain render. A true
                                    // videoRewarded skips this branch, so the click then does
                                    // nothing.
                                    shareDialog.dismiss();
                                }
                                videoClosed = false;
                                videoRewarded = false;
                                rewardedAd.show(activity, rewardListener);
                                // Type 2 makes the second ad event render without the icon and
                                // open a new share dialog.
                                rewardType = 2;
                            }
                        }
                        @Override
                        public void onDismiss() {
                            saveSucceeded = false;
                        }
                    });
            shareDialog.show();
        }
    }

    /**
     * 显示插屏广告，广告关闭后跳入绘画页。
     * 如果没有插屏广告或用户是VIP，直接跳转绘画页。
     */
    private void showInterstitialThenOpen() {
        // With no manager, a VIP user or an ad-free user, the editor opens now; unlockAndOpen also
        // starts the download.
        if (interstitialAd == null || AppConfig.getInstance().getVip() || AppConfig.getInstance().getRemoveAds()) {
            unlockAndOpen();
            return;
        }
        // 预先启动SVG下载
        SvgDownloadManager.getInstance().startTask(currentItem);

        // When the ad is not ready, or AppConfig asks to skip this showing, the editor opens
        // without an ad.
        if (interstitialAd.isReady()
                && !AppConfig.getInstance().shouldSkipShow()) {
            // The editor opens only from this listener's onAdClosed. The item is read when it
            // fires, so it is whatever currentItem holds then.
            AdEventListener interstAdListener = new AdEventListener() {
                @Override
                public void onAdClosed() {
                    if (currentItem != null) {
                        LogUtil.infoTagged("luck", "setIntersAd 22222222 ");
                        openSvgEditor();
                    }
                }
            };
            // This listener handles only onAdClosed, so the editor opens once the ad is gone.
            interstitialAd.show(interstAdListener);
        } else {
            // The download already started above, so this only launches the editor.
            openSvgEditor();
        }
    }

    // ═══ 内部解锁逻辑 ═══

    private void unlockAndOpen() {
        // 预先启动SVG下载
        SvgDownloadManager.getInstance().startTask(currentItem);

        // The editor launches right after the download starts, without waiting for it.
        openSvgEditor();
    }

    /**
     * Launches the editor with the static currentItem, so callers set it first; the launch gets
     * whatever the field holds, null included.
     */
    private void openSvgEditor() {
        SvgActivity.launch(activity,currentItem);
    }

    /**
     * 显示图片分享弹窗
     *
     * @param item            被点击的元素
     * @param pictureSettings 该元素的本地缓存记录
     */
    private void showShareDialog(ItemInfo item, RecordEntity pictureSettings){
        // Builds the same dialog as showCompleteShareDialog, but leaves currentItem and
        // pictureSettings alone; onItemClicked sets them before calling.
        isGif = item.isGif();
        shareUrl = ResourceApi.buildUrl(item.Art_complete_preview_l);
        LogUtil.infoTagged("luck", "showShareDialog completeMap : " + shareUrl);

        // The corner-icon render is used first. When it returns null, nothing opens and
        // previewBitmap is null.
        previewBitmap = renderShareBitmap(item, pictureSettings);

        if(previewBitmap != null){
            // An earlier ad that closed without a reward is over by now; its flag must not block
            // this dialog's ad.
            videoRewarded = false;
            shareDialog = new AdPreviewDialog(activity, previewBitmap, false,
                    isGif, shareUrl, rewardedAd == null? false: rewardedAd.isReady(),
                    new AdPreviewDialog.PreviewCallback() {
                        @Override
                        public void onSaveClick() {
                            sharePreview();
                    }
                    @Override
                    public void onShareClick() {
                        savePreviewToGallery();
                    }
                    @Override
                    public void onWatchAdClick() {
                        // 再看广告按钮点击事件
                        if (AppConfig.getInstance().getVip()) {
                            // 会员：直接换成不带图标的位图
                            if (item != null) {
                                previewBitmap = renderPreviewBitmap(item, pictureSettings);
                            }
                            if (shareDialog != null) {
                                shareDialog.updateBitmap(previewBitmap);
                            }
                            videoRewarded = false;
                        } else if (rewardedAd != null && !videoRewarded) {
                            // 存在激励广告：走看广告解锁分享
                            if (shareDialog != null) {
                                shareDialog.dismiss();
                            }
                            videoClosed = false;
                            videoRewarded = false;
                            rewardedAd.show(activity, rewardListener);
                            rewardType = 2;
                        }
                    }
                    @Override
                    public void onDismiss() {
                        saveSucceeded = false;
                    }
                });
            shareDialog.show();
        }
    }

    /**
     * 渲染分享位图：背景 + 作品 + 右下角图标。
     */
    private Bitmap renderShareBitmap(ItemInfo itemInfo, RecordEntity pictureSettings){

        // Layout in a 270-unit square: art from 10 to 260 on both axes, and a 100 by 20 icon at x
        // 150 to 250 and y 230 to 250, in the art's bottom-right corner.
        RectF imageViewDisRect = new RectF(10, 10, 10 + 250, 10 + 250);
        RectF icon = new RectF(150, 230, 150 + 100, 230 + 20);

        // 从APP内存限制来决定缩略图的大小
        long maxMemSize = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        LogUtil.infoTagged("AppUtil虚拟机内存限制", Long.toString(maxMemSize / 1024 / 1024));
        int complete_canvas_max_size;
        // maxMemory is in bytes, so maxMemSize is in MB. Under 512 MB the max size is 512;
        // otherwise it is 2048 on screens at least 640 px wide, else 1024.
        if (maxMemSize < 512) {
            complete_canvas_max_size = 512;
        } else {
            complete_canvas_max_size = DisplayUtils.getScreenWidth(activity) >= 640 ? 2048 : 1024;
        }
        int complete_canvas_width, complete_canvas_height;
        // The record's width and height are the art's size. A value of zero or less falls
        // back to the square max size.
        if (pictureSettings.getWidth() > 0) {
            complete_canvas_width = pictureSettings.getWidth();
        } else {
            complete_canvas_width = complete_canvas_max_size;
        }
        if (pictureSettings.getHeight() > 0) {
            // The height keeps the art's aspect ratio at the max width. For example, max 1024,
            // width 800 and height 600 give 600 × 1024 / 800 = 768.
            complete_canvas_height = (int) (pictureSettings.getHeight() * complete_canvas_max_size * 1.0f / complete_canvas_width);
        } else {
            complete_canvas_height = (int) (complete_canvas_max_size * complete_canvas_max_size * 1.0f / complete_canvas_width);
        }
        // 更新为实际渲染图片大小
        float scaleX = 1.0f * complete_canvas_max_size / imageViewDisRect.width();
        // Both factors divide by the 250-unit art width. With max 1024 and height 768, scaleX is
        // 4.096 and scaleY is 3.072, so the output is 1105 by 829 and the art rect becomes 40.96,
        // 30.72 to 1064.96, 798.72.
        float scaleY = 1.0f * complete_canvas_height / imageViewDisRect.width();
        int outWidth = (int) (270.0f * scaleX);
        int outHeight = (int) (270.0f * scaleY);
        scaleRect(imageViewDisRect, scaleX, scaleY);

        // The icon takes the same factors; in that example it lands at 614.4, 706.56 to 1024, 768.
        scaleRect(icon, scaleX, scaleY);
        // ARGB_8888 uses 4 bytes per pixel, about 3.7 MB for 1105 by 829.
        Bitmap bitMap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitMap);
        // The background is stretched to fill the whole output.
        canvas.drawBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_preview_bg),
                null, new Rect(0, 0, outWidth, outHeight), null);

        // svg items draw from <uuid>.bin in the svg folder. Without that file, or when it does not
        // load as a picture, no bitmap is returned.
        if("svg".equals(itemInfo.Art_type)){
            // The svg folder is created if it is missing, before the file check.
            String svgWorkDirectory= AppFileUtils.getSvgDir(activity);
            String workSvgName = itemInfo.Uuid + ".bin";
            File workFolderFile = new File(svgWorkDirectory);
            if (!workFolderFile.exists()) {
                workFolderFile.mkdirs();
            }
            File backFile = new File(svgWorkDirectory, workSvgName);
            if (!backFile.exists()) {
                LogUtil.error("svg file is not exist");
                return null;
            }
            Picture picture = loadSvgPicture(backFile);
            if (picture == null) {
                return null;
            }
            canvas.drawPicture(picture, imageViewDisRect);
        } else {
            String uuid = itemInfo.Uuid;
            String baseDirectory = AppFileUtils.getTextureDir(activity).getAbsolutePath();
            File file = AppFileUtils.getBinFile(baseDirectory, uuid);
            File backFile = AppFileUtils.getBgpFile(baseDirectory, uuid);
            // Twin art counts as twin here only when its score is 0.
            boolean isTwinArt = "twin".equalsIgnoreCase(itemInfo.Art_type) && pictureSettings.getScore() == 0;    //twin类型单独判读 score
            Bitmap bmp = null;
            // 已完成的 twin 作品直接用 bin 文件绘制
            if (!pictureSettings.isComplete() || !isTwinArt) {
                // Unless the art is a complete twin with score 0, the encrypted bgp file is tried
                // first: it is read, decrypted and decoded.
                if (backFile.exists()) {
                    try {
                        byte[] encryptData = CommonUtils.readFileToBytes(backFile);
                        byte[] decryptData = CipherUtil.decryptBytes(encryptData);
                        // decodeByteArray returns null instead of throwing on bytes it cannot
                        // decode, which also leads to the bin fallback below.
                        bmp = BitmapFactory.decodeByteArray(decryptData, 0, decryptData.length);
                    } catch (Exception e) {
                        // A failed read, decrypt or decode is reported as a dec_img_failed event
                        // with the UUID, MD5, size, tag and message. Drawing then falls back to
                        // the bin file.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("uuid", itemInfo.Uuid);
                            json.put("md5", Md5Util.fileMd5(backFile));
                            json.put("size", CommonUtils.getFileSize(backFile));
                            json.put("class", this.logTag);
                            json.put("msg", e.getMessage());
                        } catch (JSONException ignore) { }
                        EventReporter.logEventTo(LogLevel.ERROR, "dec_img_failed", json);
                    }
                } else if (!file.exists()) {
                    // With neither file present, there is nothing to draw.
                    LogUtil.error("svg file is not exist");
                    return null;
                }
            }
            // The bin file is drawn as encrypted SVG whenever bgp gave no bitmap, whether it was
            // skipped, absent or undecodable.
            if (bmp == null) {
                Picture picture = loadSvgPicture(file);
                if (picture == null) {
                    return null;
                }
                canvas.drawPicture(picture, imageViewDisRect);
            } else {
                // The bitmap is scaled into the art rect with no paint.
                canvas.drawBitmap(bmp, null, imageViewDisRect, null);
            }

        }
        // The icon is drawn last, over the art.
        canvas.drawBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.drawfun_pro),
                null, icon, null);
        return bitMap;
    }

    /**
     * 渲染预览位图：背景 + 作品，不带图标。
     */
    private Bitmap renderPreviewBitmap(ItemInfo itemInfo, RecordEntity pictureSettings){

        // Same sizing and file rules as renderShareBitmap, but the output has no corner icon.
        RectF imageViewDisRect = new RectF(10, 10, 10 + 250, 10 + 250);

        // 从APP内存限制来决定缩略图的大小
        long maxMemSize = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        LogUtil.infoTagged("AppUtil虚拟机内存限制", Long.toString(maxMemSize / 1024 / 1024));

        int complete_canvas_max_size;
        if (maxMemSize < 512) {
            complete_canvas_max_size = 512;
        } else {
            complete_canvas_max_size = DisplayUtils.getScreenWidth(activity) >= 640 ? 2048 : 1024;
        }
        int complete_canvas_width, complete_canvas_height;
        if (pictureSettings.getWidth() > 0) {
            complete_canvas_width = pictureSettings.getWidth();
        } else {
            complete_canvas_width = complete_canvas_max_size;
        }
        if (pictureSettings.getHeight() > 0) {
            // Example: max 512, width 1024 and height 512 give 512 × 512 / 1024 = 256. That makes
            // outWidth (int)(270 × 2.048) = 552 and outHeight (int)(270 × 1.024) = 276.
            complete_canvas_height = (int) (pictureSettings.getHeight() * complete_canvas_max_size * 1.0f / complete_canvas_width);
        } else {
            // With no height, the value is max × max / width, which is square when the width also
            // fell back to max.
            complete_canvas_height = (int) (complete_canvas_max_size * complete_canvas_max_size * 1.0f / complete_canvas_width);
        }
        // 更新为实际渲染图片大小
        float scaleX = 1.0f * complete_canvas_max_size / imageViewDisRect.width();
        float scaleY = 1.0f * complete_canvas_height / imageViewDisRect.width();
        int outWidth = (int) (270.0f * scaleX);
        int outHeight = (int) (270.0f * scaleY);
        scaleRect(imageViewDisRect, scaleX, scaleY);

        Bitmap bitMap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitMap);
        canvas.drawBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_preview_bg),
                null, new Rect(0, 0, outWidth, outHeight), null);

        if("svg".equals(itemInfo.Art_type)){
            String svgWorkDirectory= AppFileUtils.getSvgDir(activity);
            String workSvgName = itemInfo.Uuid + ".bin";
            File workFolderFile = new File(svgWorkDirectory);
            if (!workFolderFile.exists()) {
                workFolderFile.mkdirs();
            }
            File backFile = new File(svgWorkDirectory, workSvgName);
            if (!backFile.exists()) {
                LogUtil.error("svg file is not exist");
                return null;
            }
            Picture picture = loadSvgPicture(backFile);
            if (picture == null) {
                return null;
            }
            canvas.drawPicture(picture, imageViewDisRect);
        } else {
            String uuid = itemInfo.Uuid;
            String baseDirectory = AppFileUtils.getTextureDir(activity).getAbsolutePath();
            File file = AppFileUtils.getBinFile(baseDirectory, uuid);
            File backFile = AppFileUtils.getBgpFile(baseDirectory, uuid);
            boolean isTwinArt = "twin".equalsIgnoreCase(itemInfo.Art_type) && pictureSettings.getScore() == 0;    //twin类型单独判读 score
            Bitmap bmp = null;
            // 已完成的 twin 作品直接用 bin 文件绘制
            if (!pictureSettings.isComplete() || !isTwinArt) {
                if (backFile.exists()) {
                    try {
                        byte[] encryptData = CommonUtils.readFileToBytes(backFile);
                        byte[] decryptData = CipherUtil.decryptBytes(encryptData);
                        bmp = BitmapFactory.decodeByteArray(decryptData, 0, decryptData.length);
                    } catch (Exception e) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("uuid", itemInfo.Uuid);
                            json.put("md5", Md5Util.fileMd5(backFile));
                            json.put("size", CommonUtils.getFileSize(backFile));
                            json.put("class", this.logTag);
                            json.put("msg", e.getMessage());
                        } catch (JSONException ignore) { }
                        EventReporter.logEventTo(LogLevel.ERROR, "dec_img_failed", json);
                    }
                } else if (!file.exists()) {
                    LogUtil.error("svg file is not exist");
                    return null;
                }
            }
            if (bmp == null) {
                Picture picture = loadSvgPicture(file);
                if (picture == null) {
                    return null;
                }
                canvas.drawPicture(picture, imageViewDisRect);
            } else {
                canvas.drawBitmap(bmp, null, imageViewDisRect, null);
            }
        }
        // The returned bitmap is stored by the caller in previewBitmap.
        return bitMap;
    }

    /**
     * Reads the file, decrypts it to SVG text and renders it with AndroidSVG into a Picture. A
     * decrypt failure, empty text or parse error each gives null, which both render methods turn
     * into no bitmap.
     */
    private Picture loadSvgPicture(File backFile) {
        byte[] encryptData = CommonUtils.readFileToBytes(backFile);
        String source = null;
        try {
            source = CipherUtil.decrypt(encryptData);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(source)) {
            try {
                // Create a Picture object to draw the SVG to
                SVG svg = SVG.getFromString(source);
                return svg.renderToPicture();
            } catch (SVGParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Scales the rect in place: x edges by scaleX, y edges by scaleY. Callers pass max size / 250,
     * that is 2.048, 4.096 or 8.192, so scaleX is never 1.0 there and the rect is always scaled.
     */
    private void scaleRect(RectF imageViewDisRect, float scaleX, float scaleY) {
        if(scaleX != 1.0f){
            imageViewDisRect.set(
                    imageViewDisRect.left *scaleX,imageViewDisRect.top *scaleY,
                    imageViewDisRect.right*scaleX,imageViewDisRect.bottom*scaleY
            );
        }
    }

    /**
     * 通知媒体库更新
     * @param file 需要扫描的文件
     * @param context
     */
    private boolean scanMediaFile(File file, Context context) {
        try {
            // 通知系统媒体库更新
            Uri uri = Uri.fromFile(file);
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
            context.sendBroadcast(scanIntent);
            // True means the broadcast was sent, not that scanning finished. Only an exception
            // while building or sending it gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("exportFile failed!");
        }
        return false;
    }

    /**
     * Shares the file through a chooser titled "Share Image", with cornerInfo as the text. context
     * must be an Activity, or the cast throws ClassCastException.
     */
    private void shareImageFile(File file, Context context, String cornerInfo) {
        Uri uri;
        uri = FileUriUtils.getFileUri(context, "image/*", file);

        ShareIntentBuilder builder = new ShareIntentBuilder((Activity) context);
        builder.setType("image/*");
        builder.setText(cornerInfo, "");
        builder.setImageUri(uri);
        builder.setChooserTitle("Share Image");
        builder.build().send();
    }

    /**
     * Shares the GIF or the current bitmap. On scoped storage no permission is requested.
     * Otherwise WRITE_EXTERNAL_STORAGE is requested, the same steps run in onGranted, and a denial
     * shows a toast.
     */
    private void sharePreview() {
        if (StorageCompat.isScopedStorage()) {
            if(isGif && !TextUtils.isEmpty(shareUrl)){
                // 下载 GIF 后分享
                downloadGifAndShare(shareUrl, "");
                // The dialog closes right away, while the GIF downloads and is shared in the
                // background.
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }else{
                if (previewBitmap != null){
                    // The bitmap is recycled right after sharing, so a later share or save from
                    // this dialog finds null.
                    AppFileUtils.shareBitmap(activity, previewBitmap, "");
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                        previewBitmap = null;
                    }

                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                } else {
                    LogUtil.debug("get picture fail ！");
                }
            }
        } else {
            // 请求运行时权限
            AndPermission
                    .with(activity)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(permissions -> {
                        if(isGif && !TextUtils.isEmpty(shareUrl)){
                            // 下载 GIF 后分享
                            downloadGifAndShare(shareUrl, "");
                            if (shareDialog != null) {
                                shareDialog.dismiss();
                            }
                        }else{
                            if (previewBitmap != null){
                                // Same bitmap share as the scoped-storage branch, run once
                                // permission is granted.
                                AppFileUtils.shareBitmap(activity, previewBitmap, "");
                                if (previewBitmap != null) {
                                    previewBitmap.recycle();
                                    previewBitmap = null;
                                }

                                if (shareDialog != null) {
                                    shareDialog.dismiss();
                                }
                            } else {
                                LogUtil.debug("get picture fail ！");
                            }
                        }
                    })
                    .onDenied(permissions -> {
                        // 写入存储权限被拒绝
                        ToastUtil.showAppToast(activity.getString(R.string.auth_write_error), Toast.LENGTH_SHORT);
                    })
                    .start();
        }
    }

    /**
     * Saves the GIF or the bitmap to the gallery, asking for write permission the same way as
     * sharePreview.
     */
    private void savePreviewToGallery() {
        // saveSucceeded is set by a successful bitmap save or GIF scan and cleared when the dialog
        // is dismissed, so a repeat save only shows the toast.
        if (saveSucceeded) {
            ToastUtil.showAppToast(activity.getString(R.string.shared_toast), Toast.LENGTH_SHORT);
            return;
        }

        //保存图片
        if (StorageCompat.isScopedStorage()) {
            if(isGif && !TextUtils.isEmpty(shareUrl)){
                LogUtil.infoTagged("luck", "shareToSDCard completeMap : " + shareUrl);

                downloadGifToPictures(shareUrl);
                // This toast appears when the download starts, before the file exists;
                // saveSucceeded is set later from the download callback.
                ToastUtil.showAppToast(activity.getString(R.string.shared_toast), Toast.LENGTH_SHORT);

                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            } else{
                if (previewBitmap != null){
                    // The save result decides whether the next save is refused.
                    saveSucceeded = AppFileUtils.saveBitmapToGallery(previewBitmap, activity);
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                        previewBitmap = null;
                    }

                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            }
        } else {
            // 请求运行时权限
            AndPermission
                    .with(activity)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(permissions -> {
                        if(isGif && !TextUtils.isEmpty(shareUrl)){
                            LogUtil.infoTagged("luck", "shareToSDCard completeMap : " + shareUrl);

                            downloadGifToPictures(shareUrl);
                            ToastUtil.showAppToast(activity.getString(R.string.shared_toast), Toast.LENGTH_SHORT);

                            if (shareDialog != null) {
                                shareDialog.dismiss();
                            }
                        } else{
                            if (previewBitmap != null){
                                // Same bitmap save and recycle as the scoped-storage branch, run
                                // once permission is granted.
                                saveSucceeded = AppFileUtils.saveBitmapToGallery(previewBitmap, activity);
                                if (previewBitmap != null) {
                                    previewBitmap.recycle();
                                    previewBitmap = null;
                                }

                                if (shareDialog != null) {
                                    shareDialog.dismiss();
                                }
                            }
                        }
                    })
                    .onDenied(permissions -> {
                        // 写入存储权限被拒绝
                        ToastUtil.showAppToast(activity.getString(R.string.auth_write_error), Toast.LENGTH_SHORT);
                    })
                    .start();
        }
    }

    /**
     * Downloads the GIF asynchronously with OkHttp, using a 20 s connect timeout and a 120 s read
     * timeout, into the public Pictures folder, then asks the media scanner to index it. Callbacks
     * run on an OkHttp worker thread, so saveSucceeded is set off the main thread.
     */
    private void downloadGifToPictures(String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        Request.Builder builderR = new Request.Builder();
        builderR.url(url);
        Request request = builderR.build();//得到Request对象
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; no file is written and no toast follows.
                Log.e(logTag, e.toString());
                Log.d(logTag, "下载失败 ");
            }
            @Override
            public void onResponse(Call call, Response response) {
                // An HTTP error or a missing body ends silently, with no file and no change to
                // saveSucceeded.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[4096];
                int len = 0;
                OutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // 获取文件的总大小
                    long totalSize = response.body().contentLength();
                    // 获取公共 Pictures 目录
                    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // 创建文件
                    File file = new File(picturesDir, activity.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif");
                    // The file name is the app name, an underscore, the current time in
                    // milliseconds and .gif.
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    // A file of the same name is deleted before writing.
                    if (file.exists()) {
                        file.delete(); // 文件已存在，则覆盖
                    }
                    // 创建文件输出流
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // 4096-byte reads are written through a 1 MB buffer.
                    fos = new BufferedOutputStream(fileOutputStream, 1024 * 1024);
                    // 当前下载进度
                    long currentProgress = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        // 更新下载进度
                        currentProgress += len;
                        long finalCurrentProgress = currentProgress;
                        // Percent is written ÷ total × 100, for example 40960 of 81920 gives 50.
                        // contentLength is -1 when the length is unknown, which makes this logged
                        // value negative.
                        Log.d(logTag, "下载中 " + (int)((finalCurrentProgress *1.0f/totalSize *100.0f)));
                    }
                    fos.flush();
                    fos.close();
                    Log.d(logTag, "下载完成： ");
                    // saveSucceeded follows the scan broadcast, not the number of bytes written.
                    saveSucceeded = scanMediaFile(file, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed here, even after a failure partway through.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        LogUtil.infoWithTag(logTag, e.toString());
                    }
                }
            }
        });
    }

    /**
     * Same download as downloadGifToPictures, then shares the saved file with cornerInfo once the
     * scan broadcast has been sent.
     */
    private void downloadGifAndShare(String url, String cornerInfo) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        Request.Builder builderR = new Request.Builder();
        builderR.url(url);
        Request request = builderR.build();//得到Request对象
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(logTag, e.toString());
                Log.d(logTag, "下载失败 ");
            }
            @Override
            public void onResponse(Call call, Response response) {
                // An HTTP error or a missing body ends with no file and no share.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[4096];
                int len = 0;
                OutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // 获取文件的总大小
                    long totalSize = response.body().contentLength();
                    // 获取公共 Pictures 目录
                    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // 创建文件
                    File file = new File(picturesDir, activity.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif");
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    if (file.exists()) {
                        file.delete(); // 文件已存在，则覆盖
                    }
                    // 创建文件输出流
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fos = new BufferedOutputStream(fileOutputStream, 1024 * 1024);
                    // 当前下载进度
                    long currentProgress = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        // 更新下载进度
                        currentProgress += len;
                        long finalCurrentProgress = currentProgress;
                        Log.d(logTag, "下载中 " + (int)((finalCurrentProgress *1.0f/totalSize *100.0f)));
                    }
                    fos.flush();
                    fos.close();
                    Log.d(logTag, "下载完成： ");
                    saveSucceeded = scanMediaFile(file, activity);
                    // The share starts from the OkHttp worker thread, and only when the scan
                    // broadcast went out.
                    if (saveSucceeded) {
                        //启动分享页
                        shareImageFile(file, activity, cornerInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        LogUtil.infoWithTag(logTag, e.toString());
                    }
                }

            }
        });
    }

    /**
     * 调起谷歌商店支付界面
     */
    private void launchStore(String skuId) {

        // A null or empty id starts nothing, since TextUtils.isEmpty treats null as empty.
        if (TextUtils.isEmpty(skuId)) {
            return;
        }

        // With no billing client, no purchase flow starts and no message is shown.
        if (storeLauncher != null) {
            storeLauncher.buySubscription(activity, skuId);
        }
    }
}
