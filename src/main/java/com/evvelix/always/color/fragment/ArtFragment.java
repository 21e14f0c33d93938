/*
 * Shows the user's started coloring records as a two-column grid and opens a preview dialog for
 * the tapped one. loadArtList pairs records with item data on a background thread and refills the
 * list the adapter already holds. A tap stores the item and record in selectedItem and
 * selectedArt. For complete records it then builds previewBitmap, by decrypting a texture bitmap
 * or SVG and framing it on a textured background. It then shows an ArtDialog whose
 * ArtPanelCallback calls back into the share, save, delete and editor methods. Rewarded,
 * interstitial and native ads are set up only when the user is not VIP, and the waitingForAd and
 * adClosedEarly flags decide whether the framed image carries the logo.
 */
package com.evvelix.always.color.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidx.StorageCompat;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.SvgActivity;
import com.evvelix.always.color.ads.AdCallback;
import com.evvelix.always.color.ads.AdEventListener;
import com.evvelix.always.color.ads.NativeAdLoader;
import com.evvelix.always.color.ads.manager.InterstitialAdManager;
import com.evvelix.always.color.ads.manager.RewardedAdManager;
import com.evvelix.always.color.adapter.ArtAdapter;
import com.evvelix.always.color.base.BaseFragment;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.bean.UnlockPicBean;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.CipherUtil;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.always.color.util.EventReporter;
import com.evvelix.always.color.util.ImageLoader2;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.always.color.view.BaseDialog;
import com.evvelix.always.color.view.dialog.ArtDialog;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.Md5Util;
import com.evvelix.color.common.util.ToastUtil;
import com.github.mivetra.LogLevel;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtFragment extends BaseFragment {
    /**
     * initView hands this same list instance to the adapter, and loadArtList clears and refills it
     * in place rather than replacing it.
     */
    private List<Pair<ItemInfo, RecordEntity>> itemPairs = new ArrayList<>();
    private ArtAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private RelativeLayout emptyLayout;
    /**
     * Blocks further item taps while a preview is open. It is set on tap and cleared when the
     * dialog is dismissed or the visibility hint changes.
     */
    boolean isBusy = false;
    /**
     * Null when the user is VIP or has removed ads; ArtPanelCallback checks for null before using
     * it.
     */
    InterstitialAdManager interstitialHelper;
    /**
     * Last tapped item and record. composeBitmap and composePicture read selectedArt for the art
     * size, and the reward listener reloads from both, so they must be set before loadArtImage
     * runs.
     */
    private ItemInfo selectedItem;
    private RecordEntity selectedArt;
    ArtDialog previewDialog;
    /**
     * Framed preview owned by this fragment. It is recycled and nulled after a share or a bitmap
     * save and in onDestroy, so a later dialog may receive null.
     */
    Bitmap previewBitmap;
    /**
     * Written on the AsyncTask's background thread by loadArtList.
     */
    private List<RecordEntity> artList;
    private TemplateView adView;
    /**
     * Set by startPreview from the tapped item. The share and save methods use it to choose
     * between downloading the GIF from previewUrl and using previewBitmap.
     */
    private boolean isGif = false;

    private String previewUrl = "";

    /**
     * Both stay null for VIP users, because initRewardAd creates them only otherwise.
     */
    RewardedAdManager rewardHelper;
    AdEventListener rewardListener;
    /**
     * While true, composed previews leave out the logo. Together with adClosedEarly it tracks the
     * order of the rewarded ad's reward and close callbacks.
     */
    boolean waitingForAd = false;
    /**
     * Set when the ad closes before the reward arrives, so onRewarded does the reload. It is
     * cleared by onRewarded and before each rewarded ad is shown.
     */
    boolean adClosedEarly = false;
    /**
     * True once a save has reached the gallery, after which saveToGallery only repeats the success
     * toast. It is cleared when the dialog is dismissed.
     */
    boolean saveSucceeded = false;


    /**
     * Reloads the grid only when AppConfig reports picture data; otherwise the current list is
     * kept.
     */
    private void refreshListIfNeeded() {
        if (AppConfig.getInstance().hasPictureData()) {
            loadArtList();
        }
    }

    /**
     * Fills previewBitmap for the item. "svg" items read <Uuid>.bin from the svg directory. Other
     * types prefer the encrypted bgp bitmap and fall back to the bin SVG, except that a completed
     * "twin" with score 0 always uses the bin file. When no file exists or none loads,
     * previewBitmap is null.
     */
    final void loadArtImage(ItemInfo dataItem, RecordEntity record) {
        previewBitmap = null;
        if ("svg".equals(dataItem.Art_type)) {
            String svgDir = AppFileUtils.getSvgDir(getContext());
            String fileName = dataItem.Uuid + ".bin";
            File dir = new File(svgDir);
            if (!dir.exists()) {
                // The directory is created when missing, though the file check that follows then
                // fails and only logs.
                dir.mkdirs();
            }
            File sourceFile = new File(svgDir, fileName);
            if (sourceFile.exists()) {
                loadSvgFile(sourceFile);
            } else {
                LogUtil.error("svg file is not exist");
            }
        } else {
            String uuid = dataItem.Uuid;
            String textureDir = AppFileUtils.getTextureDir(getContext()).getAbsolutePath();
            File binFile = AppFileUtils.getBinFile(textureDir, uuid);
            File bgpFile = AppFileUtils.getBgpFile(textureDir, uuid);
            boolean nonFilledTwin = "twin".equalsIgnoreCase(dataItem.Art_type) && record.getScore() == 0;
            if (record.isComplete() && nonFilledTwin) {
                loadSvgFile(binFile);
            } else {
                if (bgpFile.exists()) {
                    try {
                        // Decryption or decode errors are caught below, so this branch never
                        // throws to the caller.
                        byte[] encrypted = CommonUtils.readFileToBytes(bgpFile);
                        byte[] imageBytes = CipherUtil.decryptBytes(encrypted);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        previewBitmap = composeBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (binFile.exists()) {
                    loadSvgFile(binFile);
                } else {
                    LogUtil.error("svg file is not exist");
                }
            }
        }
    }

    /**
     * Lays the art over the textured background and adds the logo unless waitingForAd. Layout is
     * defined on a 270-unit square: art at (10,10)-(260,260), logo at (150,230)-(250,250).
     * Example: maxSize 1024, width 800, height 600 gives h = 600*1024/800 = 768. scaleX =
     * 1024/250 = 4.096 and scaleY = 768/250 = 3.072, so the output is 1105 x 829 and the art rect
     * becomes (40.96,30.72)-(1064.96,798.72). Kept in step with composePicture.
     */
    private Bitmap composeBitmap(Bitmap src) {
        // The 270-unit square is the whole output. The art fills 10..260 on each axis, leaving a
        // 10-unit textured margin all round.
        int border = 270;
        // initial location by svg image
        int dstW = 250;
        int dx = 10;
        int dstH = 250;
        int dy = 10;
        RectF dst = new RectF(dx, dy, dx + dstW, dy + dstH);
        RectF destBound = null;
        // destBound stays null while waitingForAd, and every later use of it sits behind the same
        // check.
        if (!waitingForAd) {
            destBound = new RectF(150, 230, 250, 250);
        }

        // judge max memory config
        long heapSize = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        LogUtil.infoTagged("AppUtil虚拟机内存限制", Long.toString(heapSize));
        int maxSize;
        if (heapSize < 512) {
            maxSize = 512;
        } else {
            if (DisplayUtils.getScreenWidth(getContext()) >= 640) {
                maxSize = 2048;
            } else {
                maxSize = 1024;
            }
        }
        // The record's width and height are the art's size. A value of zero or less falls
        // back to maxSize, so both missing gives a square.
        int mWidth = selectedArt.getWidth() > 0 ? selectedArt.getWidth() : maxSize;
        int mHeight = selectedArt.getHeight() > 0 ? selectedArt.getHeight() : maxSize;

        int w = maxSize;
        int h = (int) (mHeight * maxSize * 1.0f / mWidth);

        // using new locations
        float scaleX = w * 1.0f / dst.width();
        // Both scales divide by the 250-unit art width because the art rect is square, so scaleY
        // alone carries the record's aspect ratio.
        float scaleY = h * 1.0f / dst.width();
        // real image size
        int width = (int) (border * scaleX);
        // The int casts truncate, so the output can be up to a pixel short of the exact scaled
        // size.
        int height = (int) (border * scaleY);
        scaleRect(dst, scaleX, scaleY);
        if (!waitingForAd) {
            scaleRect(destBound, scaleX, scaleY);
        }

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Rect bgpDest = new Rect(0, 0, width, height);
        // The background resource is stretched over the full output and decoded again on each
        // call.
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.preview_textture_background), null, bgpDest, null);
        // A null source rect draws the whole bitmap stretched into dst, so the bitmap's own aspect
        // is ignored in favour of the record's.
        canvas.drawBitmap(src, null, dst, null);
        if (!waitingForAd) {
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo), null, destBound, null);
        }
        return newBitmap;
    }

    /**
     * Same sizing and layout as composeBitmap, but for an SVG rendered to a Picture. Example:
     * under a 512 MB heap with width and height both 0, maxSize and h are 512 and both scales are
     * 2.048. The output is then 552 x 552, with the art at (20.48,20.48)-(532.48,532.48).
     */
    private Bitmap composePicture(Picture picture) {
        int border = 270;
        // initial location by svg image
        int dstW = 250;
        int dx = 10;
        int dstH = 250;
        int dy = 10;
        RectF dst = new RectF(dx, dy, dx + dstW, dy + dstH);
        RectF destBound = null;
        if (!waitingForAd) {
            destBound = new RectF(150, 230, 250, 250);
        }

        // judge max memory config
        long heapSize = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        LogUtil.infoTagged("AppUtil虚拟机内存限制", Long.toString(heapSize));
        int maxSize;
        if (heapSize < 512) {
            maxSize = 512;
        } else {
            if (DisplayUtils.getScreenWidth(getContext()) >= 640) {
                maxSize = 2048;
            } else {
                maxSize = 1024;
            }
        }
        int mWidth = selectedArt.getWidth() > 0 ? selectedArt.getWidth() : maxSize;
        int mHeight = selectedArt.getHeight() > 0 ? selectedArt.getHeight() : maxSize;

        int w = maxSize;
        // h keeps the record's height-to-width ratio against a width of maxSize; for example, 800
        // wide by 600 high at maxSize 2048 gives h = 1536.
        int h = (int) (mHeight * maxSize * 1.0f / mWidth);

        // using new locations
        float scaleX = w * 1.0f / dst.width();
        float scaleY = h * 1.0f / dst.width();
        // real image size
        int width = (int) (border * scaleX);
        int height = (int) (border * scaleY);
        scaleRect(dst, scaleX, scaleY);
        if (!waitingForAd) {
            scaleRect(destBound, scaleX, scaleY);
        }

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Rect bgpDest = new Rect(0, 0, width, height);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.preview_textture_background), null, bgpDest, null);
        // drawPicture stretches the picture's own bounds to fill dst.
        canvas.drawPicture(picture, dst);
        if (!waitingForAd) {
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo), null, destBound, null);
        }
        return newBitmap;
    }

    /**
     * Decrypts the file to SVG text, renders it with AndroidSVG and frames it through
     * composePicture into previewBitmap. A decrypt failure is reported as a dec_svg_failed event
     * with the selected item's uuid and the file's md5 and size. A parse failure is only printed,
     * and either failure leaves previewBitmap unchanged.
     */
    private void loadSvgFile(File sourceFile) {
        byte[] encrypted = CommonUtils.readFileToBytes(sourceFile);
        String svg = null;
        try {
            svg = CipherUtil.decrypt(encrypted);
        } catch (Exception e) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uuid", selectedItem.Uuid);
                obj.put("md5", Md5Util.fileMd5(sourceFile));
                obj.put("size", CommonUtils.getFileSize(sourceFile));
                obj.put("class", "ShareActivity");
                obj.put("msg", e.getMessage());
            } catch (JSONException e1) {

            }
            EventReporter.logEventTo(LogLevel.ERROR, "dec_svg_failed", obj);
        }
        // Stays empty when decryption failed, so nothing is rendered.
        if (!TextUtils.isEmpty(svg)) {
            try {
                SVG svgImg = SVG.getFromString(svg);
                Picture svgPic = svgImg.renderToPicture();
                previewBitmap = composePicture(svgPic);
            } catch (SVGParseException e) {
                e.printStackTrace();
            }
        }
    }

    final void openEditor(ItemInfo dataItem) {
        SvgActivity.launchFromFragment(this, dataItem);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_art;
    }

    /**
     * Runs each time the fragment becomes visible. The helper is obtained only when the user is
     * neither VIP nor ad-free, so it can stay null.
     */
    private void initInterstitialAd() {
        if (!AppConfig.getInstance().getVip() && !AppConfig.getInstance().getRemoveAds()) {
            interstitialHelper = InterstitialAdManager.getInstance(getActivity());
        }
    }

    /**
     * Reward and close may arrive in either order. Whichever comes second reloads the image and
     * reopens the preview as complete with tips. A close that comes first sets adClosedEarly so
     * the reward does the work. waitingForAd is true during both reloads, so the reward yields a
     * logo-free preview.
     */
    private void initRewardAd() {
        if (!AppConfig.getInstance().getVip()) {
            rewardHelper = RewardedAdManager.getInstance(getActivity());
            rewardListener = new AdEventListener() {
                @Override
                public void onRewarded() {
                    waitingForAd = true;
                    if (adClosedEarly) {
                        if (selectedItem != null) {
                            if (selectedItem != null && selectedArt != null) {
                                loadArtImage(selectedItem, selectedArt);
                            }
                            startPreview(selectedArt, selectedItem, true, true);
                        }
                        adClosedEarly = false;
                        waitingForAd = false;
                    } else {
                        // The reward came first, so the flag stays set and the following
                        // onAdClosed does the reload.
                        waitingForAd = true;
                    }
                }

                @Override
                public void onAdClosed() {
                    // This is true here only when onRewarded already ran. A close without a reward
                    // skips the reload and just records the early close.
                    if (waitingForAd) {
                        if (selectedItem != null) {
                            if (selectedItem != null && selectedArt != null) {
                                loadArtImage(selectedItem, selectedArt);
                            }
                            startPreview(selectedArt, selectedItem, true, true);
                        }
                        waitingForAd = false;
                    } else {
                        adClosedEarly = true;
                    }
                }
            };
        }
    }

    /**
     * Loads a native ad into adView for users without VIP or ad removal, taking the loaded ad from
     * AppConfig rather than from the callback. A failed load leaves adView's visibility unchanged.
     */
    private void showNativeAd() {
        if (!AppConfig.getInstance().getRemoveAds() && !AppConfig.getInstance().getVip()) {
            NativeAdLoader.loadLowNative(getContext(), new AdCallback() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                    adView.setStyles(styles);
                    adView.setNativeAd(AppConfig.getInstance().getNativeAd());
                }

                @Override
                public void onAdFailed() {

                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds every uuid from the stored unlock info back to the pending unlocks, and does nothing
     * for a null or empty list. Callers run it right after removePendingUnlock, so a uuid listed
     * in the unlock info ends up pending again.
     */
    final void unlockPictures() {
        UnlockPicBean unlockInfoBean = AppConfig.getInstance().getUnlockInfoBean();
        List<String> uuids = unlockInfoBean.uuids;
        if (uuids != null && uuids.size() > 0) {
            for (String uuid : unlockInfoBean.uuids) {
                AppConfig.getInstance().addPendingUnlock(uuid);
            }
        }
    }

    /**
     * Multiplies the rect's edges in place. The scaleX check never skips in this class, since
     * maxSize is at least 512 and the art width is 250, which makes scaleX at least 2.048.
     */
    private void scaleRect(RectF dst, float scaleX, float scaleY) {
        if (scaleX != 1) {
            dst.set(dst.left * scaleX, dst.top * scaleY, dst.right * scaleX, dst.bottom * scaleY);
        }
    }

    private void shareImage(Uri uri, String text) {
        AppFileUtils.shareUri(getActivity(), uri, text);
    }

    /**
     * On scoped storage the share runs directly; otherwise it waits for AndPermission to grant
     * WRITE_EXTERNAL_STORAGE, and denial shows a toast. A GIF is downloaded and shared from
     * previewUrl, and anything else shares previewBitmap. previewBitmap is recycled afterwards, so
     * a second share only logs a failure until a new preview is built.
     */
    final void sharePreview() {
        if (StorageCompat.isScopedStorage()) {
            if (isGif) {
                // The dialog is dismissed at once while the download continues in the background.
                downloadGifAndShare(previewUrl, "");
                if (previewDialog != null) {
                    previewDialog.dismiss();
                }
            } else {
                if (previewBitmap != null) {
                    AppFileUtils.shareBitmap(getActivity(), previewBitmap, "");
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                        previewBitmap = null;
                    }
                    if (previewDialog != null) {
                        previewDialog.dismiss();
                    }
                } else {
                    LogUtil.debug("get picture fail ！");
                }
            }
        } else {
            com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(permissions -> {
                if (isGif) {
                    downloadGifAndShare(previewUrl, "");
                    if (previewDialog != null) {
                        previewDialog.dismiss();
                    }
                } else {
                    if (previewBitmap != null) {
                        AppFileUtils.shareBitmap(getActivity(), previewBitmap, "");
                        if (previewBitmap != null) {
                            previewBitmap.recycle();
                            previewBitmap = null;
                        }
                        if (previewDialog != null) {
                            previewDialog.dismiss();
                        }
                    } else {
                        LogUtil.debug("get picture fail ！");
                    }
                }
            }).onDenied(permissions -> ToastUtil.showAppToast(getString(R.string.authorization_denied), Toast.LENGTH_SHORT)).start();
        }
    }

    /**
     * Saves the preview to the gallery under the same permission rule as sharePreview. For GIFs the
     * success toast appears when the download is queued, not when it ends. The bitmap path shows
     * no toast itself.
     */
    final void saveToGallery() {
        // A repeat tap after a successful save only shows the toast instead of writing another
        // file.
        if (saveSucceeded) {
            ToastUtil.showAppToast(getString(R.string.save_album_success), Toast.LENGTH_SHORT);
        } else if (StorageCompat.isScopedStorage()) {
            if (isGif) {
                downloadGifToGallery(previewUrl);
                ToastUtil.showAppToast(getString(R.string.save_album_success), Toast.LENGTH_SHORT);
                if (previewDialog != null) {
                    previewDialog.dismiss();
                }
            } else {
                if (previewBitmap != null) {
                    // The result is kept so a repeat tap can skip saving, and the bitmap is
                    // recycled whether or not the save succeeded.
                    saveSucceeded = AppFileUtils.saveBitmapToGallery(previewBitmap, getActivity());
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                        previewBitmap = null;
                    }
                    if (previewDialog != null) {
                        previewDialog.dismiss();
                    }
                }
            }
        } else {
            com.yanzhenjie.permission.AndPermission.with(this).runtime().permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).onGranted(permissions -> {
                if (isGif) {
                    downloadGifToGallery(previewUrl);
                    ToastUtil.showAppToast(getString(R.string.save_album_success), Toast.LENGTH_SHORT);
                    if (previewDialog != null) {
                        previewDialog.dismiss();
                    }
                } else {
                    if (previewBitmap != null) {
                        saveSucceeded = AppFileUtils.saveBitmapToGallery(previewBitmap, getActivity());
                        if (previewBitmap != null) {
                            previewBitmap.recycle();
                            previewBitmap = null;
                        }
                        if (previewDialog != null) {
                            previewDialog.dismiss();
                        }
                    }
                }
            }).onDenied(permissions -> ToastUtil.showAppToast(getString(R.string.authorization_denied), Toast.LENGTH_SHORT)).start();
        }
    }

    /**
     * previewBitmap may be null, or left from an earlier item, when the record is not complete.
     * rewardLoaded tells the dialog whether a rewarded ad can be offered now. The dialog's
     * listener is bound to this record and item.
     */
    private void startPreview(RecordEntity record, ItemInfo dataItem, boolean complete, boolean showTips) {
        isGif = dataItem.isGif();
        // URL of the large complete preview, passed to the dialog and used by the GIF download
        // paths.
        previewUrl = ResourceApi.buildUrl(dataItem.Art_complete_preview_l);
        boolean rewardLoaded = false;
        if (rewardHelper != null) {
            // Only a ready rewarded ad is reported to the dialog; VIP users have no helper and
            // always pass false.
            rewardLoaded = rewardHelper.isReady();
        }
        // Replaces the previewDialog reference, so the fragment's later dismiss calls act on this
        // dialog.
        previewDialog = new ArtDialog(context, complete, record.getImgPath(), previewBitmap, showTips, isGif, previewUrl, rewardLoaded,
                new ArtPanelCallback(this, record, dataItem));
        previewDialog.show();
    }

    /**
     * Asks for confirmation while showing the record's image. Confirming deletes the record, drops
     * the item's pending unlock, reapplies the stored unlock list and reloads the grid.
     */
    final void showDeleteDialog(ItemInfo dataItem, RecordEntity record) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_unlock, null);
        // The image view id comes from the Material library's R class.
        ImageView iv = dialogView.findViewById(com.google.android.material.R.id.image);
        View cancelBtn = dialogView.findViewById(R.id.cancel);
        View okBtn = dialogView.findViewById(R.id.ok);
        ImageLoader2.loadImage(record.getImgPath(), iv);

        final BaseDialog dialog = new BaseDialog(getContext());
        dialog.setContentView(dialogView);
        dialog.show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RecordRepository.getInstance().deleteRecord(record);
                AppConfig.getInstance().removePendingUnlock(dataItem.Uuid);
                unlockPictures();
                refreshListIfNeeded();
            }
        });
    }

    /**
     * Fetches the GIF with a new OkHttpClient (20 s connect timeout, 120 s read timeout) and
     * streams it into MediaStore under Pictures/<app name> as <app name>_<millis>.gif. The
     * callback runs on OkHttp's thread, so saveSucceeded is set there from the insert result. A
     * failed request only logs, and a non-success response does nothing.
     */
    private void downloadGifToGallery(String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ArtFragment", e.toString());
                Log.d("ArtFragment", "下载失败 ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    InputStream is = null;
                    try {
                        is = response.body().byteStream();
                        String folderName = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                        String fileName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
                        Uri fileUri = StorageCompat.insertToMediaStore(getContext().getContentResolver(), is, folderName, fileName, 0, 0, 0);
                        saveSucceeded = fileUri != null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed here whether or not the insert succeeded.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                LogUtil.infoWithTag("ArtFragment", e.toString());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same download and MediaStore insert as downloadGifToGallery, then shares the inserted Uri
     * with the given text only when the insert returned one.
     */
    private void downloadGifAndShare(String url, String text) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ArtFragment", e.toString());
                Log.d("ArtFragment", "下载失败 ");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    InputStream is = null;
                    try {
                        is = response.body().byteStream();
                        String folderName = Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name);
                        String fileName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".gif";
                        Uri fileUri = StorageCompat.insertToMediaStore(getContext().getContentResolver(), is, folderName, fileName, 0, 0, 0);
                        saveSucceeded = fileUri != null;
                        if (saveSucceeded) {
                            shareImage(fileUri, text);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                LogUtil.infoWithTag("ArtFragment", e.toString());
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Reads the started records on AsyncTask's thread pool and matches them to item data through
     * sortAndMatch, then applies the result on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadArtList() {
        // 加载数据
        new AsyncTask<Void, Void, ArrayList<Pair<ItemInfo, RecordEntity>>>() {
            @Override
            protected ArrayList<Pair<ItemInfo, RecordEntity>> doInBackground(Void... params) {
                artList = RecordRepository.getInstance().getStartedRecords();
                if (artList != null) {
                    return AppConfig.getInstance().sortAndMatch(artList);
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Pair<ItemInfo, RecordEntity>> result) {
                super.onPostExecute(result);


                // Cleared before the check, so a null or empty result empties the shared list and
                // shows the empty layout while the recycler is hidden.
                itemPairs.clear();
                if (result != null && result.size() > 0) {
                    itemPairs.addAll(result);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.setData(itemPairs);
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    protected void initView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        emptyText = (TextView) rootView.findViewById(R.id.text_empty);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        adView = (TemplateView) rootView.findViewById(R.id.adView);
        // data
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        adapter = new ArtAdapter(getActivity());
        adapter.setData(itemPairs);

        final int horizontalSpace = DisplayUtils.dp2px(getContext(), 12);
        final int verticalSpace = DisplayUtils.dp2px(getContext(), 12);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Even adapter positions are the left column. With 12 dp spacing, outer edges get
                // 12 dp and each inner edge 6 dp, so the gap between columns is also 12 dp. Rows
                // get 6 dp above and below, giving 12 dp between rows.
                boolean left = parent.getChildAdapterPosition(view) % 2 == 0;
                outRect.left = left ? horizontalSpace : horizontalSpace / 2;
                outRect.right = left ? horizontalSpace / 2 : horizontalSpace;
                outRect.top = verticalSpace / 2;
                outRect.bottom = verticalSpace / 2;
            }
        });
        recyclerView.setAdapter(adapter);

        // reward ad
        initRewardAd();
        adapter.setOnItemClickListener(new ArtAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final ItemInfo dataItem, RecordEntity record) {
                // Ignores taps until isBusy is cleared by the dialog's dismiss or by a visibility
                // change.
                if (isBusy) {
                    return;
                }

                // Stored before loadArtImage because composing reads selectedArt for the art size.
                selectedItem = dataItem;
                selectedArt = record;
                isBusy = true;
                // Only "complete" records get an image composed; other items open with any
                // earlier previewBitmap.
                boolean complete = "complete".equalsIgnoreCase(record.getGameMode());
                if (complete) {
                    loadArtImage(dataItem, record);
                }
                // showTips is false here; only the reward path reopens the preview with tips.
                startPreview(record, dataItem, complete, false);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview bitmap and closes any open dialog so neither outlives the fragment.
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (previewDialog != null) {
            previewDialog.dismiss();
            previewDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.infoTagged("luck", "art onResume ");
        // The native ad loads only when this page is marked visible, while the list refreshes on
        // every resume.
        if (getUserVisibleHint()) {
            showNativeAd();
        }
        refreshListIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any visibility change, shown or hidden, unlocks item taps.
        isBusy = false;
        LogUtil.debug("Art fragment setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            // On becoming visible the list is loaded only if it is still empty; onResume handles
            // the other reloads.
            if (itemPairs == null || itemPairs.size() == 0){
                refreshListIfNeeded();
            }
            initInterstitialAd();
            showNativeAd();
        }
    }
}
