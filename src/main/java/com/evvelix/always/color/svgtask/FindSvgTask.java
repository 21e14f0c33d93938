/*
 * Finds which path item the user touched, off the UI thread, and reports a yes or no to
 * SvgActivity.onPointHit on the UI thread. doInBackground tries an exact hit test first and, only
 * if that finds nothing, a looser circle test using the tolerance. Either search takes the first
 * item whose key is not yet in doneNames and adds that key, so the item is not matched again while
 * its key stays there. The activity is held through a WeakReference, and both doInBackground and
 * onPostExecute skip their work once it is gone or finishing.
 */
package com.evvelix.always.color.svgtask;

import android.os.AsyncTask;
import android.os.Build;

import com.evvelix.always.color.SvgActivity;
import com.evvelix.color.common.svg.PathItem;
import com.evvelix.color.common.svg.hit.HitTester;
import com.evvelix.color.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class FindSvgTask extends AsyncTask<Void, Void, Boolean> {
    private WeakReference<SvgActivity> activityRef;
    private CopyOnWriteArrayList<PathItem> svgs;
    /**
     * The caller's list itself is stored, and keys are added to it from the background thread, so
     * the caller sees the new key after a hit.
     */
    private ArrayList<String> doneNames;
    private int touchX;
    private int touchY;
    private float tolerance;

    public FindSvgTask(SvgActivity activity, CopyOnWriteArrayList<PathItem> svgs, ArrayList<String> doneNames, final float tolerance, final int x, final int y) {
        this.activityRef = new WeakReference<SvgActivity>(activity);
        this.svgs = svgs;
        this.doneNames = doneNames;
        this.tolerance = tolerance;
        this.touchX = x;
        this.touchY = y;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void...voids) {
        SvgActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            LogUtil.error("SVG \u4fdd\u5b58\u5931\u8d25\uff0csvg activity\u5df2\u7ecf\u9500\u6bc1.");
            return false;
        }
        if (findNearest(touchX, touchY) || findFallback(touchX, touchY)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        SvgActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.onPointHit(result);
        }
    }

    private boolean findNearest(final int x, final int y) {
        // Negative coordinates skip only this exact search; doInBackground still runs the fallback
        // with them.
        if (x < 0 || y < 0) {
            return false;
        }
        CopyOnWriteArrayList<PathItem> items = svgs;

        // Sorting reorders the caller's shared list in place, so the nearest centers are tested
        // first. On API 25 and below, or if the sort throws, items are tested in their stored
        // order.
        if (Build.VERSION.SDK_INT > 25) {
            try {
                // 按中心点到触摸点的距离排序
                Collections.sort(items, new Comparator<PathItem>() {
                    @Override
                    public int compare(PathItem o1, PathItem o2) {
                        double distance1 = Math.sqrt(
                                (o1.getCenterX()-x)*(o1.getCenterX() - x) +
                                        (o1.getCenterY()-y)*(o1.getCenterY()-y));
                        double distance2 = Math.sqrt(
                                (o2.getCenterX()-x)*(o2.getCenterX() - x) +
                                        (o2.getCenterY()-y)*(o2.getCenterY()-y));
                        // Example with a touch at (0,0): a center at (3,4) is 5 away and one at
                        // (6,8) is 10 away, so the first sorts ahead of the second.
                        return distance1 == distance2? 0 : (distance1 > distance2 ? 1 : -1);
                    }
                });
            } catch (Exception e) {

            }
        }

        for (PathItem pathItem : items) {
            String key = pathItem.getKey();
            float centerX = pathItem.getCenterX();
            float centerY = pathItem.getCenterY();

            if (!doneNames.contains(key) && HitTester.hitTest(pathItem, x, y)) {
                doneNames.add(key);
                return true;
            }
        }
        return false;
    }

    private boolean findFallback(final int x, final int y) {
        CopyOnWriteArrayList<PathItem> items = svgs;

        for (PathItem pathItem : items) {
            String key = pathItem.getKey();
            if (!doneNames.contains(key) && HitTester.touchesCircle(pathItem, x, y, tolerance)) {
                doneNames.add(key);
                return true;
            }
        }
        return false;
    }
}
