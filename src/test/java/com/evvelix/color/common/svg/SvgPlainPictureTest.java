/*
 * Every test starts from SVG_TEXT, a 100 by 100 document whose blocks group holds a red square, a
 * green square and a red circle, and most go through blocks(). The checks cover parsed ids, labels
 * and arc bounds, EditQuota's grouping by label, HitTester's exact and tolerance hits, loading
 * through an SVGImageView2 attribute, and the pixels SvgPictureBuilder draws with one path filled.
 * NATIVE graphics mode gives Robolectric real path geometry and pixels, which those checks depend
 * on.
 */
package com.evvelix.color.common.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGNodes;
import com.evvelix.always.color.svgtask.EditQuota;
import com.evvelix.always.color.svgtask.SvgDownloadManagerTest;
import com.evvelix.color.common.svg.hit.HitTester;
import com.evvelix.color.common.svg.hit.PathCollector;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A small plain SVG through the colouring code: parsing, paths with their colours, hit tests and
 * fills.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgPlainPictureTest {

    /**
     * Each block id spells its bounding box as x_y_width_height. The third block is a circle of
     * radius 25, drawn as two arcs between (25, 50) and (25, 100), so its centre is (25, 75). The
     * lines group holds one unfilled diagonal.
     */
    static final String SVG_TEXT = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 100 100'>"
            + "<g id='blocks'>"
            + "<path id='0_0_50_50' d='M0 0 H50 V50 H0 Z' fill='#ff0000'/>"
            + "<path id='50_0_50_50' d='M50 0 H100 V50 H50 Z' fill='#00ff00'/>"
            + "<path id='0_50_50_50' d='M25 50 A25 25 0 0 1 25 100 A25 25 0 0 1 25 50 Z' fill='#ff0000'/>"
            + "</g>"
            + "<g id='lines'><path id='line' d='M0 0 L100 100'/></g>"
            + "</svg>";

    /** PathItems of the "blocks" group, made as the colouring screen makes them. */
    public static List<PathItem> blocks() throws Exception {
        SVG doc = SVG.getFromString(SVG_TEXT);
        // Only the root's first child is read, so blocks() relies on the blocks group coming
        // before lines; the assertion fails if that order changes.
        SVGNodes.Group blocks = (SVGNodes.Group) SVGNodes.root(doc).getChildren().get(0);
        assertEquals("blocks", blocks.id);
        List<PathItem> items = new ArrayList<>();
        for (SVGNodes.Node node : blocks.getChildren()) {
            SVGNodes.PathElement path = (SVGNodes.PathElement) node;
            // The Path comes from PathCollector replaying the parsed d attribute, arcs included.
            PathItem item = new PathItem(path.id, new PathCollector(path.pathDefinition).getPath(), path.transform);
            // The label is the fill as a decimal ARGB string: #ff0000 gives Color.RED, 0xFFFF0000,
            // written as -65536.
            item.setLabel(String.valueOf(path.getFillColor()));
            items.add(item);
        }
        return items;
    }

    @Test
    public void pathsKeepTheirIdsColoursAndShapesIncludingArcsAndGroupByColour() throws Exception {
        SVG doc = SVG.getFromString(SVG_TEXT);
        assertEquals(new RectF(0, 0, 100, 100), doc.getDocumentViewBox());
        List<SVGNodes.Node> groups = SVGNodes.root(doc).getChildren();
        assertEquals("lines", ((SVGNodes.Group) groups.get(1)).id);

        List<PathItem> items = blocks();
        List<String> labels = new ArrayList<>();
        for (PathItem item : items) {
            labels.add(item.getLabel());
        }
        assertEquals(Arrays.asList(String.valueOf(Color.RED), String.valueOf(Color.GREEN), String.valueOf(Color.RED)), labels);

        RectF bounds = new RectF();
        items.get(2).getPath().computeBounds(bounds, true);
        // Half a unit of slack allows for the arcs being turned into curves; the bounds must still
        // match the circle's box at x 0..50, y 50..100.
        assertEquals(0f, bounds.left, 0.5f);
        assertEquals(50f, bounds.top, 0.5f);
        assertEquals(50f, bounds.right, 0.5f);
        assertEquals(100f, bounds.bottom, 0.5f);
        assertEquals(25f, items.get(2).getCenterX(), 0f);

        LinkedHashMap<String, CopyOnWriteArrayList<PathItem>> byColour =
                new EditQuota(RuntimeEnvironment.getApplication()).groupByCategory(new ArrayList<>(items));
        assertEquals(Arrays.asList(String.valueOf(Color.RED), String.valueOf(Color.GREEN)), new ArrayList<>(byColour.keySet()));
        assertEquals(Arrays.asList(items.get(0), items.get(2)), byColour.get(String.valueOf(Color.RED)));
    }

    @Test
    public void hitsFallInsideTheShapeAndTheToleranceCircleCatchesNearMisses() throws Exception {
        List<PathItem> items = blocks();
        PathItem square = items.get(0);
        PathItem circle = items.get(2);
        assertTrue(HitTester.hitTest(square, 10, 10));
        // (60, 10) falls in the green square, beside the red one that spans x 0..50.
        assertFalse(HitTester.hitTest(square, 60, 10));
        assertTrue(HitTester.hitTest(circle, 25, 75));
        // the corner of the circle's bounds lies outside the circle
        assertFalse(HitTester.hitTest(circle, 2, 52));
        // (2, 52) lies about 32.5 from the centre (25, 75), 7.5 outside the radius, and must still
        // count with tolerance 1; (90, 90), about 66.7 away, must not count with 20.
        assertTrue(HitTester.touchesCircle(circle, 2, 52, 1f));
        assertFalse(HitTester.touchesCircle(circle, 90, 90, 20f));
    }

    @Test
    public void aViewInflatedWithAnSvgShowsItBeforeTextDrawingIsEnabled() throws Exception {
        File file = File.createTempFile("plain", ".svg");
        Files.write(file.toPath(), SVG_TEXT.getBytes("UTF-8"));
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.evvelix.color.common.R.attr.svg, Uri.fromFile(file).toString()).build();
        SVGImageView2 view = new SVGImageView2(RuntimeEnvironment.getApplication(), attrs);
        // The check goes to SvgDownloadManagerTest.await rather than being asserted at once, so
        // the picture may be set after the constructor returns.
        SvgDownloadManagerTest.await(() -> view.getSvgPicture() != null);
    }

    @Test
    public void filledPathsTakeTheirColourAndTheRestStaysWhite() throws Exception {
        // These are static fields, so the 100 by 100 canvas stays set for any later test in the
        // same run.
        SvgPictureBuilder.canvasWidth = 100;
        SvgPictureBuilder.canvasHeight = 100;
        ArrayList<PathItem> items = new ArrayList<>(blocks());
        ArrayList<String> filled = new ArrayList<>(Arrays.asList("0_0_50_50"));
        Picture picture = SvgPictureBuilder.drawPaths(items, new ArrayList<>(), null, null, filled, false, false);

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawPicture(picture);
        // (10, 10) lies in the filled red square; (75, 25) in the unfilled green square and (25,
        // 75) at the centre of the unfilled circle must both come out white.
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
        assertEquals(Color.WHITE, bitmap.getPixel(75, 25));
        assertEquals(Color.WHITE, bitmap.getPixel(25, 75));
        // outside every path nothing is drawn
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(75, 75));
    }
}
