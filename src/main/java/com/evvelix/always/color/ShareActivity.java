/*
 * Shows a finished artwork inside a share card and lets the user save it to the gallery, send it
 * to other apps or return home. initView checks the network, the intent data and the stored
 * record, then loads either an encrypted SVG file or a bitmap source and passes it to
 * composeShareImage. composeShareImage draws a background, the artwork and a logo into
 * shareBitmap. The save and share handlers all read that one field, so they have nothing to send
 * until composition has finished; for SVG art that happens only in the render callback. A delayed
 * scan-line animation then sweeps the preview, and a translucent overlay is shown while it runs.
 */
package com.evvelix.always.color;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.androidx.StorageCompat;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.evvelix.always.color.ads.BannerAdHelper;
import com.evvelix.always.color.base.BaseActivity;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.CipherUtil;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.always.color.util.EventReporter;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.Md5Util;
import com.evvelix.color.common.util.ToastUtil;
import com.evvelix.color.common.svg.SVGImageView2;
import com.github.mivetra.LogLevel;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareActivity";

    private View backButton;
    private ImageView previewView;
    private SVGImageView2 svgView;
    /**
     * Composed share card used by save and share; stays null until composeShareImage succeeds, and
     * is recycled in onDestroy.
     */
    private Bitmap shareBitmap;
    private View saveButton;
    private View instagramButton;
    private View shareButton;
    private View homeButton;
    private FrameLayout adContainer;
    private View scanLine;
    private ValueAnimator scanAnimator;
    /**
     * Stored record for the item's Uuid; initView finishes the activity when none is found, so the
     * rest of the class can assume it is set.
     */
    private RecordEntity record;
    private ItemInfo itemInfo;
    /**
     * Becomes true only when a gallery save reports success, so a failed save can be retried while
     * a second successful one is refused with a toast.
     */
    private boolean saved = false;

    /**
     * Shown only while the scan animation is running.
     */
    private ImageView overlayView;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_share2;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {

        // The network check comes before everything else; finish() does not stop this method,
        // which is why each early exit is followed by return.
        if (!ResourceApi.isNetworkAvailable(this)) {
            finish();
            ToastUtil.showAppToast(getString(R.string.no_data_error), Toast.LENGTH_SHORT);
            return;
        }

        itemInfo = getIntent().getParcelableExtra("data");
        if (itemInfo == null) {
            finish();
            return;
        }

        // The record supplies the completion state, the score and the user image path used when
        // the bitmap source is chosen below.
        record = RecordRepository.getInstance().getRecordByUuid(itemInfo.Uuid);
        if (record == null) {
            LogUtil.infoTagged(TAG, "record null");
            finish();
            return;
        }

        backButton = findViewById(R.id.shareImage_Return);
        saveButton = findViewById(R.id.menu_item_save);
        instagramButton = findViewById(R.id.menu_item_instagram);
        shareButton = findViewById(R.id.menu_item_share);
        homeButton = findViewById(R.id.menu_item_home);
        adContainer = findViewById(R.id.ad_container);
        scanLine = findViewById(R.id.scan_line);
        overlayView = findViewById(R.id.translucent_background);

        backButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);


        svgView = findViewById(R.id.image_svg);
        // Returning false leaves every touch unconsumed, so events pass on as if no listener were
        // set.
        svgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        previewView = findViewById(R.id.image);

        // The extra share button is shown only when the package with this name is installed.
        boolean hasApp = AppFileUtils.isPackageInstalled("com.instagram.android", getPackageManager());
        instagramButton.setVisibility(hasApp ? View.VISIBLE : View.GONE);

        // Art of type "svg" is read only from the SVG directory as "<Uuid>.bin". The directory is
        // created first if it is missing, so the existence check that follows simply finds no
        // file.
        if ("svg".equals(itemInfo.Art_type)) {
            //svg
            String path = AppFileUtils.getSvgDir(this);
            String fileName = itemInfo.Uuid + ".bin";
            File outDir = new File(path);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            File file = new File(path, fileName);
            if (file.exists()) {
                loadSvg(file);
            } else {
                LogUtil.error("svg file is not exist");
            }

        } else {
            //bitmap
            String uuid = itemInfo.Uuid;
            // Sources are tried in a fixed order: the user-generated image, then the encrypted
            // bitmap file, then the encrypted SVG file in the texture directory.
            String parent = AppFileUtils.getTextureDir(this).getAbsolutePath();
            File svgFile = AppFileUtils.getBinFile(parent, uuid);
            File bmpFile = AppFileUtils.getBgpFile(parent, uuid);
            // Twin artwork with a score of 0 that is already complete uses the user-generated
            // image whose file path is stored in the record's image path.
            boolean hasShared = "twin".equalsIgnoreCase(itemInfo.Art_type) && record.getScore() == 0;
            //双色文件使用用户生成的图片
            if (record.isComplete() && hasShared) {
                showImage(BitmapFactory.decodeFile(record.getImgPath()));
            } else if (bmpFile.exists()) {
                // The bitmap file is stored encrypted; it is decrypted in memory and decoded from
                // the byte array without writing a plain copy to disk.
                try {
                    byte[] encBuffer = CommonUtils.readFileToBytes(bmpFile);
                    byte[] buffer = CipherUtil.decryptBytes(encBuffer);
                    showImage(BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
                } catch (Exception e) {
                    // On any decode failure the file's hash and size are reported with the error
                    // message, and no preview or share image is produced for this item.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("uuid", itemInfo.Uuid);
                        params.put("md5", Md5Util.fileMd5(bmpFile));
                        params.put("size", CommonUtils.getFileSize(bmpFile));
                        params.put("class", TAG);
                        params.put("msg", e.getMessage());
                    } catch (JSONException ex) { /** NA */ }
                    EventReporter.logEventTo(LogLevel.ERROR, "dec_img_failed", params);
                }
            } else if (svgFile.exists()) {
                loadSvg(svgFile);
            } else {
                LogUtil.error("svg file is not exist");
            }
        }

        // The 200 ms delay posts the start to the view's queue, so the scan line already has
        // layout params when the animation first updates them.
        scanLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScanAnimation();
            }
        }, 200L);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; users without VIP are then sent on to the
        // subscription screen.
        super.onBackPressed();
        if (!AppConfig.getInstance().getVip()) {
            //关闭Activity时，跳转到订阅页
            startActivity(new Intent(this, SubActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The back button goes through onBackPressed, so it shows the same subscription
            // redirect as the system back key.
            onBackPressed();
        } else if (v == homeButton) {
            openMainActivity();
        } else if (v == saveButton) {
            // The review flag is set before the action, so it is set even if permission is later
            // denied or no bitmap exists.
            AppConfig.getInstance().setReviewPending(true);
            saveImage();
        } else if (v == instagramButton) {
            AppConfig.getInstance().setReviewPending(true);
            shareToInstagram();
        } else if (v == shareButton) {
            AppConfig.getInstance().setReviewPending(true);
            shareToAll();
        }
    }

    /**
     * The app cache is cleared only when write permission was granted, and the composed bitmap is
     * recycled so its memory is freed at once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            CommonUtils.clearCache(this);
        }
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    private void showImage(Bitmap bm) {
        previewView.setVisibility(View.VISIBLE);
        // OutOfMemoryError is caught along with Exception because composeShareImage allocates a
        // large ARGB_8888 bitmap. At maxValue 2048 that is about 2309 by 2760 pixels, roughly 25
        // MB.
        try {
            previewView.setImageBitmap(bm);
            shareBitmap = composeShareImage(bm);
        } catch (OutOfMemoryError | Exception e) {
            JSONObject params = new JSONObject();
            try {
                params.put("uuid", itemInfo.Uuid);
                params.put("class", TAG);
            } catch (JSONException ex) { /** NA */}
            EventReporter.logEventTo(LogLevel.ERROR, "dec_image_oom", params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so a purchase or ad removal made on another screen
        // hides the banner when the user returns.
        if (!AppConfig.getInstance().getVip() && !AppConfig.getInstance().getRemoveAds()) {
            adContainer.setVisibility(View.VISIBLE);
            BannerAdHelper.showBanner(this, adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void loadSvg(File file) {
        // Decryption failures are reported with the file's hash and size and leave xml null, which
        // skips the rendering below.
        byte[] buffer = CommonUtils.readFileToBytes(file);
        String xml = null;
        try {
            xml = CipherUtil.decrypt(buffer);
        } catch (Exception e) {
            JSONObject params = new JSONObject();
            try {
                params.put("uuid", itemInfo.Uuid);
                params.put("md5", Md5Util.fileMd5(file));
                params.put("size", CommonUtils.getFileSize(file));
                params.put("class", TAG);
                params.put("msg", e.getMessage());
            } catch (JSONException ej) { /** NA */ }
            EventReporter.logEventTo(LogLevel.ERROR, "dec_svg_failed", params);
        }

        if (!TextUtils.isEmpty(xml)) {
            try {
                SVG svg = SVG.getFromString(xml);
                // Turns off the number text before the new SVG is set.
                svgView.enableTextDrawing(null, false);
                svgView.setSVG(svg);
                svgView.setVisibility(View.VISIBLE);
                // The share card can only be built once the SVG has rendered;
                // composeShareImage(null) then draws the view's SVG picture instead of a bitmap.
                svgView.setRenderListener(new SVGImageView2.RenderListener() {
                    @Override
                    public void success() {
                        shareBitmap = composeShareImage(null);
                    }
                });
            } catch (SVGParseException ex) {
                // ignore
            }
        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // With scoped storage the gallery save needs no runtime permission. On older systems
        // WRITE_EXTERNAL_STORAGE is requested first, and the save runs only in the granted
        // callback.
        if ((saved)) {
            ToastUtil.showAppToast(getString(R.string.save_complete), Toast.LENGTH_SHORT);
        } else if (StorageCompat.isScopedStorage()) {
            if (shareBitmap != null) {
                saved = AppFileUtils.saveBitmapToGallery(shareBitmap, this);
            }
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(data -> {
                        if (shareBitmap != null) {
                            saved = AppFileUtils.saveBitmapToGallery(shareBitmap, ShareActivity.this);
                        }
                    })
                    .onDenied(data -> ToastUtil.showAppToast(getString(R.string.permission_storage_tips), Toast.LENGTH_SHORT))
                    .start();
        }
    }

    /**
     * 分享到所有app
     */
    private void shareToAll() {
        if (StorageCompat.isScopedStorage()) {
            if (shareBitmap != null) {
                String content = "";
                // The empty third argument is the one value that differs from the single-app
                // share, which passes a package name in the same position.
                AppFileUtils.shareBitmap(this, shareBitmap, content);
            } else {
                LogUtil.debug("get picture fail ！");
            }
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(data -> {
                        if (shareBitmap != null) {
                            String content = "";
                            AppFileUtils.shareBitmap(ShareActivity.this, shareBitmap, content);
                        } else {
                            LogUtil.debug("get picture fail ！");
                        }
                    })
                    .onDenied(data -> ToastUtil.showAppToast(getString(R.string.permission_storage_tips), Toast.LENGTH_SHORT))
                    .start();
        }
    }

    /**
     * 分享到instagram
     */
    private void shareToInstagram() {
        if (StorageCompat.isScopedStorage()) {
            if (shareBitmap != null) {
                // The same helper as shareToAll is used, with the target package name as the third
                // argument.
                AppFileUtils.shareBitmap(this, shareBitmap, "com.instagram.android");
            }
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(data -> {
                        if (shareBitmap != null) {
                            AppFileUtils.shareBitmap(ShareActivity.this, shareBitmap, "com.instagram.android");
                        }
                    })
                    .onDenied(data -> ToastUtil.showAppToast(getString(R.string.permission_storage_tips), Toast.LENGTH_SHORT))
                    .start();
        }
    }

    /**
     * 返回到选择图片页
     */
    private void openMainActivity() {
        // SINGLE_TOP together with CLEAR_TOP brings an existing MainActivity to the front and
        // removes the activities above it, passing "share" as ringName; finish() then closes this
        // screen as well.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ringName", "share");
        startActivity(intent);
        finish();
    }


    /**
     * 拼装分享图片，合成了背景、作品和logo
     */
    private Bitmap composeShareImage(Bitmap shareArtBitmap) {
        // Both rectangles are in a 230 by 275 design space. The art area is 204 units wide, which
        // fixes the scale below.
        RectF rectArt = new RectF(13f, 15f, 217f, 219f);
        RectF rectWatermark = new RectF(45f, 233f, 184f, 255f);
        long heapSize = Runtime.getRuntime().maxMemory() / (1024 * 1024); // 单位为M
        LogUtil.infoTagged("AppUtil虚拟机内存限制", Long.toString(heapSize));
        // maxValue is the art's final width in pixels: 512 when the heap limit is under 512 MB,
        // otherwise 2048 on screens at least 640 px wide, and 1024 in all other cases.
        int maxValue = 1024;
        if (heapSize < 512) {
            maxValue = 512;
        } else if (DisplayUtils.getScreenWidth(this) >= 640) {
            maxValue = 2048;
        }
        // Worked example for maxValue 1024: rate is 1024/204, about 5.0196, giving a 1154 by 1380
        // canvas; the art rectangle scales to about 65 to 1089, exactly 1024 px wide.
        float rate = maxValue * 1.0f / rectArt.width();
        int width = (int) (rate * 230);
        int height = (int) (rate * 275);
        scaleRect(rectArt, rate);
        scaleRect(rectWatermark, rate);

        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);

        Bitmap shareBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_bg_pro2);
        // The background is stretched over the whole canvas, so its aspect ratio is not kept.
        canvas.drawBitmap(shareBgBitmap, null, new Rect(0, 0, width, height), null);

        //SVG图片
        if (shareArtBitmap == null) {
            // A null argument selects the SVG path, which reads the picture rendered by svgView.
            canvas.drawPicture(svgView.getSvgPicture(), rectArt);
        } else {
            canvas.drawBitmap(shareArtBitmap, null, rectArt, null);
        }

        //水印图片
        Bitmap shareLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_title_logo2);
        // The logo is drawn last so that it sits on top of the background and the artwork.
        canvas.drawBitmap(shareLogoBitmap, null, rectWatermark, null);

        return outBitmap;
    }

    private void startScanAnimation() {
        // The animation runs from 292 dp down to 0, and the top margin is set to the negative of
        // that value, so the line moves down from 292 dp above its layout position to its resting
        // place over 3 seconds.
        int maxValue = DisplayUtils.dp2px(this, 292f);
        // The animator and its listeners are built once and reused, and a call made while it is
        // still running is ignored, so the listeners are never added twice.
        if (scanAnimator == null) {
            scanAnimator = ValueAnimator.ofInt(maxValue, 0).setDuration(3000);
            scanAnimator.setRepeatCount(0);
            scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scanLine.getLayoutParams();
                    layoutParams.topMargin = -(Integer) animation.getAnimatedValue();
                    scanLine.setLayoutParams(layoutParams);
                }
            });
            scanAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The overlay is hidden when the sweep ends and shown again whenever it
                    // starts.
                    overlayView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    overlayView.setVisibility(View.VISIBLE);
                }
            });
        }
        if (scanAnimator.isRunning()) {
            return;
        }
        scanAnimator.start();
    }

    /**
     * Every edge is multiplied by the rate, which scales both the size and the offset from the
     * origin; a rate of exactly 1 leaves the rectangle unchanged.
     */
    private void scaleRect(RectF rect, float rate) {
        if (rate != 1f) {
            rect.set(rect.left * rate, rect.top * rate, rect.right * rate, rect.bottom * rate);
        }
    }
}
