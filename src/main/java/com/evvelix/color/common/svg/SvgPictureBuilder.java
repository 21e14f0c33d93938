/*
 * Records SVG coloring layers into Picture objects whose canvas size comes from shared static
 * fields. drawTexts records a number label for each region whose key is not in filledIds, centered
 * on the region and sized from its bounds. drawPaths records the region fills. Filled regions take
 * the color parsed from their label, and unfilled ones are white or use the image shader when
 * selected. A second list of paths is then drawn over those fills. Both methods log their elapsed
 * time under the same tag.
 */
package com.evvelix.color.common.svg;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgPictureBuilder {

    //canvas 大小
    public static int canvasWidth = 2048;
    /**
     * Recording size for both pictures, as width and height. The fields are static and mutable, so
     * a change applies to every later recording.
     */
    public static int canvasHeight = 2048;

    // 绘制 svg texts, 耗时统计
    public static Picture drawTexts(ArrayList<PathItem> paths, ArrayList<String> filledIds, TextPaint textPaintSystem) {
        long drawTextStart = System.currentTimeMillis();
        // 初始化绘制数据
        Picture picture = new Picture();
        Canvas svgPathCanvas = picture.beginRecording(canvasWidth, canvasHeight);

        // Sums only the time spent reading font metrics. It is kept in nanoseconds so that many
        // short calls are not lost to millisecond rounding, then converted once for the log.
        long totalMeasureNanos = 0;
        for (int i = 0; i < paths.size(); i += 1) {
            PathItem pathItem = paths.get(i);
            // Keys listed in filledIds get no number label.
            if (filledIds.contains(pathItem.getKey())) {
                continue;
            }

            float measuredWidth = pathItem.getWidth();
            float measuredHeight = pathItem.getHeight();
            float centerX = pathItem.getCenterX();
            float centerY = pathItem.getCenterY();

            // 根据区域大小，计算字体大小
            float areaSize = Math.min(measuredWidth, measuredHeight);
            // Example: a region 100 wide and 40 high gives areaSize 40 and fontSize 24. Any region
            // whose shorter side is over about 213 is capped at 128.
            float fontSize = areaSize * 0.6f;
            fontSize = Math.min(fontSize, 128);

            // 绘制文本
            String text = String.valueOf(pathItem.getIndex());
            textPaintSystem.setTextSize(fontSize);
            textPaintSystem.setTextAlign(Paint.Align.CENTER);
            // 计算文本的垂直位置，使其居中
            long measureNs = System.nanoTime();
            Paint.FontMetrics fm = textPaintSystem.getFontMetrics();
            // Font top is negative and bottom positive, so subtracting their half-sum puts the
            // text's vertical middle on centerY. For example, top -20 and bottom 6 give centerY +
            // 7, truncated to int.
            int textY = (int) (centerY - fm.top / 2 - fm.bottom / 2);
            totalMeasureNanos += System.nanoTime() - measureNs;
            svgPathCanvas.drawText(text, centerX, textY, textPaintSystem);
        }

        // Closes the recording so the picture holds every label drawn above.
        picture.endRecording();
        long drawTextEnd = System.currentTimeMillis();
        Log.d("SvgPathRender", "Svg texts draw spent: " + (drawTextEnd - drawTextStart) + " ms");
        Log.d("SvgPathRender", "Svg texts measure spent: " + (totalMeasureNanos / 1_000_000) + " ms");

        return picture;
    }

    // 绘制 svg paths, 耗时统计
    public static Picture drawPaths(ArrayList<PathItem> paths,
                                   ArrayList<PathItem> otherPaths,
                                   CopyOnWriteArrayList<PathItem> selectedGroup,
                                   BitmapShader imageShader,
                                   ArrayList<String> filledIds,
                                   boolean hasBackground,
                                   boolean useTransparency) {
        long drawPathBegin = System.currentTimeMillis();

        Picture picture = new Picture();
        Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // FILL_AND_STROKE also outlines each region in its fill color, with anti-aliased edges.
        brushPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 初始化绘制数据
        Canvas svgPathCanvas = picture.beginRecording(canvasWidth, canvasHeight);
        for (int i = 0; i < paths.size(); i += 1) {
            PathItem pathItem = paths.get(i);
            Path path = pathItem.getPath();

            if (filledIds.contains(pathItem.getKey())) {
                // The label is parsed as a decimal int color, so it must hold a number or
                // Integer.valueOf throws NumberFormatException. For example, a label of -65536
                // gives opaque red, 0xFFFF0000.
                int painted = Integer.valueOf(pathItem.getLabel());
                if (hasBackground) {
                    // Over a background, painted regions are drawn with color 0, which is fully
                    // transparent.
                    painted = 0;
                }
                brushPaint.setColor(painted);
                // The shader is cleared because an earlier unfilled region may have set
                // imageShader, and a shader would take the place of the color.
                brushPaint.setShader(null);
                svgPathCanvas.drawPath(path, brushPaint);
                continue;
            }
            // brushPaint is reused, so the shader is set on every pass. Unpainted regions are
            // white, and only those in selectedGroup get imageShader.
            boolean needFillImage = selectedGroup != null && selectedGroup.contains(pathItem);
            brushPaint.setColor(Color.WHITE);
            brushPaint.setShader(needFillImage ? imageShader : null);
            svgPathCanvas.drawPath(path, brushPaint);
        }

        // The other paths are drawn last, over the first pass. With useTransparency they are drawn
        // transparent, which leaves the first pass showing through.
        for (PathItem pathItem : otherPaths) {
            Path path = pathItem.getPath();
            if (useTransparency) {
                brushPaint.setColor(Color.TRANSPARENT);
            } else {
                // Without transparency, each of these paths takes its color from its label, parsed
                // the same way as for filled regions.
                brushPaint.setColor(Integer.valueOf(pathItem.getLabel()));
            }
            brushPaint.setShader(null);
            svgPathCanvas.drawPath(path, brushPaint);
        }

        picture.endRecording();
        long drawPathEnd = System.currentTimeMillis();
        Log.d("SvgPathRender", "Svg paths draw spent: " + (drawPathEnd - drawPathBegin) + " ms");

        return picture;
    }

}
