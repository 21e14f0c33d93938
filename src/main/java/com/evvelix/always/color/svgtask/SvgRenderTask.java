/*
 * Builds the drawing's two pictures off the main thread and hands them to the activity.
 * onPreExecute, on the main thread, reads the activity's current image matrix. doInBackground
 * draws the path picture and then the text picture from the same elements and filled ids.
 * onPostExecute passes both pictures, plus that matrix, to onSvgLoaded. The activity is held
 * weakly, and each main-thread step does nothing once the activity is gone or finishing.
 */
package com.evvelix.always.color.svgtask;

import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.text.TextPaint;

import com.evvelix.always.color.SvgActivity;
import com.evvelix.color.common.svg.PathItem;
import com.evvelix.color.common.svg.SvgPictureBuilder;
import com.evvelix.color.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgRenderTask extends AsyncTask<Void, Void, Picture[]> {
    private ArrayList<PathItem> elements;
    private ArrayList<PathItem> otherPaths;
    private CopyOnWriteArrayList<PathItem> selectedGroup;
    private BitmapShader shader;
    private ArrayList<String> filledIds;
    private boolean hasBackground;
    /**
     * Set only in onPreExecute; it stays null if the activity was already gone at that point.
     */
    private Matrix matrix;
    private TextPaint textPaint;
    private boolean useTransparency;

    private WeakReference<SvgActivity> activityRef;

    public SvgRenderTask(SvgActivity activity,
                         ArrayList<PathItem> elements,
                         ArrayList<PathItem> otherPaths,
                         CopyOnWriteArrayList<PathItem> selectedGroup,
                         BitmapShader shader,
                         ArrayList<String> filledIds,
                         TextPaint textPaint,
                         boolean hasBackground,
                         boolean useTransparency) {
        activityRef = new WeakReference<>(activity);
        this.elements = elements;
        this.otherPaths = otherPaths;
        this.selectedGroup = selectedGroup;
        this.shader = shader;
        this.filledIds = filledIds;
        this.textPaint = textPaint;
        this.hasBackground = hasBackground;
        this.useTransparency = useTransparency;
    }

    @Override
    protected Picture[] doInBackground(Void... voids) {
        // The timings go through LogUtil.error, so they appear only while its debug flag is on.
        long t1 = System.currentTimeMillis();
        Picture picture = SvgPictureBuilder.drawPaths(
                elements, otherPaths, selectedGroup, shader, filledIds, hasBackground, useTransparency);
        long t2 = System.currentTimeMillis();
        LogUtil.error("SVG renderToPicture: " + (t2 - t1) + " ms");

        Picture textPicture = SvgPictureBuilder.drawTexts(elements, filledIds, textPaint);
        LogUtil.error("SVG renderTextPicture: " + (System.currentTimeMillis() - t2) + " ms");
        LogUtil.error("SVG Total time: " + (System.currentTimeMillis() - t1) + " ms");

        // Index 0 holds the path picture and index 1 the text picture; onSvgLoaded receives the
        // array in that order.
        return new Picture[] {picture, textPicture};
    }

    @Override
    protected void onPostExecute(Picture[] picture) {
        super.onPostExecute(picture);

        SvgActivity activity = activityRef.get();
        // The pictures are dropped here if the activity went away during the background work.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.onSvgLoaded(picture, matrix);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        SvgActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Taken on the main thread before the background drawing starts; the same object is passed
        // back in onPostExecute.
        matrix = activity.getImageMatrix();
    }
}
