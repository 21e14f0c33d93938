/*
 * Saves a record's progress image. On a background thread it draws an optional overlay and then
 * the current paths into a bitmap sized from the shared canvas dimensions, writes it as a PNG
 * named after the record's uuid, and sets that path on the record. Back on the main thread a
 * non-null record goes to RecordRepository. When showLoading is set and the activity is still
 * alive, its loading view is hidden and onFinished is called. The activity is held weakly; if it
 * is gone before drawing starts, nothing is written and the result is null.
 */
package com.evvelix.always.color.svgtask;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.evvelix.always.color.SvgActivity;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.color.common.svg.PathItem;
import com.evvelix.color.common.svg.SvgPictureBuilder;
import com.evvelix.color.common.util.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Renders the current drawing to a PNG under the app files dir, stores that path as the record's
 * image path, and saves the record on the main thread.
 */
public class SvgSaveTask extends AsyncTask<RecordEntity, Void, RecordEntity> {
    private ArrayList<PathItem> elements;
    private ArrayList<PathItem> otherPaths;
    private BitmapShader shader;
    private ArrayList<String> filledIds;
    private boolean hasBackground;
    private boolean useTransparency;
    /**
     * May be a Picture or a Bitmap, drawn under the paths; any other type, or null, draws nothing.
     */
    private Object overlay;
    private boolean showLoading;

    private WeakReference<SvgActivity> activityRef;

    public SvgSaveTask(SvgActivity activity,
                       ArrayList<PathItem> elements,
                       ArrayList<PathItem> otherPaths,
                       BitmapShader shader,
                       ArrayList<String> filledIds,
                       boolean hasBackground,
                       boolean useTransparency,
                       Object overlay,
                       boolean showLoading) {
        activityRef = new WeakReference<>(activity);
        this.elements = elements;
        this.otherPaths = otherPaths;
        this.shader = shader;
        this.filledIds = filledIds;
        this.hasBackground = hasBackground;
        this.useTransparency = useTransparency;
        this.overlay = overlay;
        this.showLoading = showLoading;
    }

    @Override
    protected RecordEntity doInBackground(RecordEntity... recordEntities) {
        SvgActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            LogUtil.error("SVG 保存失败，svg activity已经销毁.");
            return null;
        }

        // Only the first record is used, so execute must be called with at least one.
        RecordEntity recordEntity = recordEntities[0];

        // 生成绘画中的图片，保存为PNG文件。
        int bitmapWidth = SvgPictureBuilder.canvasWidth / 2;
        // Half the canvas width, but never under 512: an 800-wide canvas gives 400, which is
        // raised to 512, while a 2048-wide canvas gives 1024.
        if (bitmapWidth < 512) {
            bitmapWidth = 512;
        }
        // Height keeps the canvas proportions, truncated: a 2048 by 1536 canvas gives 0.75, so a
        // width of 1024 yields a height of 768.
        float aspectRatio = SvgPictureBuilder.canvasHeight * 1.0f / SvgPictureBuilder.canvasWidth;
        int bitmapHeight = (int)(aspectRatio * bitmapWidth);

        String filesDirPath = activity.getFilesDir().getAbsolutePath() + "/progress/";
        File file = new File(filesDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Checked again because mkdirs may fail; the task then returns null and nothing is saved.
        if (!file.exists()) {
            LogUtil.error("svg：svg 创建文件路径失败");
            return null;
        }
        // The name depends only on the uuid, so saving the same record again reuses the same path.
        String path = filesDirPath + recordEntity.getUuid() + ".png";
        // The selected group is not passed here, unlike in the render task.
        Picture picture = SvgPictureBuilder.drawPaths(
                elements, otherPaths, null, shader, filledIds, hasBackground, useTransparency);

        Bitmap bitmap;
        // On OutOfMemoryError the bitmap is retried at half of each side, a quarter of the pixels;
        // a second failure is not caught.
        try {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(bitmapWidth / 2, bitmapHeight / 2, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Both the overlay and the paths are scaled to fill the whole bitmap, whichever size was
        // allocated.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The overlay is drawn first so the paths land on top of it.
        if (overlay != null) {
            if (overlay instanceof Picture) {
                canvas.drawPicture((Picture) overlay, bounds);
            }
            else if (overlay instanceof Bitmap) {
                Rect overlayRect = new Rect((int) bounds.left,
                        (int) bounds.top,
                        (int) bounds.right,
                        (int) bounds.bottom);
                canvas.drawBitmap((Bitmap) overlay, null, overlayRect, null);
            }
        }

        canvas.drawPicture(picture, bounds);
        CommonUtils.saveBitmap(path, bitmap);

        recordEntity.setImgPath(path);
        return recordEntity;
    }

    @Override
    protected void onPostExecute(RecordEntity recordEntity) {
        super.onPostExecute(recordEntity);

        // Runs whether or not the activity still exists, so a successfully rendered record is
        // saved even after the screen closes.
        if (recordEntity != null) {
            RecordRepository.getInstance().saveRecord(recordEntity);
        }
        else {
            LogUtil.error("SVG 保存失败，记录错误.");
        }

        // When showLoading is false there is no hideLoading or onFinished call.
        if (showLoading) {
            SvgActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.hideLoading();
            activity.onFinished();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showLoading) {
            // Loading shows 1500 ms after start even if saving has already finished. Only a gone
            // or finishing activity skips it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SvgActivity activity = activityRef.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    activity.showLoading();
                }
            }, 1500);
        }
    }
}
