/*
 * Calls FindSvgTask.doInBackground directly on the test thread. It passes an unstarted
 * SvgActivity, the red paths from SvgPlainPictureTest.blocks(), the list of filled path ids and a
 * tap position. Each call returns whether it filled a path and, if so, appends that path's id to
 * done.
 */
package com.evvelix.always.color.svgtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvelix.always.color.SvgActivity;
import com.evvelix.color.common.svg.PathItem;
import com.evvelix.color.common.svg.SvgPlainPictureTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tap search over the paths of the selected colour.
 */
@RunWith(RobolectricTestRunner.class)
public class SvgFindSvgTaskTest {

    @Test
    public void aTapFillsThePathUnderItOnceAndNearMissesFallBackToTheToleranceCircle() throws Exception {
        SvgActivity activity = Robolectric.buildActivity(SvgActivity.class).get();
        List<PathItem> items = SvgPlainPictureTest.blocks();
        // the red group: the square at the top left and the circle below it
        CopyOnWriteArrayList<PathItem> red = new CopyOnWriteArrayList<>(Arrays.asList(items.get(0), items.get(2)));
        ArrayList<String> done = new ArrayList<>();

        // The same 10f in every call keeps the tolerance radius at 50 / 10 = 5 units; the tap at
        // 10, 10 lies inside the square, so only its id is added.
        assertTrue(new FindSvgTask(activity, red, done, 10f, 10, 10).doInBackground());
        assertEquals(Arrays.asList("0_0_50_50"), done);
        // the same spot again: the square is filled and nothing else lies within 5 units
        assertFalse(new FindSvgTask(activity, red, done, 10f, 10, 10).doInBackground());
        // just outside the circle, inside the tolerance circle of radius 50 / 10
        assertTrue(new FindSvgTask(activity, red, done, 10f, 3, 60).doInBackground());
        assertEquals(Arrays.asList("0_0_50_50", "0_50_50_50"), done);
    }
}
