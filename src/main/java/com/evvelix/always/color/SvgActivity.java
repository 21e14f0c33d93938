/*
 * Runs the colour-by-number editor for one picture. The picture's encrypted file is loaded from
 * local storage, or received from the download manager and then decrypted and parsed, and its
 * paths are split into tappable "blocks" and background paths. The blocks are grouped by fill
 * colour into a horizontal palette. A tap is mapped into SVG coordinates and tested by
 * FindSvgTask, which calls back onPointHit; every change to the filled set (selectedIds) is
 * redrawn off the main thread by SvgRenderTask and saved by SvgSaveTask with a RecordEntity.
 * Hints, buckets, canvas resets and unwatermarked pictures are paid for with rewarded ads; the
 * pendingAction code and two handshake flags decide what a finished ad grants. When the last block
 * is filled, the code runs in order a completion sound, an optional interstitial, a save and then
 * the completion dialog.
 */
package com.evvelix.always.color;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.StateListAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.androidx.StorageCompat;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGNodes;
import com.evvelix.always.color.ads.AdEventListener;
import com.evvelix.always.color.ads.BannerAdHelper;
import com.evvelix.always.color.ads.NativeAdLoader;
import com.evvelix.always.color.ads.manager.InterstitialAdManager;
import com.evvelix.always.color.ads.manager.RewardedAdManager;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.iap.IapListener;
import com.evvelix.always.color.iap.billing.BillingService;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.svgtask.EditQuota;
import com.evvelix.always.color.svgtask.FindSvgTask;
import com.evvelix.always.color.svgtask.SvgDownloadManager;
import com.evvelix.always.color.svgtask.SvgRenderTask;
import com.evvelix.always.color.svgtask.SvgSaveTask;
import com.evvelix.always.color.timer.AdBubbleTimer;
import com.evvelix.always.color.util.AnalyticsEvents;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.CipherUtil;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.always.color.util.EventReporter;
import com.evvelix.always.color.util.ImageLoader2;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.always.color.view.BubbleTipView;
import com.evvelix.always.color.view.FlipImageView;
import com.evvelix.always.color.view.NumberProgressBar;
import com.evvelix.always.color.view.RippleLayout;
import com.evvelix.always.color.view.dialog.CompletePopup;
import com.evvelix.always.color.view.dialog.PurchasePopup;
import com.evvelix.always.color.view.dialog.UnlockPopup;
import com.evvelix.color.common.svg.ColorListAdapter;
import com.evvelix.color.common.svg.PathImageView;
import com.evvelix.color.common.svg.PathItem;
import com.evvelix.color.common.svg.SvgPictureBuilder;
import com.evvelix.color.common.svg.hit.PathCollector;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.Md5Util;
import com.evvelix.color.common.util.PrefsUtil;
import com.evvelix.color.common.util.SoundPlayer;
import com.evvelix.color.common.util.ToastUtil;
import com.evvelix.color.common.util.ZipUtils;
import com.github.mivetra.LogLevel;
import com.github.mivetra.LogReporter;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.ironsource.mediationsdk.IronSource;
import com.muddzdev.styleabletoast.StyleableToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the click listener for every button registered in onCreate, and as the AdBubbleTimer
 * listener whose two callbacks both start the extra-hint countdown bubble.
 */
public class SvgActivity extends Activity implements View.OnClickListener,
        AdBubbleTimer.BubbleListener {
    private static final String TAG = "SvgActivity";

    /**
     * Margin in the 250-unit layout that createCompletePicture and createShareBitmap scale up to
     * the output size; the picture sits at (10,10)-(260,260) inside a 270-unit frame.
     */
    private static final int PADDING = 10;

    private static final int DEF_BG_COLOR = Color.parseColor("#bfbfbf");
    /**
     * Static, so one value is shared by every instance. When true, the bucket, free-hint and reset
     * buttons skip the purchase dialog and act directly.
     */
    private static boolean sUnlockedAll = false;
    /**
     * Set on the first onCreate and never cleared here, so it stays true for the rest of the
     * process.
     */
    public static boolean sLaunched = false;

    /**
     * These are the pendingAction codes read by the reward switches in initRewardedAd.
     */
    private static final int ACTION_AD_USE_ATTEMPT = 1;
    private static final int ACTION_AD_AUTOFILL = 2;
    private static final int ACTION_AD_USE_BUCKET = 3;
    private static final int ACTION_AD_RESET_CANVAS = 4;
    private static final int ACTION_AD_SAVE_PIC = 5;
    /**
     * Granting this action sets unlockTried, which lets the next shouldShowUnlock call pass once
     * instead of showing the dialog again.
     */
    private static final int ACTION_AD_REMOVE_UNLOCK = 6;

    /**
     * Entry intent helpers
     */

    public static void launch(Activity context, ItemInfo info) {
        // Every launcher puts the ItemInfo under "itemInfo" in a Bundle stored as the "args"
        // extra, which is where onCreate reads it.
        Intent intent = new Intent(context, SvgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", info);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * The fragment receives the result under request code 4000; onFinished sets RESULT_OK when the
     * editor is left without the completion dialog.
     */
    public static void launchFromFragment(Fragment fragment, ItemInfo info) {
        Context ctx = fragment.getContext();
        Intent intent = new Intent(ctx, SvgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", info);
        intent.putExtra("args", bundle);
        fragment.startActivityForResult(intent, 4000);
    }

    // Opens the editor and marks whether it was reached from the album
    public static void launchAccessed(Activity context, ItemInfo info, boolean isAccessed) {
        Intent intent = new Intent(context, SvgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("itemInfo", info);
        // When true, onCreate leaves unlockTimes at 0 and applySelection skips the unlock
        // checkpoint test, so album entries never show the unlock dialog.
        bundle.putBoolean("isaccessed", isAccessed);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * UI TextViews & buttons
     */
    private TextView hintCountText;
    private TextView hintButton;
    private TextView tipText;
    private TextView loadingText;
    private TextView hintCountBadge;

    private GifImageView hintGifButton;
    /**
     * Shown for "twin" items whose canvas has not been reset once at least 30% of blocks are
     * filled; tapping it resets the canvas, directly or through a rewarded ad.
     */
    FlipImageView flipHintImage;
    private ImageView loadingGif;
    private ImageView zoomResetButton;
    private ImageView loadingIndicator;

    private View saveButton;
    private View extraHintView;
    private View freeHintView;
    private View paidHintView;
    private View autoFillView;

    /**
     * SVG UI container
     */
    private PathImageView svgImageView;
    private FrameLayout loadingProgressLayout;

    private FrameLayout adContainer;
    private FrameLayout overlayLayout;
    private FrameLayout animatedTile;

    private LinearLayout loadingLayout;
    private LinearLayout adLayout;

    private RecyclerView paletteRecycler;

    /**
     * SVG rendering resources
     */
    private TextPaint textPaint;
    private BitmapShader patternShader;
    private ColorListAdapter paletteAdapter;

    /**
     * Surface utilities
     */
    private SoundPlayer soundManager;
    /**
     * Holds the tip and bucket counts and the premium flag, and also groups block paths by colour
     * in parseSvgFile. It must exist before updateHintCount and updateButtons run in onCreate.
     */
    private EditQuota hintManager;
    /**
     * Fires onFirstBubble/onBubbleComplete with a duration; scheduleBubble is called again after
     * each bucket fill, palette setup and bubble hide.
     */
    private AdBubbleTimer adBubbleHelper;
    RippleLayout rippleLayout;

    /**
     * Parsed document. Its view box turns tap fractions into SVG coordinates, and renderToPicture
     * draws the finished picture when no background bitmap is used.
     */
    private SVG svgDocument;

    /**
     * Item data and progress
     */
    private ItemInfo itemInfo;
    private RecordEntity progressRecord;
    /**
     * Keys of filled blocks in fill order. It is restored from the saved record, persisted back by
     * saveProgress, and compared by size with blockList to derive progress and completion.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * Paths from the top-level group whose id is "blocks"; only these can be filled and counted
     * toward progress.
     */
    private ArrayList<PathItem> blockList = new ArrayList<>();
    /**
     * Paths from every other top-level group; they are passed to the render and save tasks but are
     * never tapped or counted.
     */
    private ArrayList<PathItem> otherList = new ArrayList<>();
    /**
     * Maps a colour label to its paths. Key order gives each path's palette index in parseSvgFile.
     */
    private LinkedHashMap<String, CopyOnWriteArrayList<PathItem>> colorGroups;
    /**
     * Paths of the currently selected palette colour. onSelected replaces it with the list held in
     * colorGroups, so it is the same object as that map entry.
     */
    private CopyOnWriteArrayList<PathItem> currentGroup = new CopyOnWriteArrayList<>();

    private NumberProgressBar progressBar;

    private String saveTitle;
    private String completeMessage;
    boolean accessedFromAlbum;

    private BillingService iapHelper;

    /**
     * Decrypted background image for non-"svg" items. It stays null for "svg" items and when
     * decoding fails or runs out of memory.
     */
    Bitmap rawBitmap = null;

    private TemplateView nativeAdView;

    private InterstitialAdManager interstitialAd;
    private RewardedAdManager rewardedAd;
    private AdEventListener rewardListener;

    /**
     * Picture handed to the completion dialog. saveToGallery recycles it and sets it to null after
     * a bitmap save, and onDestroy recycles whatever is left.
     */
    private Bitmap completeBitmap;
    /**
     * State flags
     */
    private boolean shockEnabled;
    /**
     * Set once the picture reached the gallery; a later save only toasts, and dismissing the
     * completion dialog clears it.
     */
    private boolean savedToGallery = false;
    /**
     * True until the first retry after a failed download or an empty decryption; the second
     * failure ends the screen instead of retrying.
     */
    private boolean firstLoad = true;
    /**
     * True only after parseSvgFile has built the palette. It gates back presses, the save in
     * onPause and the refresh in onResume.
     */
    private boolean svgReady = false;
    /**
     * Set once a load has been posted. While false, onDestroy cancels the download and deletes the
     * partial bin file.
     */
    private boolean svgLoaded = false;
    /**
     * Set when onRewarded arrives before onAdClosed, so the close event grants the reward.
     */
    private boolean adShownPending = false;
    /**
     * Set when onAdClosed arrives before onRewarded, so the reward event grants it.
     */
    private boolean rewardPending = false;
    /**
     * True on the completion path; onFinished then shows the completion dialog instead of
     * finishing with RESULT_OK.
     */
    private boolean exitWithResult;

    UnlockPopup unlockDialog;

    /**
     * Palette position of the selected colour, or -1 before any selection.
     */
    private int selectedIndex = -1;
    private CompletePopup completeDialog;
    /**
     * One of the ACTION_AD_* codes, or 0 when no rewarded ad is pending. A granted reward resets
     * it to 0 so a stray later callback matches no case.
     */
    private int pendingAction = 0;
    /**
     * Set by onFinished so the following onPause does not start another save.
     */
    private boolean exiting = false;
    /**
     * Keeps at most one purchase dialog open; the dialog's onDismiss clears it.
     */
    private boolean bubbleShowing = false;
    /**
     * Number of unlock checkpoints across the picture; it stays 0 for premium users and album
     * entries, which turns the unlock test off.
     */
    private int unlockTimes = 0;
    /**
     * Set when the unlock ad is rewarded. shouldShowUnlock consumes it to let one checkpoint pass.
     */
    private boolean unlockTried = false;

    /**
     * Directory and name used to build binFilePath, the file onDestroy deletes when loading never
     * finished.
     */
    private String cacheDir;
    private String binFileName;
    private String binFilePath;

    /**
     * Whether filling the current group reaches one of the unlock checkpoints
     */
    private boolean shouldShowUnlock() {
        // VIP users never reach a checkpoint.
        AppConfig app = AppConfig.getInstance();
        if (app.getVip()) {
            return false;
        }

        int size = blockList.size();
        int selectSize = selectedIds.size();
        boolean prioritized = false;

        // Splits the picture into unlockTimes+1 equal parts; the boundaries between them are the
        // checkpoints.
        if(unlockTimes > 0){
            for (int i = 1; i < unlockTimes+1; i++) {
                size = 0;
                for (PathItem item : currentGroup) {
                    String key = item.getKey();
                    if (selectedIds.contains(key)) {
                        continue;
                    }
                    size++;
                    // Checkpoint i is the block count at fraction i/(unlockTimes+1). With
                    // unlockTimes 2 and 90 blocks, the checkpoints are 30 and 60. With 25 filled
                    // and 10 unfilled in this group, the 5th unfilled item gives 5+25 == 30, so
                    // the fill would cross a checkpoint.
                    int currentSize = (int) (i * 1.0f/(unlockTimes+1) * blockList.size());
                    LogUtil.infoTagged("luck", "(size + selectSize) : " + (size + selectSize));
                    LogUtil.infoTagged("luck", "currentSize : " + currentSize);
                    // Exact equality works because size rises by one per unfilled item, so any
                    // fill that passes a checkpoint also lands on it.
                    prioritized = (size + selectSize == currentSize);
                    if (prioritized) {
                        break;
                    }
                }
                if (prioritized) {
                    break;
                }
            }

            if (prioritized) {
                // Right after the unlock ad was rewarded, one checkpoint is let through and the
                // flag is consumed. The next checkpoint shows the dialog again.
                if (unlockTried) {
                    unlockTried = false;
                    return false;
                }
                showUnlockDialog();
                return true;
            }
        }

        return false;
    }

    /**
     * Sets up banner and native ads and the loading-overlay timer for non-premium users; the
     * rewarded and interstitial managers are prepared in both cases and check VIP themselves.
     */
    private void initAdViews() {
        saveTitle = getString(R.string.reward_ad);
        completeMessage = getString(R.string.full_ad);

        if (hintManager.isPremium()) {
            adContainer.setVisibility(View.GONE);
        } else {
            BannerAdHelper.showBanner(this, adContainer);

            if (AppConfig.getInstance().getRewardNativeAd() != null) {
                nativeAdView.setVisibility(View.VISIBLE);
                NativeTemplateStyle style = new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                nativeAdView.setStyles(style);
                nativeAdView.setNativeAd(AppConfig.getInstance().getRewardNativeAd());

            } else {
                nativeAdView.setVisibility(View.GONE);
            }
            NativeAdLoader.loadMainNative(this);

            // After 5 s the overlay is hidden only if the picture is already tappable. guideHidden
            // is set either way, so onSvgLoaded hides the overlay once the picture arrives later.
            if(loadingLayout.getVisibility() == View.VISIBLE){
                loadingLayout.postDelayed(() -> {
                    if (tapEnabled) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    guideHidden = true;
                }, 5000);
            }
        }
        initRewardedAd();
        initAdManager();
    }

    /**
     * Only non-VIP users without remove-ads get a manager; while it is null, requestExit leaves
     * without an interstitial.
     */
    private void initAdManager() {
        AppConfig app = AppConfig.getInstance();
        if (!app.getVip() && !app.getRemoveAds()) {
            if (interstitialAd == null) {
                interstitialAd = InterstitialAdManager.getInstance(this);
            }
        }
    }

    /**
     * Build palette adapter and observe selection events
     */
    private void setupPalette(ArrayList<String> ordered) {

        // Remove fully completed groups
        for (PathItem blk : blockList) {
            // For each filled block, counts how many paths of its colour are filled; if all are,
            // that colour is dropped from the palette. Removing an absent label again does
            // nothing, so repeated blocks of one colour are harmless.
            String id = blk.getKey();
            String label = blk.getLabel();
            if (selectedIds.contains(id)) {
                CopyOnWriteArrayList<PathItem> list = colorGroups.get(label);
                if (list == null) {
                    continue;
                }
                int count = 0;
                for (int k = 0; k < list.size(); k++) {
                    PathItem entry = list.get(k);
                    boolean included = selectedIds.contains(entry.getKey());
                    if (included) {
                        count++;
                    }
                }
                if (count == list.size()) {
                    ordered.remove(blk.getLabel());
                }
            }
        }
        // The adapter receives the pruned label list, but colorGroups is complete, and selectedIds
        // marks which paths are drawn.
        paletteAdapter = new ColorListAdapter();
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        paletteRecycler.setLayoutManager(llm);
        paletteAdapter.setData(ordered, colorGroups);
        paletteAdapter.setDrawnIds(selectedIds);
        paletteRecycler.setAdapter(paletteAdapter);

        // Change animations are turned off so notifyItemChanged in scrollToSelected updates the
        // item in place without a cross-fade.
        SimpleItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);

        paletteRecycler.setItemAnimator(animator);
        paletteAdapter.setPositionChangedListener(new ColorListAdapter.PositionListener() {
            @Override
            public void onComplete(int position) {
                // Clearing currentGroup also empties that colour's list in colorGroups, since both
                // refer to one list, so taps match nothing until another colour is selected.
                currentGroup.clear();
                paletteAdapter.setAnimating(true);
                // Removal waits 800 ms and is flagged as animating, so applySelection ignores
                // bucket taps in the meantime.
                paletteRecycler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The delayed removal can run after the user has left; it is
                                // skipped then so no sound or vibration plays.
                                if (isFinishing()) {
                                    return;
                                }
                                soundManager.playSuccessSound();
                                vibrateIfEnabled();
                                paletteAdapter.removeAt(position);
                                paletteAdapter.setAnimating(false);
                            }
                        },
                        800);
                // Restarts revealNextPiece from the first path of whichever group is selected
                // next.
                hintIndex = 0;
            }

            @Override
            public void onSelected(int position, String color) {
                selectedIndex = position;
                // Every palette selection triggers a full re-render so the newly selected colour's
                // paths are drawn for the new group.
                currentGroup = colorGroups.get(color);
                LogUtil.infoTagged(TAG, "\u5b8c\u6210\u4e00\u7ec4\u8fdb\u884c\u9ad8\u4eae\u8272");
                refreshView();
                hintIndex = 0;
            }
        });
        // Opens the editor with the first remaining colour selected and starts the bubble timer.
        paletteAdapter.select(0);
        if (adBubbleHelper != null) {
            adBubbleHelper.scheduleBubble();
        }
    }

    /**
     * VIP users get no rewarded manager and no listener. Callers that show an ad either check
     * rewardedAd for null or run only for non-premium users.
     */
    private void initRewardedAd() {
        if (AppConfig.getInstance().getVip()) {
            return;
        }
        if (rewardedAd == null) {
            // Manager and listener are created once per activity and reused for every rewarded
            // action.
            rewardedAd = RewardedAdManager.getInstance(this);
            // A reward is granted only once both onRewarded and onAdClosed have arrived, in either
            // order. Whichever comes second posts the reward. Both flags are reset before every
            // show() call.
            rewardListener = new AdEventListener() {
                @Override
                public void onAdClosed() {
                    // The close arrived before the shown event, so the grant is left for
                    // onRewarded.
                    if (!adShownPending) {
                        rewardPending = true;
                        return;
                    }

                    // The grant is posted 200 ms later on rippleLayout's handler, so the UI
                    // changes happen on the main thread after the ad screen has closed.
                    rippleLayout.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // This switch must stay identical to the one in onRewarded;
                                    // either callback may be the one that grants.
                                    switch (pendingAction) {
                                        // Grants by action: one tip for ATTEMPT, two tips plus
                                        // hiding the bubble for AUTOFILL, one bucket for BUCKET, a
                                        // canvas reset, an unwatermarked share picture for the
                                        // completion dialog, or passing the unlock checkpoint.
                                        case ACTION_AD_USE_ATTEMPT:
                                            showTipAnimation("1");
                                            hintManager.addTipCount(1);
                                            break;
                                        case ACTION_AD_AUTOFILL:
                                            showTipAnimation("2");
                                            hintManager.addTipCount(2);
                                            hideHintBubble();
                                            break;
                                        case ACTION_AD_USE_BUCKET:
                                            hintManager.addBucketCount(1);
                                            break;
                                        case ACTION_AD_RESET_CANVAS:
                                            resetCanvas();
                                            break;
                                        case ACTION_AD_SAVE_PIC:
                                            if (itemInfo != null) {
                                                completeBitmap = createShareBitmap(rawBitmap);
                                            }
                                            if (completeDialog != null) {
                                                completeDialog.updateImage(completeBitmap);
                                            }
                                            break;
                                        case ACTION_AD_REMOVE_UNLOCK:
                                            unlockTried = true;
                                            if (unlockDialog != null) {
                                                unlockDialog.dismiss();
                                            }
                                            break;
                                    }

                                    // The grant is consumed, and both counters are redrawn so the
                                    // new tip or bucket count shows at once.
                                    pendingAction = 0;
                                    updateButtons();
                                    updateHintCount();
                                    adShownPending = false;
                                }
                            },
                            200);
                    // Cleared again immediately so a second close event cannot grant twice.
                    adShownPending = false;
                }

                @Override
                public void onRewarded() {
                    // The reward arrived first; the grant is left for onAdClosed.
                    if (!rewardPending) {
                        adShownPending = true;
                        return;
                    }

                    rippleLayout.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    switch (pendingAction) {
                                        case ACTION_AD_USE_ATTEMPT:
                                            showTipAnimation("1");
                                            hintManager.addTipCount(1);
                                            break;
                                        case ACTION_AD_AUTOFILL:
                                            showTipAnimation("2");
                                            hintManager.addTipCount(2);
                                            hideHintBubble();
                                            break;
                                        case ACTION_AD_USE_BUCKET:
                                            hintManager.addBucketCount(1);
                                            break;
                                        case ACTION_AD_RESET_CANVAS:
                                            resetCanvas();
                                            break;
                                        case ACTION_AD_SAVE_PIC:
                                            if (itemInfo != null) {
                                                completeBitmap = createShareBitmap(rawBitmap);
                                            }
                                            if (completeDialog != null) {
                                                completeDialog.updateImage(completeBitmap);
                                            }
                                            break;
                                        case ACTION_AD_REMOVE_UNLOCK:
                                            unlockTried = true;
                                            if (unlockDialog != null) {
                                                unlockDialog.dismiss();
                                            }
                                            break;
                                    }

                                    pendingAction = 0;
                                    updateButtons();
                                    updateHintCount();
                                    adShownPending = false;
                                }
                            },
                            200);
                    // Cleared after posting so the handshake starts fresh for the next ad.
                    rewardPending = false;
                }
            };
        }
    }

    private void setupPhotoView() {
        // Minimum, medium and maximum zoom. A 12x limit lets tiny regions be enlarged enough to
        // tap.
        svgImageView.setScaleLevels(1f, 2f, 12f);
        // Taps on the picture and beside it both go through the same hit test with coordinates
        // relative to the picture.
        svgImageView.setOnPhotoTapListener(new com.github.chrisbanes.photoview.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                handleTapPoint(x, y);
            }
        });

        svgImageView.setOnOutsidePhotoTapListener(new com.github.chrisbanes.photoview.OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView view, float x, float y) {
                handleTapPoint(x, y);
            }
        });

        svgImageView.setOnScaleChangeListener(new com.github.chrisbanes.photoview.OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                updateZoomButton();
            }
        });

        svgImageView.setOnViewDragListener(new com.github.chrisbanes.photoview.OnViewDragListener() {
            @Override
            public void onDrag(float dx, float dy) {
                updateZoomButton();
            }
        });

        // Score 0 means the canvas has not been reset yet; resetCanvas sets it to 1.
        if ("twin".equalsIgnoreCase(itemInfo.Art_type) && progressRecord.getScore() == 0) {
            // Shows the reset hint when reopening an item that is already at least 30% done; for
            // example, 30 of 100 blocks gives 0.3, which qualifies.
            if (selectedIds.size() > 0 && (1.0f * selectedIds.size() / blockList.size()) >= 0.3) {
                flipHintImage.setVisibility(View.VISIBLE);
                flipHintImage.startFlip();
            }
        }
    }

    /**
     * Convert a tap in relative coordinates into SVG coordinates and look up the hit path
     */
    private void handleTapPoint(float x, float y) {
        // tapEnabled is false until the first render arrives and while a hit test is running, so
        // taps do not overlap; onPointHit sets it back.
        if (tapEnabled && currentGroup != null) {
            tapEnabled = false;
            RectF viewBox = svgDocument.getDocumentViewBox();
            float width = viewBox.width();
            float height = viewBox.height();
            // x and y are fractions of the displayed picture. With a 1000×800 view box, a tap at
            // (0.25, 0.5) becomes (250, 400) in SVG units.
            int tapX = (int) (width * x);
            int tapY = (int) (height * y);
            LogUtil.infoTagged(TAG,
                    "view \u5bbd " + svgImageView.getWidth() + " \u9ad8\u5ea6 " + svgImageView.getHeight());
            LogUtil.infoTagged(TAG,
                    "\u70b9\u51fb\u7684\u4f4d\u7f6e\uff1a\u6a2a\u5750\u6807 " + tapX + " \u7eb5\u5750\u6807 " + tapY);
            // The hit test runs on the thread pool with the current zoom, and its result comes
            // back through onPointHit.
            new FindSvgTask(this, currentGroup, selectedIds, svgImageView.getScale(), tapX, tapY)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showUnlockDialog() {

        String previewUrl = ResourceApi.buildUrl(itemInfo.Art_cover_preview_l);
        // The dialog shows its watch-ad option according to whether an ad is loaded right now.
        boolean adReady = rewardedAd == null ? false : rewardedAd.isReady();

        // The dialog and its callback are built once and reused for later checkpoints.
        if (unlockDialog == null) {
            unlockDialog = new UnlockPopup(this, false);
            unlockDialog.setCallback(
                    new UnlockPopup.PopupCallback() {
                        @Override
                        public void onClose() {
                        }

                        @Override
                        public void onWatchAd(boolean freeAllSubscription) {
                            // When freeAllSubscription is true, the handshake flags are reset
                            // before show() and the unlock action is recorded; otherwise the user
                            // is sent to subscribe.
                            if (freeAllSubscription) {
                                rewardPending = false;
                                adShownPending = false;
                                rewardedAd.show(SvgActivity.this, rewardListener);
                                pendingAction = ACTION_AD_REMOVE_UNLOCK;
                                unlockTried = false;
                            } else {
                                showSubscribePrompt();
                            }
                        }

                        @Override
                        public void onBuy() {
                        }

                        @Override
                        public void onShare(boolean removeAds) {
                            // Opens the subscription screen.
                            startActivity(new Intent(SvgActivity.this, SubActivity.class));
                        }
                    });
        }
        // A fresh preview URL and ad state are passed on each call, even when the dialog is
        // reused.
        unlockDialog.showAlternate(previewUrl, adReady);
    }

    /**
     * Starts false, so taps made before onSvgLoaded are ignored.
     */
    private boolean tapEnabled = false;

    /**
     * Handle hit detection results
     */
    public void onPointHit(boolean hit) {
        Log.d("luckylucky", "onPointHitted : " + hit);
        // On a hit, the palette entry, the picture and completion are refreshed; on a miss nothing
        // is redrawn. Taps are re-enabled in both cases.
        if (hit) {
            scrollToSelected();
            refreshView();
            checkCompletion();

            AppConfig app = AppConfig.getInstance();
            // Each successful tap records this item as pending unlock in the shared config.
            app.addPendingUnlock(itemInfo.Uuid);
        }
        tapEnabled = true;
    }

    /**
     * Called when the final save has completed. On the completion path it builds the watermarked
     * picture and opens the dialog; otherwise it returns RESULT_OK and closes the screen.
     */
    public void onFinished() {
        if (exitWithResult) {
            completeBitmap = createCompletePicture(rawBitmap);

            showCompleteDialog(false);
        } else {
            SvgActivity.this.setResult(RESULT_OK);
            SvgActivity.this.finish();
        }
        // Stops onPause, which follows finish or the dialog, from starting a second save.
        exiting = true;
    }

    /**
     * pictures[0] is the coloured drawing and pictures[1] an optional text layer; the matrix
     * restores the zoom and pan that were in place before the redraw.
     */
    public void onSvgLoaded(Picture[] pictures, Matrix matrix) {
        svgImageView.setImageDrawable(new PictureDrawable(pictures[0]));
        if (pictures[1] != null) {
            svgImageView.setTextPicture(pictures[1]);
        }
        svgImageView.getAttacher().setDisplayMatrix(matrix);

        // For non-premium users, the overlay stays until the 5 s guide timer from initAdViews has
        // fired.
        if (loadingLayout.getVisibility() == View.VISIBLE && (hintManager.isPremium() || guideHidden)) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 1000);
        }
        // The first finished render makes the picture tappable.
        tapEnabled = true;

        if (blockList.size() > 0) {
            // Rounded percentage of filled blocks; 7 of 9 gives 77.8, shown as 78.
            progressBar.setProgress((int) Math.round(1.0f * selectedIds.size() / blockList.size() * 100));
        }
    }

    /**
     * Keep the selected palette entry visible and refresh it
     */
    private void scrollToSelected() {
        // Does nothing before the palette exists or when no colour is selected.
        if (paletteAdapter == null) {
            return;
        }
        if (selectedIndex > -1) {
            RecyclerView.LayoutManager lm = paletteRecycler.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                int firstIndex = llm.findFirstVisibleItemPosition();
                int lastIndex = llm.findLastVisibleItemPosition();
                // Because && binds tighter than ||, this scrolls when the selection is left of the
                // visible range, or when it is right of it and the adapter reports it complete.
                if (selectedIndex < firstIndex || selectedIndex > lastIndex && paletteAdapter.isComplete(selectedIndex)) {
                    paletteRecycler.scrollToPosition(selectedIndex);
                }
            }
            // Clears the animating flag set by onComplete before the entry is redrawn with its new
            // fill state.
            paletteAdapter.animating = false;
            paletteAdapter.notifyItemChanged(selectedIndex);
        }
    }

    // A flag representing if it is a GIF item
    private boolean isGif = false;

    /**
     * Texture-directory bin file for non-"svg" items, kept so resetCanvas can parse it again.
     */
    File svgFile;
    /**
     * Last path reported by the download manager; it is stored only.
     */
    String downloadedPath;

    // Listen download progress and download result
    private SvgDownloadManager.DownloadListener downloadListener = new SvgDownloadManager.DownloadListener() {
        // Called when status changes
        @Override
        public void onProgress(String uuid, int progress) {
            // Events for other items sharing the manager are ignored; the text update is posted to
            // the UI thread.
            if (uuid.equals(itemInfo.Uuid)) {
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadingText.setText("Loading...(" + progress + "%)");
                            }
                        });
            }
        }

        // Called when download is completed
        @Override
        public void onResult(String uuid, String path) {

            // An empty uuid is a failure; a result for another item is ignored. The first failure
            // clears the listener and starts one more download. A second failure shows a toast and
            // closes the screen.
            downloadedPath = path;
            if (!TextUtils.isEmpty(uuid) && uuid.equals(itemInfo.Uuid)) {
                // A matching result loads the file directly. loadSvgFile posts its UI work itself,
                // but unzipping and decoding run on the calling thread.
                loadSvgFile();
            } else if (TextUtils.isEmpty(uuid)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstLoad) {
                            SvgDownloadManager.getInstance().removeListener(downloadListener);
                            startDownload();
                            firstLoad = false;
                            SvgDownloadManager.getInstance().startTask(itemInfo);

                        } else {
                            ToastUtil.showAppToast(getString(R.string.load_pic_failed), 0);
                            finish();
                        }
                    }
                });

            }
        }
    };

    /**
     * Both the first bubble and later ones start the same countdown with the duration the timer
     * supplies.
     */
    @Override
    public void onBubbleComplete(int duration) {
        animateProgressBubble(duration);
    }

    @Override
    public void onFirstBubble(int duration) {
        animateProgressBubble(duration);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the picture is ready. Afterwards it never closes the screen
        // directly: it starts a save, and onFinished closes the screen with RESULT_OK.
        if (svgReady) {
            saveAndFinish(false);
        }
    }

    /**
     * Show the extra-hint bubble with a countdown while a rewarded ad is ready
     */
    private void animateProgressBubble(int durationMs) {
        // Premium users and times when no rewarded ad is loaded get no bubble.
        if (hintManager.isPremium()) {
            return;
        }
        // only offer the bubble when an ad is on hand
        if (!rewardedAd.isReady()) {
            return;
        }

        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Integer division: a 5000 ms duration gives step 50. The animator counts
                        // 0..50 over 5000 ms, so the progress falls from 100 to 0.
                        final float step = durationMs / 100;
                        extraHintView.setVisibility(View.VISIBLE);

                        // Start a count down on the bubble layout to indicate how long is left before this goes
                        // away
                        final ValueAnimator vAnimator = ValueAnimator.ofInt(0, (int) step);
                        vAnimator.addUpdateListener(
                                new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(final ValueAnimator animation) {
                                        // Once the bubble has been hidden by a purchase or a
                                        // reward, further ticks stop updating it.
                                        if (extraHintView.getVisibility() != View.GONE) {
                                            int value = (Integer) animation.getAnimatedValue();
                                            bubbleTip.setProgress((step - value) * 100 / step);
                                        }
                                    }
                                });

                        vAnimator.addListener(
                                new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(final Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // When the countdown runs out, the bubble is hidden and
                                        // another one is scheduled.
                                        if (extraHintView.getVisibility() != View.GONE) {
                                            hideHintBubble();
                                        }
                                    }
                                });

                        vAnimator.setDuration(durationMs);
                        vAnimator.start();
                        // The "+2" matches the two tips the AUTOFILL reward grants when the bubble
                        // leads to an ad.
                        bubbleTip.setText("+2");
                    }
                });
    }

    /**
     * The dialog starts with the watermarked completeBitmap; onUnlock replaces it with the
     * unwatermarked version from createShareBitmap.
     */
    private void showCompleteDialog(boolean showDialog) {
        boolean isGif = itemInfo.isGif();
        // Tells the dialog whether to offer the watch-ad unlock.
        boolean adReady = rewardedAd == null ? false : rewardedAd.isReady();

        completeDialog =
                new CompletePopup(this, completeBitmap, showDialog, isGif,
                        ResourceApi.buildUrl(itemInfo.Art_complete_preview_l), adReady,
                        new CompletePopup.CompleteCallback() {
                            @Override
                            public void onSave() {
                                saveToGallery();
                            }

                            @Override
                            public void onShare() {
                                shareCompletePicture();
                            }

                            @Override
                            public void onUnlock() {
                                // VIP users get the unwatermarked picture at once; others watch an
                                // ad recorded as ACTION_AD_SAVE_PIC.
                                if (AppConfig.getInstance().getVip()) {
                                    if (itemInfo != null) {
                                        completeBitmap = createShareBitmap(rawBitmap);
                                    }
                                    if (completeDialog != null) {
                                        completeDialog.updateImage(completeBitmap);
                                    }
                                } else {

                                    // Handshake flags are reset before each show so a previous ad
                                    // cannot leave either one set.
                                    if (rewardedAd != null) {
                                        rewardPending = false;
                                        adShownPending = false;
                                        rewardedAd.show(SvgActivity.this, rewardListener);
                                        pendingAction = ACTION_AD_SAVE_PIC;
                                    }
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // Closing the dialog ends the screen, and the gallery flag is
                                // cleared.
                                finish();
                                savedToGallery = false;
                            }
                        });
        completeDialog.show();
    }

    /**
     * Show dialog for users when they need to buy hints
     */
    private void showPurchaseDialog(final int action) {
        // A second request while a dialog is open is dropped.
        if (bubbleShowing) {
            return;
        }
        bubbleShowing = true;

        PurchasePopup dialog = new PurchasePopup(this);
        dialog.setCallback(
                new PurchasePopup.PurchaseCallback() {
                    @Override
                    public void onDismiss() {
                        bubbleShowing = false;
                    }

                    @Override
                    public void onConfirm(boolean watchAd) {
                        if (watchAd) {
                            rewardPending = false;
                            adShownPending = false;

                            // action is its own 1–4 code, separate from the ACTION_AD_* values. 1
                            // → ATTEMPT, 2 → BUCKET, 3 → AUTOFILL, 4 → RESET. The extra-hint
                            // button passes 3 (ACTION_AD_USE_BUCKET), which is recorded as
                            // AUTOFILL and grants two tips.
                            if (action == 1) {
                                rewardedAd.show(SvgActivity.this, rewardListener);
                                pendingAction = ACTION_AD_USE_ATTEMPT;
                            } else if (action == 2) {
                                rewardedAd.show(SvgActivity.this, rewardListener);
                                pendingAction = ACTION_AD_USE_BUCKET;
                            } else if (action == 3) {
                                rewardedAd.show(SvgActivity.this, rewardListener);
                                pendingAction = ACTION_AD_AUTOFILL;
                            } else if (action == 4) {
                                rewardedAd.show(SvgActivity.this, rewardListener);
                                pendingAction = ACTION_AD_RESET_CANVAS;
                            }
                        } else {
                            showSubscribePrompt();
                        }
                    }

                    @Override
                    public void onYearlyPurchase(boolean weekly) {
                        // Opens the one-year subscription product for every choice.
                        String oneYr = "com.evvelix.always.color.one.year.new";
                        openPurchase(oneYr);
                    }
                });
        // Ad availability picks between watch-a-video texts and buy texts with the yearly price
        // label.
        boolean adReady = rewardedAd == null ? false : rewardedAd.isReady();

        String title = "";
        String desc = "";
        String yearPrice = "";
        String monthlyInfo = "";
        if (action == 1) {
            if (adReady) {
                title = getString(R.string.watch_video);
                desc = getString(R.string.hint_desc_ad);
                monthlyInfo = getString(R.string.feature_one4);
                yearPrice = getString(R.string.watch_now);
            } else {
                title = getString(R.string.buy_button);
                desc = getString(R.string.hint_desc);
                yearPrice = "$3.99/" + getString(R.string.year);
                monthlyInfo = getString(R.string.feature_one4);
            }
        } else if (action == 2) {
            if (adReady) {
                title = getString(R.string.watch_video_bucket);
                desc = getString(R.string.edit_desc_ad);
                monthlyInfo = getString(R.string.feature_one4);
                yearPrice = getString(R.string.watch_now);
            } else {
                title = getString(R.string.buy_button);
                desc = getString(R.string.edit_desc);
                yearPrice = "$3.99/" + getString(R.string.year);
                monthlyInfo = getString(R.string.feature_one4);
            }
        } else if (action == 3) {
            if (adReady) {
                title = getString(R.string.watch_video);
                desc = getString(R.string.extra_hint_desc_ad);
                monthlyInfo = getString(R.string.feature_one4);
                yearPrice = getString(R.string.watch_now);
            } else {
                title = getString(R.string.buy_button);
                desc = getString(R.string.hint_desc);
                yearPrice = "$3.99/" + getString(R.string.year);
                monthlyInfo = getString(R.string.feature_one4);
            }
        } else if (action == 4) {
            if (adReady) {
                title = getString(R.string.watch_video_reset);
                desc = getString(R.string.reset_desc_ad);
                monthlyInfo = getString(R.string.feature_one4);
                yearPrice = getString(R.string.watch_now);
            } else {
                title = getString(R.string.buy_button);
                desc = getString(R.string.reset_desc);
                yearPrice = "$3.99/" + getString(R.string.year);
                monthlyInfo = getString(R.string.feature_one4);
            }
        }
        // adReady also tells the dialog which confirm path to offer, and so which value onConfirm
        // receives.
        dialog.showOptions(title, desc, yearPrice, monthlyInfo, adReady);
    }

    @Override
    public void onClick(View v) {
        // Resets zoom and pan, then hides the reset button again.
        if (v == zoomResetButton) {
            svgImageView.fitToCenter();
            updateZoomButton();
        } else if (v == hintGifButton) {
            applySelection();

        } else if (v == saveButton) {
            // Leaves without the completion flow; record false leads to the back-press save path.
            requestExit(saveTitle, false);

        } else if (v == extraHintView) {
            // Extra-hint bubble: the purchase dialog maps code 3 to the AUTOFILL reward.
            showPurchaseDialog(ACTION_AD_USE_BUCKET);

        } else if (v == freeHintView) {
            // Free hint attempt functionality
            if (sUnlockedAll) {
                // get hint
                svgImageView.focusNextUnfilled(currentGroup, selectedIds);
            } else {
                // Without a global unlock, a free hint costs a rewarded ad worth one tip.
                showPurchaseDialog(ACTION_AD_USE_ATTEMPT);
            }

        } else if (v == autoFillView) {
            // Shown only to VIP users by updateButtons; it focuses the next unfilled region
            // without using a tip.
            svgImageView.focusNextUnfilled(currentGroup, selectedIds);


        } else if (v == paidHintView) {
            // Shown when tips remain; fillPieces uses a tip only if a region was found.
            fillPieces();
        } else if (v == hintButton) {
            revealNextPiece();
        } else if (v == flipHintImage) {
            // Premium users and a global unlock reset at once; others watch an ad first.
            if (hintManager.isPremium() || sUnlockedAll) {
                resetCanvas();
            } else {
                showPurchaseDialog(ACTION_AD_RESET_CANVAS);
            }

        }
    }


    /**
     * Iterate over the SVG document and capture paths grouped by block names
     */
    private void splitBlocks(List<SVGNodes.Node> nodes) {
        // Only top-level groups are read. The group whose id is "blocks" (any case) supplies
        // tappable paths, and every other group goes to otherList. Lists are appended to, which is
        // why resetCanvas clears them before parsing again.
        for (SVGNodes.Node node : nodes) {
            if (!(node instanceof SVGNodes.Group)) {
                continue;
            }
            SVGNodes.Group g = (SVGNodes.Group) node;
            if (g.id.equalsIgnoreCase("blocks")) {
                collectPaths(blockList, g);
            } else {
                collectPaths(otherList, g);
            }
        }
    }

    /**
     * Position in currentGroup for revealNextPiece; reset whenever a colour is selected or
     * completed.
     */
    int hintIndex = 0;

    // Save and leave, or go back to the previous screen
    private void exitOrFinish(boolean record) {
        // record true saves with the completion dialog to follow; false goes through
        // onBackPressed, which returns RESULT_OK after saving.
        if (record) {
            saveAndFinish(true);
        } else {
            onBackPressed();
        }
    }

    /**
     * Built on the first grant and reused, so its distances come from the screen size at that
     * time.
     */
    AnimatorSet tipAnimator;
    private BubbleTipView bubbleTip;

    /**
     * Show Tip hints in animated tile
     */
    private void showTipAnimation(final String tipCount) {
        tipText.setText(tipCount);
        // The sizes drive the tile's path: up a quarter of the screen, then right and up to the
        // top.
        int screenWidth = DisplayUtils.getScreenSize(this).first;
        int screenHeight = DisplayUtils.getScreenSize(this).second;

        // On a 1080×1920 screen, the tile first rises 480 px in 500 ms, then moves 540 px right
        // while rising to -1920 px, shrinking and fading.
        int moveRightDistance = (int)(screenWidth / 2);
        // only instantiate one time
        if (tipAnimator == null) {
            tipAnimator = new AnimatorSet();
            ValueAnimator moveRightAnimator = ValueAnimator.ofInt(0, moveRightDistance).setDuration(1500);
            moveRightAnimator.setInterpolator(new LinearInterpolator());
            moveRightAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (int) animation.getAnimatedValue();
                            animatedTile.setTranslationX(value);
                        }
                    });

            ValueAnimator firstRiseAnimator = ValueAnimator.ofInt(0, (int) (screenHeight / 4)).setDuration(500);
            firstRiseAnimator.setInterpolator(new LinearInterpolator());
            firstRiseAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (int) animation.getAnimatedValue();
                            animatedTile.setTranslationY(-value);
                        }
                    });

            ValueAnimator secondRiseAnimator = ValueAnimator.ofInt((int)(screenHeight / 4), screenHeight).setDuration(1500);
            secondRiseAnimator.setInterpolator(new LinearInterpolator());
            secondRiseAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (int) animation.getAnimatedValue();
                            animatedTile.setTranslationY(-value);
                        }
                    });

            ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1, 0).setDuration(1500);
            shrinkAnimator.setInterpolator(new LinearInterpolator());
            shrinkAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            animatedTile.setScaleX(value);
                            animatedTile.setScaleY(value);
                        }
                    });

            ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1, 0).setDuration(1000);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            animatedTile.setAlpha(value);
                        }
                    });

            // The first rise runs alone; the remaining four then start together, so the sequence
            // lasts about 2000 ms.
            tipAnimator.play(moveRightAnimator).with(secondRiseAnimator).with(shrinkAnimator).with(fadeAnimator).after(firstRiseAnimator);
            tipAnimator.addListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animatedTile.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animatedTile.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
        // A grant during a running animation updates only the number; the animation is not
        // restarted.
        if (tipAnimator.isRunning()) {
            return;
        }
        tipAnimator.start();

    }

    private void applySelection() {
        // Bucket fills are refused while the palette is still animating a removal or when no
        // non-empty group is selected.
        if (paletteAdapter == null ) {
            return;
        }
        if (paletteAdapter.animating) {
            return;
        }
        if (currentGroup == null) {
            return;
        }
        if (currentGroup.size() == 0) {
            return;
        }

        // Non-premium, non-album users who still have buckets (default 2) are tested for an unlock
        // checkpoint first; if the dialog opens, the fill is abandoned.
        if (!hintManager.isPremium() && !accessedFromAlbum) {
            int editTime = ((Integer) PrefsUtil.get(this, "edit_bucket_count", 2)).intValue();
            if (editTime > 0) {
                if (shouldShowUnlock()) {
                    return;
                }
            }
        }

        // consumeBucket runs only for non-VIP users because of short-circuit evaluation, so VIP
        // fills never use a bucket. A refusal opens the purchase dialog with code 2 (BUCKET).
        if (!AppConfig.getInstance().getVip() && !hintManager.consumeBucket() && !sUnlockedAll) {
            showPurchaseDialog(2);
        } else {
            for (PathItem item : currentGroup) {
                String key = item.getKey();
                // Keys already filled are logged and skipped, so selectedIds holds no duplicates
                // and its size stays comparable with blockList.
                if (selectedIds.contains(key)) {
                    LogUtil.error("\u9519\u8bef\u8b66\u544a, id\u5b58\u5728\u91cd\u590d\uff1a" + key);
                    continue;
                }
                selectedIds.add(key);
            }
            // 刷新画面
            refreshView();
            // 滚动到可见区域
            scrollToSelected();
            // 完成所有颜色区域，更新画面
            checkCompletion();

            AppConfig app = AppConfig.getInstance();
            app.addPendingUnlock(itemInfo.Uuid);
            // Same rounded percentage as in onSvgLoaded; for example, 45 of 60 gives 75.
            progressBar.setProgress((int) Math.round(1.0f * selectedIds.size() / blockList.size() * 100));

            // Restarts the bubble timer after each bucket use.
            adBubbleHelper.scheduleBubble();
        }
        // 刷新按钮和次数
        updateHintCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SvgActivity", "SvgActivity onCreate");
        this.setContentView(R.layout.activity_svg);

        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadingGif = (ImageView) findViewById(R.id.loading_gif);
        loadingText = (TextView) findViewById(R.id.loading_txt);

        nativeAdView = (TemplateView) findViewById(R.id.template_ad);
        saveButton = (View) findViewById(R.id.save_button);
        svgImageView = (PathImageView) findViewById(R.id.svg_view);
        paletteRecycler = (RecyclerView) findViewById(R.id.palette);
        zoomResetButton = (ImageView) findViewById(R.id.zoom_reset);

        hintGifButton = (GifImageView) findViewById(R.id.bucket);
        hintCountText = (TextView) findViewById(R.id.bucket_text);
        paidHintView = (View) findViewById(R.id.paid_hint);
        hintCountBadge = (TextView) findViewById(R.id.paid_hint_text);
        extraHintView = (View) findViewById(R.id.extra_hint);
        freeHintView = (View) findViewById(R.id.free_hint);
        autoFillView = (View) findViewById(R.id.auto_fill);
        bubbleTip = (BubbleTipView) findViewById(R.id.bubble_tips);
        overlayLayout = findViewById(R.id.overlay);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        loadingIndicator = (ImageView) findViewById(R.id.progressBar);
        loadingProgressLayout = (FrameLayout) findViewById(R.id.loading_layout);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        animatedTile = (FrameLayout) findViewById(R.id.animate_tile);
        tipText = (TextView) findViewById(R.id.text_tip);
        rippleLayout = findViewById(R.id.ripple);
        flipHintImage = findViewById(R.id.flip_hint);
        progressBar = findViewById(R.id.progress);

        saveButton.setOnClickListener(this);
        zoomResetButton.setOnClickListener(this);
        hintGifButton.setOnClickListener(this);
        paidHintView.setOnClickListener(this);
        freeHintView.setOnClickListener(this);
        autoFillView.setOnClickListener(this);
        extraHintView.setOnClickListener(this);
        flipHintImage.setOnClickListener(this);

        // Created before the two update calls below, which read its counts.
        hintManager = new EditQuota(this);
        ImageLoader2.loadImage("file:///android_asset/webp/load.gif", loadingGif);
        // The press animation is applied only on API 21 and later, where StateListAnimator exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator animator =
                    AnimatorInflater.loadStateListAnimator(this, R.anim.btn_press_anim);
            hintGifButton.setStateListAnimator(animator);
        }
        updateHintCount();
        updateButtons();
        // On the first edit ever, the review prompt is made pending and the preference cleared so this runs
        // only once.
        if (AppConfig.getInstance().isEditFirstTime()) {
            AppConfig app = AppConfig.getInstance();
            app.setReviewPending(true);
            PrefsUtil.put(this, "edit_first_time", Boolean.FALSE);
        }


        adBubbleHelper = new AdBubbleTimer();
        adBubbleHelper.setOnADBubbleListener(this);

        Boolean shock = (Boolean) PrefsUtil.get(this, "shock_switch", Boolean.TRUE);
        shockEnabled = shock.booleanValue();
        soundManager = new SoundPlayer(this);

        Boolean music = (Boolean) PrefsUtil.get(this, "music_switch", Boolean.TRUE);
        soundManager.setSoundEnabled(music.booleanValue());

        // Unpacks the Bundle that the static launchers build.
        Bundle bundle = this.getIntent().getBundleExtra("args");
        itemInfo = (ItemInfo) bundle.getParcelable("itemInfo");
        if (itemInfo == null) {
            this.finish();
        }
        isGif = itemInfo.isGif();
        accessedFromAlbum = bundle.getBoolean("isaccessed", false);

        LogUtil.infoTagged("luck", "isAccess2Album : " + accessedFromAlbum);
        // Unlock checkpoints apply only to non-premium users who did not come from the album.
        if (!hintManager.isPremium() && !accessedFromAlbum) {
            unlockTimes = itemInfo.Unlock_times;
        }
        // The progress bar draws one gap per checkpoint.
        if (unlockTimes > 0) {
            progressBar.setGapCount(unlockTimes);
        }
        // Order matters: saved progress must be loaded before setupPhotoView reads the record's
        // score, and prepareFile must run before initAdViews checks whether the loading overlay is
        // visible.
        loadSavedProgress();
        long startTime = System.currentTimeMillis();
        prepareFile();
        setupPhotoView();
        initAdViews();
        iapHelper = AppConfig.getInstance().getBillingClient();

        int displayWidth = DisplayUtils.getScreenSize(this).first;
        int displayHeight = DisplayUtils.getScreenSize(this).second;
        // Marks that the editor has run at least once in this process.
        if (sLaunched == false) {
            sLaunched = true;
        }
        LogReporter.attach(this);
    }

    /**
     * Looks up saved progress by item id. A new record is named after the id and stamped now; an
     * existing one restores its filled keys into selectedIds.
     */
    private void loadSavedProgress() {
        RecordRepository repo = RecordRepository.getInstance();
        progressRecord = repo.getRecordByUuid(itemInfo.Uuid);

        if (progressRecord == null) {
            progressRecord = new RecordEntity();
            progressRecord.setUuid(itemInfo.Uuid);
            progressRecord.setName(itemInfo.Uuid);
            progressRecord.setModifiedTime(System.currentTimeMillis());
        } else {
            ArrayList<String> savedLabels = progressRecord.getLabels();
            if (savedLabels != null && savedLabels.size() > 0) {
                selectedIds.addAll(savedLabels);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundManager != null) {
            soundManager.release();
        }

        if (adBubbleHelper != null) {
            adBubbleHelper.cancelTimer();
        }
        // If nothing was loaded, the download is cancelled, the listener removed and any partial
        // bin file deleted.
        if(svgLoaded == false){
            if(itemInfo != null) {
                SvgDownloadManager.getInstance().cancel(itemInfo.Uuid);
            }
            SvgDownloadManager.getInstance().removeListener(downloadListener);
            if (!TextUtils.isEmpty(binFilePath)) {
                File f = new File(binFilePath);
                if(f.exists()) {
                    f.delete();
                }
            }
        }

        // Releases the ripple effect and drops the parsed document.
        rippleLayout.release();
        if (svgDocument != null) {
            svgDocument = null;
        }

        hideLoading();

        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        // Frees the completion bitmap and closes its dialog so neither outlives the activity.
        if (completeBitmap != null) {
            completeBitmap.recycle();
            completeBitmap = null;
        }
        if (completeDialog != null) {
            completeDialog.dismiss();
            completeDialog = null;
        }
    }

    @Override
    protected void onPause() {
        // The ad SDK is told about the pause, and background music stops.
        IronSource.onPause(this);
        if (soundManager != null) {
            soundManager.stopBgMusic();
        }

        // 暂停后，保存进度
        if (svgReady && !exiting) {
            // Progress is saved with result false, so completing the save does not show the
            // completion dialog.
            saveProgress(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The ad SDK is told about the resume, and background music restarts.
        super.onResume();
        IronSource.onResume(this);
        if (soundManager != null) {
            soundManager.playBgMusic();
        }

        // 恢复后，刷新画面
        if (svgReady) {
            // Redraws the picture whenever the screen returns.
            refreshView();
        }
        updateHintCount();
        updateButtons();
        if (adContainer != null) {
            LogUtil.debug("adContainer visibility: " + adContainer.getVisibility());
        }
        // Premium users have the banner container removed from the layout outright.
        if (hintManager.isPremium() && adContainer != null) {
            if (adLayout.indexOfChild(adContainer) != -1) {
                adLayout.removeView(adContainer);
            }
        }
        // A VIP purchase made elsewhere closes any open unlock dialog.
        if (AppConfig.getInstance().getVip()) {
            if (unlockDialog != null) {
                unlockDialog.dismiss();
            }
        }
    }

    /**
     * Hides the spinner layout and stops its rotation; safe to call before the views are bound.
     */
    public void hideLoading() {
        if (loadingProgressLayout != null && loadingIndicator != null) {
            //获取到资源，隐藏加载中的界面
            loadingProgressLayout.setVisibility(View.INVISIBLE);
            loadingIndicator.clearAnimation();
        }
    }

    // Load  the SVG file
    private void prepareFile() {
        // The bin file path is computed even when the file is not downloaded yet, so onDestroy can
        // delete a partial file.
        cacheDir = AppFileUtils.getSvgDir(this);// SVG files directory
        binFileName = itemInfo.Uuid + ".bin";
        File binFile = new File(cacheDir, binFileName);
        binFilePath = binFile.getAbsolutePath();

        // A downloaded item loads at once; otherwise the overlay is shown and the listener waits
        // for the download result.
        if (AppFileUtils.isSvgDownloaded(itemInfo)) { //item has been downloaded
            loadSvgFile();
        } else {
            startDownload();
        }
    }

    /**
     * Decrypt SVG and build dual layer Picture instances
     */
    private void decryptSvgFile(File binFile) {
        // Used for "svg" items, which have no background bitmap.
        parseSvgFile(binFile, null);
    }

    /**
     * Reads and decrypts the file, parses the SVG and splits its paths, then sets up the palette.
     * svgReady is set only when the whole chain succeeds.
     */
    private void parseSvgFile(File binFile, Object rawBitmap) {
        try {
            byte[] data = CommonUtils.readFileToBytes(binFile);
            String decrypted = CipherUtil.decrypt(data);
            LogUtil.infoTagged(TAG, "decryptFroSvgBin--result" + decrypted);

            // An empty result deletes the file and asks for one fresh download; a second empty
            // result closes the screen with a toast.
            if (TextUtils.isEmpty(decrypted)) {
                if (firstLoad) {
                    binFile.delete();
                    startDownload();

                    firstLoad = false;
                    SvgDownloadManager.getInstance().startTask(itemInfo);
                } else {
                    finish();
                    ToastUtil.showAppToast(getString(R.string.svg_decrypt_failed), 0);
                }
                return;
            }
            // Repeating pattern tile handed to the render and save tasks.
            patternShader =
                    new BitmapShader(
                            BitmapFactory.decodeResource(getResources(), R.raw.ic_pattern),
                            Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
            textPaint = new TextPaint();
            // A malformed document throws here and is handled by the catch block below.
            svgDocument = SVG.getFromString(decrypted);
            // 变更画布大小
            SvgPictureBuilder.canvasWidth = (int) svgDocument.getDocumentViewBox().width();
            // These static sizes are shared with the picture builder and give the aspect ratio for
            // the completion and share pictures.
            SvgPictureBuilder.canvasHeight = (int) svgDocument.getDocumentViewBox().height();
            // 设置画布的参数
            progressRecord.setWidth(SvgPictureBuilder.canvasWidth);
            progressRecord.setHeight(SvgPictureBuilder.canvasHeight);

            SVGNodes.Group root = SVGNodes.root(svgDocument);
            List<SVGNodes.Node> svgChildren = root.getChildren();
            if (svgChildren != null && svgChildren.size() > 0) {
                int index = 0;
                splitBlocks(svgChildren);
                // With no fillable paths, the method returns and svgReady stays false.
                if (blockList == null || blockList.size() <= 0) {
                    Log.e(TAG, "SVG path list is empty");
                    return;
                }
                Log.d(TAG, "SVG blocks: " + blockList.size() + "  others: " + otherList.size());
                // 按颜色分组
                colorGroups = hintManager.groupByCategory(blockList);
                // Set sort indices for each category
                Set<String> keySet = colorGroups.keySet();
                ArrayList<String> labels = new ArrayList<>(keySet);
                // Each path gets the palette position of its colour; with labels [A, B, C], every
                // path of B gets index 1.
                for (index = 0; index < labels.size(); index++) {
                    String key = labels.get(index);
                    List<PathItem> sameColorPaths = colorGroups.get(key);
                    if (sameColorPaths != null) {
                        for (PathItem path : sameColorPaths) {
                            path.setIndex(index);
                        }
                    }
                }
                // The palette is built from the full label list; setupPalette removes colours that
                // are already complete.
                setupPalette(labels);
                svgImageView.setVisibility(View.VISIBLE);
                // Non-"svg" items draw their decoded image behind the paths.
                if (rawBitmap != null) {
                    svgImageView.setBgBitmap(rawBitmap);
                }
                // Only now do back presses, pauses and resumes act on the picture.
                svgReady = true;
            }
        } catch (Exception e) {
            // Any failure closes the screen and reports the file's md5 and size with the error
            // message.
            finish();
            ToastUtil.showAppToast(getString(R.string.svg_decrypt_failed), 0);
            JSONObject info = new JSONObject();
            try {
                info.put("uuid", itemInfo.Uuid);
                info.put("md5", Md5Util.fileMd5(binFile));
                info.put("size", CommonUtils.getFileSize(binFile));
                info.put("class", "SvgActivity");
                info.put("msg", e.getMessage());
            } catch (JSONException je) {
            }
            EventReporter.logEventTo(LogLevel.ERROR, "dec_svg_failed", info);
        }
    }

    /**
     * Map a native SVG to clickable PathItem entries
     */
    private void collectPaths(ArrayList<PathItem> result, SVGNodes.Group group) {
        // Only direct children are read; children that are not path elements are skipped.
        List<SVGNodes.Node> children = group.getChildren();
        for (SVGNodes.Node child : children) {
            PathItem item = createPathItem(child);
            if (item != null) {
                result.add(item);
            }
        }
    }

    /**
     * Create PathItem from individual path node
     */
    private PathItem createPathItem(SVGNodes.Node node) {
        // Returns null for any node that is not a path, and collectPaths skips those nulls.
        if (!(node instanceof SVGNodes.PathElement)) {
            return null;
        }
        SVGNodes.PathElement svgPath = (SVGNodes.PathElement) node;
        String id = svgPath.id;
        SVGNodes.PathDefinition definition = svgPath.pathDefinition;
        Matrix matrix = svgPath.transform;
        PathCollector collector = new PathCollector(definition);
        Path path = collector.getPath();
        int color = svgPath.getFillColor();
        // A fill of 0 becomes opaque black, so paths with no fill group together under
        // Color.BLACK.
        if (color == 0) {
            // fall back to black
            color = Color.BLACK;
        }

        PathItem pathItem = new PathItem(id, path, matrix);
        // The label is the colour's decimal ARGB int; opaque red 0xFFFF0000 gives "-65536".
        String colorHex = String.valueOf(color);
        pathItem.setLabel(colorHex);
        return pathItem;
    }

    /**
     * Re-render the SVG with the current fill state
     */
    private void refreshView() {
        // Transparency is off when nothing is filled or for "twin" items; otherwise it follows the
        // item's Transparent flag.
        Log.d(TAG, "SVG View \u5237\u65b0");

        boolean useTransparency = false;
        if (selectedIds.size() == 0 || "twin".equalsIgnoreCase(itemInfo.Art_type)) {
            useTransparency = false;
        }else {
            useTransparency = itemInfo.Transparent;
        }

        // The render runs on the thread pool with the current fills, group and background state.
        SvgRenderTask renderTask =
                new SvgRenderTask(
                        this,
                        blockList,
                        otherList,
                        currentGroup,
                        patternShader,
                        selectedIds,
                        textPaint,
                        isImageLoaded(), useTransparency);
        renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tells the tasks whether the view already holds a background picture.
     */
    private boolean isImageLoaded() {
        return svgImageView != null && svgImageView.hasBgPicture();
    }

    /**
     * Save progresses
     */
    private void saveAndFinish(boolean reward) {
        // The listener is detached so no palette completion animation or sound runs during the
        // exit save.
        exitWithResult = reward;
        paletteAdapter.setPositionChangedListener(null);
        saveProgress(true);
    }

    /**
     * Persist the current progress and render its snapshot
     */
    private void saveProgress(boolean result) {
        // 设置选中的块
        progressRecord.setLabels(selectedIds);
        // The record stores the filled keys, a new timestamp and the total block count.
        progressRecord.setModifiedTime(System.currentTimeMillis());

        int blocksize = blockList.size();
        int completeSize = selectedIds.size();
        progressRecord.setExpectedCount(blocksize);
        // "complete" is kept once reached, so the completion event is logged only on the first
        // save after finishing. 0 filled gives "empty"; 40 of 40 gives "complete"; anything
        // between gives "progress".
        if ("complete".equalsIgnoreCase(progressRecord.getGameMode())) {
            LogUtil.infoTagged(TAG, "Game complete");
        } else if (completeSize == 0) {// 还没有开始游戏
            progressRecord.setGameMode("empty");
        } else if (completeSize == blocksize) {
            progressRecord.setGameMode("complete");


            JSONObject info = new JSONObject();
            if (itemInfo != null) {
                try {
                    info.put("pic_uuid", itemInfo.Uuid);
                    info.put("action", "complete");
                } catch (JSONException je) {
                }
                EventReporter.logInfo(info);
            }
        } else {
            progressRecord.setGameMode("progress");
        }

        // Same transparency rule as refreshView, so the saved snapshot matches what is shown.
        boolean useTransparency = false;
        if (selectedIds.size() == 0 || "twin".equalsIgnoreCase(itemInfo.Art_type)) {
            useTransparency = false;
        }else {
            useTransparency = itemInfo.Transparent;
        }
        SvgSaveTask saveTask =
                new SvgSaveTask(
                        this,
                        blockList,
                        otherList,
                        patternShader,
                        selectedIds,
                        isImageLoaded(),
                        useTransparency,
                        svgImageView.getBgPicture(),
                        result);
        // result tells the task whether this save ends the screen; the record is passed as the
        // task's parameter.
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, progressRecord);


    }

    /**
     * Resets zoom, clears both path lists and hides the flip hint, then plays a ripple.
     * selectedIds is left as it is.
     */
    private void resetCanvas() {
        svgImageView.fitToCenter();
        updateZoomButton();
        blockList.clear();
        otherList.clear();

        flipHintImage.stopFlip();
        flipHintImage.clearAnimation();
        flipHintImage.setVisibility(View.GONE);
        // After 500 ms, a "twin" item not yet reset is parsed again with its background, which
        // rebuilds the palette. The score is then set to 1, so later checks treat the item as
        // reset.
        svgImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("twin".equalsIgnoreCase(itemInfo.Art_type)
                        && progressRecord.getScore() == 0) {
                    parseSvgFile(svgFile, rawBitmap);
                }
                svgImageView.setRippleMode(true);
                rippleLayout.startRipple(0, 0);
                progressRecord.setScore(1);
            }
        }, 500);
        // Touch is disabled for the 2.5 s the ripple runs.
        svgImageView.setEnabled(false);
        svgImageView.setClickable(false);
        // After the ripple, touch is re-enabled and the picture redrawn from whatever lists the
        // reparse left.
        svgImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                svgImageView.setRippleMode(false);
                svgImageView.setEnabled(true);
                svgImageView.setClickable(true);
                refreshView();
            }
        }, 2500);
    }


    /**
     * Save the finished picture to the gallery
     */
    private void saveToGallery() {
        // Repeat saves only show the saved toast.
        if (savedToGallery) {
            ToastUtil.showAppToast(getString(R.string.saved_gallery), 0);
            return;
        }

        // Under scoped storage no permission is requested; otherwise the write permission is asked
        // for at runtime.
        if (StorageCompat.isScopedStorage()) {
            if (isGif) {
                // GIF items download the preview in the background; the toast and dismissal happen
                // before that download finishes.
                downloadGifToGallery(ResourceApi.buildUrl(itemInfo.Art_complete_preview_l));

                ToastUtil.showAppToast(getString(R.string.saved_gallery), 0);
                if (completeDialog != null) {
                    completeDialog.dismiss();
                }
            } else {
                if (completeBitmap != null) {
                    // The bitmap is saved, then recycled, so a later share finds completeBitmap
                    // null.
                    savedToGallery = AppFileUtils.saveBitmapToGallery(completeBitmap, SvgActivity.this);
                    if (completeBitmap != null) {
                        completeBitmap.recycle();
                        completeBitmap = null;
                    }
                    if (completeDialog != null) {
                        completeDialog.dismiss();
                    }
                }
            }
        } else {
            // Same two paths as the scoped branch, run only after the permission is granted.
            com.yanzhenjie.permission.AndPermission.with(this)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .onGranted(data -> {
                        if (isGif) {
                            downloadGifToGallery(
                                    ResourceApi.buildUrl(itemInfo.Art_complete_preview_l));

                            ToastUtil.showAppToast(getString(R.string.saved_gallery), 0);
                            if (completeDialog != null) {
                                completeDialog.dismiss();
                            }
                        } else {
                            if (completeBitmap != null) {
                                savedToGallery =
                                        AppFileUtils.saveBitmapToGallery(completeBitmap, SvgActivity.this);
                                if (completeBitmap != null) {
                                    completeBitmap.recycle();
                                    completeBitmap = null;
                                }
                                if (completeDialog != null) {
                                    completeDialog.dismiss();
                                }
                            }
                        }
                    })
                    .onDenied(data -> ToastUtil.showAppToast(getString(R.string.no_permission), 0))
                    .start();
        }
    }


    /**
     * Shares the finished picture. GIF items fetch the preview and share the saved file's URI.
     * Other items share completeBitmap, which is null after saveToGallery has saved and recycled
     * it.
     */
    private void shareCompletePicture() {
        // Scoped storage needs no permission; older systems ask for write access first.
        if (StorageCompat.isScopedStorage()) {
            if (isGif) {
                downloadPictureToGallery(ResourceApi.buildUrl(itemInfo.Art_complete_preview_l), "");
            } else {
                if (completeBitmap != null) {
                    AppFileUtils.shareBitmap(SvgActivity.this, completeBitmap, "");
                } else {
                    LogUtil.debug("get picture fail \uff01");
                }
            }
        } else {
            com.yanzhenjie.permission.AndPermission.with(this)
                    .runtime()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .onGranted(data -> {
                        if (isGif) {
                            downloadPictureToGallery(ResourceApi.buildUrl(itemInfo.Art_complete_preview_l), "");
                        } else {
                            if (completeBitmap != null) {
                                AppFileUtils.shareBitmap(SvgActivity.this, completeBitmap, "");
                            } else {
                                LogUtil.debug("get picture fail \uff01");
                            }
                        }
                    })
                    .onDenied(data -> ToastUtil.showAppToast(getString(R.string.no_permission), 0))
                    .start();
        }
    }

    /**
     * Hands a MediaStore URI to the share helper.
     */
    private void shareImageUri(Uri imgUri, String description) {
        AppFileUtils.shareUri(this, imgUri, description);
    }

    /**
     * updates hints in tiles
     */
    private void updateButtons() {
        // VIP users see only auto-fill; others see the paid hint with its count when tips remain,
        // and the free hint otherwise.
        if (AppConfig.getInstance().getVip()) {
            hintCountBadge.setVisibility(View.GONE);
            freeHintView.setVisibility(View.GONE);
            paidHintView.setVisibility(View.GONE);
            autoFillView.setVisibility(View.VISIBLE);
        } else {
            autoFillView.setVisibility(View.GONE);
            hintCountBadge.setVisibility(View.VISIBLE);
            int tc = hintManager.getTipCount();
            if (tc > 0) {
                freeHintView.setVisibility(View.GONE);
                paidHintView.setVisibility(View.VISIBLE);
                hintCountBadge.setText(String.valueOf(tc));
            } else {
                paidHintView.setVisibility(View.GONE);
                freeHintView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the completion picture with a watermark. With a 1000×800 canvas and 1024 px output,
     * height is 800*1024/1000 = 819, scales are 4.096 and 3.276, and the bitmap is
     * (int)(270*4.096)=1105 by (int)(270*3.276)=884.
     */
    private Bitmap createCompletePicture(Bitmap rawBitmap) {
        RectF realRect = new RectF(PADDING, PADDING, 250+PADDING, 250+PADDING);
        RectF waterRect = new RectF(150, 230, 250, 250);
        // Heap limit in megabytes; under 512 MB the picture is 512 px wide, otherwise 2048 on
        // screens at least 640 dp wide and 1024 on others.
        long maxMemory = Runtime.getRuntime().maxMemory() /1048576;
        LogUtil.infoTagged("AppUtil\u865a\u62df\u673a\u5185\u5b58\u9650\u5236", Long.toString(maxMemory / 1048576));
        int outputWidth = 512;
        if (maxMemory < 512) {
            outputWidth = 512;
        } else {
            if (DisplayUtils.getScreenWidthDp(this) >= 640) {
                outputWidth = 2048;
            } else {
                outputWidth = 1024;
            }
        }
        // Integer arithmetic truncates; 819.2 becomes 819.
        int outputHeight  = SvgPictureBuilder.canvasHeight * outputWidth / SvgPictureBuilder.canvasWidth;

        // Both scales divide by the 250-unit width, which the layout square shares with its
        // height.
        float widthScale = outputWidth * 1.0f / realRect.width();
        float heightScale = outputHeight * 1.0f / realRect.width();

        // The frame is the picture plus PADDING on both sides, 270 units, scaled per axis.
        int completeWidth = (int) ((realRect.width() + PADDING * 2) * widthScale);
        int completeHeight = (int) ((realRect.width() + PADDING * 2) * heightScale);

        // In the 1000×800 example, the picture rect becomes (40.96, 32.76)-(1064.96, 851.76) and
        // the watermark rect (614.4, 753.48)-(1024, 819).
        scaleRect(realRect, widthScale, heightScale);
        scaleRect(waterRect, widthScale, heightScale);

        Bitmap picBitmap = Bitmap.createBitmap(
                (int) completeWidth,
                (int) completeHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(picBitmap);
        Bitmap background = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_share_picture);
        Rect dstRect = new Rect(0, 0, (int) completeWidth, (int) completeHeight);
        canvas.drawBitmap(
                background,
                null,
                dstRect,
                null);

        // "twin" items not yet reset, and items without a background bitmap, are drawn from the
        // vector document; others draw the background bitmap.
        boolean isTransparent = "twin".equalsIgnoreCase(itemInfo.Art_type)
                && progressRecord.getScore() == 0;
        if (isTransparent && svgDocument != null) {
            Picture svgPicture = svgDocument.renderToPicture();
            canvas.drawPicture(svgPicture, realRect);
        } else if (rawBitmap == null && svgDocument != null) {
            Picture svgPicture = svgDocument.renderToPicture();
            canvas.drawPicture(svgPicture, realRect);
        } else if (rawBitmap != null) {
            canvas.drawBitmap(rawBitmap, null, realRect, null);
        }

        Bitmap waterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        canvas.drawBitmap(waterBitmap, null, waterRect, null);
        return picBitmap;
    }

    /**
     * Same layout and sizing as createCompletePicture but without the watermark; it supplies the
     * picture unlocked by VIP or by the SAVE_PIC reward.
     */
    private Bitmap createShareBitmap(Bitmap rawBitmap) {
        RectF realRect = new RectF(PADDING, PADDING, 250 + PADDING, 250+PADDING);
        long maxMemory = Runtime.getRuntime().maxMemory() /1048576;
        LogUtil.infoTagged("AppUtil\u865a\u62df\u673a\u5185\u5b58\u9650\u5236", Long.toString(maxMemory / 1048576));
        int outputWidth = 512;
        if (maxMemory < 512) {
            outputWidth = 512;

        } else {
            if (DisplayUtils.getScreenWidthDp(this) >= 640) {
                outputWidth = 2048;
            } else {
                outputWidth = 1024;
            }
        }

        int outputHeight  = SvgPictureBuilder.canvasHeight * outputWidth / SvgPictureBuilder.canvasWidth;

        float widthScale = outputWidth * 1.0f / realRect.width();
        float heightScale = outputHeight * 1.0f / realRect.width();

        int completeWidth = (int) ((realRect.width() + PADDING * 2) * widthScale);
        int completeHeight = (int) ((realRect.width() + PADDING * 2) * heightScale);

        scaleRect(realRect, widthScale, heightScale);

        Bitmap picBitmap = Bitmap.createBitmap(
                (int) completeWidth,
                (int) completeHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(picBitmap);
        Bitmap background = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_share_picture);
        Rect dstRect = new Rect(0, 0, (int) completeWidth, (int) completeHeight);
        canvas.drawBitmap(
                background,
                null,
                dstRect,
                null);

        boolean isTransparent = "twin".equalsIgnoreCase(itemInfo.Art_type)
                && progressRecord.getScore() == 0;
        if (isTransparent && svgDocument != null) {
            Picture svgPicture = svgDocument.renderToPicture();
            canvas.drawPicture(svgPicture, realRect);
        } else if (rawBitmap == null && svgDocument != null) {
            Picture svgPicture = svgDocument.renderToPicture();
            canvas.drawPicture(svgPicture, realRect);
        } else {
            canvas.drawBitmap(rawBitmap, null, realRect, null);
        }

        return picBitmap;
    }

    /**
     * Scales a rect in place per axis. It is skipped when widthScale is exactly 1, and heightScale
     * is then ignored.
     */
    private void scaleRect(RectF rect, float widthScale, float heightScale) {
        // Example: (10,10)-(260,260) with scales 2 and 1.5 becomes (20,15)-(520,390).
        if (widthScale != 1) {
            float left = rect.left * widthScale;
            float top = rect.top * heightScale;
            float right = rect.right * widthScale;
            float bottom = rect.bottom * heightScale;
            rect.set(left, top, right, bottom);
        }
    }

    /**
     * Fetches the GIF preview with a 20 s connect and 120 s read timeout; the callbacks run on
     * OkHttp's worker thread.
     */
    private void downloadGifToGallery(String path) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(120L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        Request.Builder bld = new Request.Builder();
        bld.url(path);
        Request request = bld.build();
        Call call = client.newCall(request);

        // Failures are only logged, so savedToGallery stays false.
        call.enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, e.toString());
                        Log.d(TAG, "\u4e0b\u8f7d\u5931\u8d25 ");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.body() != null) {
                            InputStream is = null;
                            try {
                                is = response.body().byteStream();

                                // Stored under Pictures/<app name> as <app name>_<millis>.gif.
                                String dir = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                                String name = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
                                Uri uri = StorageCompat.insertToMediaStore(getContentResolver(), is, dir, name, 0, 0, 0);

                                // savedToGallery is written from the network thread.
                                if(uri != null){
                                    savedToGallery = true;
                                }else {
                                    savedToGallery = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (is != null) is.close();
                                } catch (IOException e) {
                                    LogUtil.infoWithTag(TAG, e.toString());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same download and MediaStore insert as downloadGifToGallery, then the stored file's URI is
     * shared; the name always ends in .gif.
     */
    private void downloadPictureToGallery(String path, String description) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(120L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();

        Request.Builder bld = new Request.Builder();
        bld.url(path);
        Request request = bld.build();
        Call call = client.newCall(request);

        call.enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, e.toString());
                        Log.d(TAG, "\u4e0b\u8f7d\u5931\u8d25 ");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.body() != null) {
                            InputStream is = null;
                            try {
                                is = response.body().byteStream();

                                String dir = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                                String name = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
                                Uri uri = StorageCompat.insertToMediaStore(getContentResolver(), is, dir, name, 0, 0, 0);

                                if(uri != null){
                                    savedToGallery = true;
                                }else {
                                    savedToGallery = false;
                                }
                                // Sharing happens only when the insert returned a URI.
                                if (savedToGallery) {
                                    shareImageUri(uri, description);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (is != null) is.close();
                                } catch (IOException e) {
                                    LogUtil.infoWithTag(TAG, e.toString());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Finish the puzzle once all blocks are filled in
     */
    private void checkCompletion() {
        // When every block is filled, zoom is reset and a sound played 300 ms later, and then the
        // completion sequence starts.
        if (blockList.size() == selectedIds.size()) {
            svgImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    svgImageView.fitToCenter();
                    soundManager.playLevelSound();
                    onPuzzleComplete();
                }
            }, 300);
        }
        // Also shows the reset hint for "twin" items that reach 30% during play.
        if ("twin".equalsIgnoreCase(itemInfo.Art_type)
                && progressRecord.getScore() == 0) {
            if (selectedIds.size() > 0 && (1.0f * selectedIds.size() / blockList.size()) >= 0.3) {
                flipHintImage.setVisibility(View.VISIBLE);
                flipHintImage.startFlip();
            }
        }
    }

    /**
     * Ignores an empty product id and does nothing without a billing client.
     */
    private void openPurchase(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (iapHelper != null) {
            // The listener is replaced on each call; a purchase refreshes both counters, hides the
            // bubble and the banner.
            iapHelper.setOnIapListener(new IapListener() {
                @Override
                public void onUnlock() {

                }

                @Override
                public void onPurchase(String s, double price, String currency, String receipt) {
                    updateHintCount();
                    updateButtons();
                    hideHintBubble();
                    adContainer.setVisibility(View.GONE);
                }
            });
            // Starts the subscription flow for the given product.
            iapHelper.buySubscription(SvgActivity.this, key);
        }
    }

    /**
     * Logs the level event, then after 500 ms runs requestExit with record true. That leads
     * through an optional interstitial and saveAndFinish(true) to onFinished, which opens the
     * completion dialog.
     */
    private void onPuzzleComplete() {
        AnalyticsEvents.logLevelAchieved("complete");

        svgImageView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        requestExit(completeMessage, true);
                    }
                },
                500);
    }

    /**
     * VIP users get the active icon with no count.
     */
    private void updateHintCount() {
        if (AppConfig.getInstance().getVip()) {
            hintGifButton.setImageResource(R.drawable.active_root);
            hintCountText.setVisibility(View.GONE);
        } else {
            int countV = hintManager.getBucketCount();
            // Shows "AD" with the inactive icon when no buckets remain, otherwise the count with
            // the active icon.
            String text = "AD";

            if (countV > 0) {
                text = String.valueOf(countV);
            }

            if (countV > 0) {
                hintGifButton.setImageResource(R.drawable.active_root);
            } else {
                hintGifButton.setImageResource(R.drawable.inactive_root);
            }
            hintCountText.setText(text);
        }
    }

    /**
     * The reset button shows once zoom passes 1.5x or the pan exceeds 150 px on either axis; scale
     * 1.6, or a pan of 151 px, shows it.
     */
    private void updateZoomButton() {
        float scale = svgImageView.getScale();
        PointF pMove = svgImageView.getTranslate();
        if (scale > 1.5f || Math.abs(pMove.x) > 150 || Math.abs(pMove.y) > 150) {
            zoomResetButton.setVisibility(View.VISIBLE);
        } else {
            zoomResetButton.setVisibility(View.GONE);
        }
    }

    // Show the loading state and wait for the download
    private void startDownload() {
        loadingText.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        SvgDownloadManager.getInstance().addListener(downloadListener);
    }

    // After first time download, load from local file
    private void loadSvgFile() {
        // The listener is removed first so a late duplicate result does not load the file twice.
        SvgDownloadManager.getInstance().removeListener(downloadListener);
        // "svg" items decrypt the downloaded bin on the UI thread; every other type is a zip of a
        // texture bin plus an encrypted background.
        if ("svg".equals(itemInfo.Art_type)) {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            File binFile = SvgDownloadManager.getBinFile(itemInfo.Uuid);
                            decryptSvgFile(binFile);
                            svgLoaded = true;
                        }
                    });

        } else {
            LogUtil.debug("handleDownloadFile");
            File textureDir = AppFileUtils.getTextureDir(this);

            // Unzips only when the item is not already unpacked; a failure is reported, and
            // loading still tries the expected files.
            if (!AppFileUtils.isItemDownloaded(itemInfo)) {

                File zip = SvgDownloadManager.getBinFile(itemInfo.Uuid);
                try {
                    List<File> fileList = ZipUtils.unzip(zip, textureDir);
                    if (fileList != null && fileList.size() > 0) {

                        for (File file : fileList) {
                            LogUtil.debug("File List: " + file.getAbsolutePath());
                        }
                    } else {
                        LogUtil.debug("File List is empty");
                    }

                } catch (IOException e) {
                    JSONObject info = new JSONObject();
                    try {
                        info.put("uuid", itemInfo.Uuid);
                        info.put("md5", Md5Util.fileMd5(zip));
                        info.put("size", CommonUtils.getFileSize(zip));
                        info.put("class", "SvgActivity");
                        info.put("msg", e.getMessage());
                    } catch (JSONException je) {
                    }
                    EventReporter.logEventTo(LogLevel.ERROR, "unzip_failed", info);
                }
            }

            String uuid = itemInfo.Uuid;
            String dirPath = textureDir.getAbsolutePath();

            // Kept in a field so resetCanvas can parse it again later.
            svgFile = AppFileUtils.getBinFile(dirPath, uuid);
            File bgpFile = AppFileUtils.getBgpFile(dirPath, uuid);

            try {
                // The background is decrypted and decoded here, on the thread that called
                // loadSvgFile.
                byte[] data = CommonUtils.readFileToBytes(bgpFile);
                byte[] rawBitmapInfo = CipherUtil.decryptBytes(data);
                rawBitmap = BitmapFactory.decodeByteArray(rawBitmapInfo, 0, rawBitmapInfo.length);
            } catch (Exception e) {
                JSONObject info = new JSONObject();
                try {
                    info.put("uuid", itemInfo.Uuid);
                    info.put("md5", Md5Util.fileMd5(bgpFile));
                    info.put("size", CommonUtils.getFileSize(bgpFile));
                    info.put("class", "SvgActivity");
                    info.put("msg", e.getMessage());
                } catch (JSONException je) {
                }
                EventReporter.logEventTo(LogLevel.ERROR, "dec_image_failed", info);
            } catch (OutOfMemoryError error) {
                if (rawBitmap != null) {
                    rawBitmap.recycle();
                    rawBitmap = null;
                }
                JSONObject info = new JSONObject();
                try {
                    info.put("uuid", itemInfo.Uuid);
                    info.put("class", "SvgActivity");
                } catch (JSONException je) {
                }
                EventReporter.logEventTo(LogLevel.ERROR, "dec_image_oom", info);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "twin" items not yet reset are parsed without the background; after a reset
                    // they show it.
                    if ("twin".equalsIgnoreCase(itemInfo.Art_type) && progressRecord.getScore() == 0) {
                        parseSvgFile(svgFile, null);
                    } else {
                        parseSvgFile(svgFile, rawBitmap);
                    }
                    svgLoaded = true;
                }
            });
        }

        // Logs an "open" event each time a picture is loaded.
        JSONObject info = new JSONObject();
        try {
            info.put("pic_uuid", itemInfo.Uuid);
            info.put("action", "open");
        } catch (JSONException je) {
        }
        EventReporter.logInfo(info);
    }


    /**
     * Shows a toast and opens the subscription screen.
     */
    private void showSubscribePrompt() {
        StyleableToast toast =
                StyleableToast.makeText(this, getString(R.string.sub_first), 0, R.style.LuckyToast);
        toast.show();
        startActivity(new Intent(this, SubActivity.class));
    }

    /**
     * Hides the bubble and starts the timer again so a new bubble can appear.
     */
    private void hideHintBubble() {
        extraHintView.setVisibility(View.GONE);
        if (adBubbleHelper != null) {
            adBubbleHelper.scheduleBubble();
        }
    }

    /**
     * Returns a fresh copy of the view's zoom and pan matrix, or null when the view is missing.
     */
    public Matrix getImageMatrix() {
        if (svgImageView != null) {
            Matrix matrix = new Matrix();
            svgImageView.getAttacher().getSuppMatrix(matrix);
            return matrix;
        }
        return null;
    }


    // reveal next fragment of color region
    private void revealNextPiece() {
        // Fills the next unfilled path of the current group. Already-filled paths are skipped by
        // recursion; with paths [a(filled), b] and hintIndex 0, it advances to 1 and fills b.
        if (currentGroup == null) {
            return;
        }
        if (hintIndex >= currentGroup.size()) {
            return;
        }
        // Stops once hintIndex reaches the end of the group.
        String id = currentGroup.get(hintIndex).getKey();
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
            hintIndex++;
        } else {
            // Recursion depth grows with the number of filled paths in a row.
            hintIndex++;
            revealNextPiece();
            return;
        }
        refreshView();
        scrollToSelected();
    }


    // use a paid hint to focus the next unfilled region
    private void fillPieces() {

        // A tip is used only when a region was actually focused.
        if (svgImageView.focusNextUnfilled(currentGroup, selectedIds)) {
            hintManager.consumeTip();
        }
        updateButtons();
    }

    /**
     * Leave the editor, showing an interstitial ad first when one is ready
     */
    private void requestExit(String message, boolean record) {
        // Stored before any ad so onFinished knows which path the exit took.
        exitWithResult = record;
        // Without a manager (VIP or remove-ads), the exit happens at once.
        if (interstitialAd == null) {
            exitOrFinish(record);
            return;
        }
        // If ad couldn't be loaded, accept the request
        if (!interstitialAd.isReady() || AppConfig.getInstance().shouldSkipShow()) {
            exitOrFinish(record);
            return;
        }
        // The exit waits until the interstitial is closed.
        interstitialAd.show(
                new AdEventListener() {
                    @Override
                    public void onAdClosed() {
                        exitOrFinish(record);
                    }
                });

    }

    /**
     * Vibrates only when the "shock_switch" preference was on at creation.
     */
    private void vibrateIfEnabled() {
        if (shockEnabled) {
            AppFileUtils.vibrate(SvgActivity.this, 30, 1);
        }
    }

    /**
     * Show the loading indicator with its rotation animation
     */
    public void showLoading() {
        // Shows the spinner and starts its rotation, but not once the activity is finishing.
        if (loadingProgressLayout != null && loadingIndicator != null && !isFinishing()) {
            //显示加载中的界面
            loadingProgressLayout.setVisibility(View.VISIBLE);
            //开始播放动画
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
            loadingIndicator.startAnimation(rotation);
        }
    }

    /**
     * Set by the 5 s timer in initAdViews; lets onSvgLoaded hide the loading overlay for
     * non-premium users.
     */
    private boolean guideHidden = false;
}
