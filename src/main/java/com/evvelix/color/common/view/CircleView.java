/*
 * Draws a filled circle and an optional centered text label. While selected, it also draws a gray
 * track ring and a green progress arc starting at the top. onSizeChanged derives the circle radius
 * and the arc bounds from the view size and stroke width, and onDraw reads both. setColor sets the
 * fill and switches the text between white and black. The setters only store values, so callers
 * must invalidate the view to see changes.
 */
package com.evvelix.color.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evvelix.color.common.R;
import com.evvelix.color.common.util.ColorUtil;
import com.evvelix.color.common.util.DisplayUtils;

public class CircleView extends View {

    private Paint fillPaint;
    private Paint strokePaint;
    private TextPaint textPaint;

    private float viewWidth;
    private float viewHeight;

    private float strokeWidth;
    private float radius;
    private int progressColor;
    private int trackColor;
    /**
     * Progress is a percentage from 0 to 100.
     */
    private float progress = 0.0f;
    private RectF arcRect;

    private boolean selected = false;
    private String text;

    public CircleView(Context context) {
        super(context);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    void initPaints() {
        // 设置画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // 4dp converted to pixels. It also sets how far onSizeChanged insets the circle and the
        // arc bounds.
        strokeWidth = DisplayUtils.dp2px(getContext(), 4.0f); // 线宽
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 15.0f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        //初始值

        progressColor = Color.parseColor("#01CB00"); // 进度条颜色
        trackColor = Color.parseColor("#E5E5E5"); // 轨道颜色
        progress = 0;
    }

    // 提供方法供外部设置进度
    public void setProgress(float progress) {
        // Out-of-range values such as 120 or -5 are dropped, and the previous progress is kept.
        if (progress >= 0 && progress <= 100) {
            this.progress = progress;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        // 填充圆形
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        // The ring is drawn over the filled circle, and only while selected.
        if (selected) {
            // 轨道
            strokePaint.setColor(trackColor);
            // -90 starts at the top because Canvas angles run clockwise from three o'clock.
            canvas.drawArc(arcRect, -90, 360, false, strokePaint);

            // 进度条圆弧
            strokePaint.setColor(progressColor);
            // Each percent is 3.6 degrees, so progress 25 sweeps 90 degrees, a quarter ring
            // clockwise from the top.
            canvas.drawArc(arcRect, -90, progress * 3.6f, false, strokePaint);
        }
        if (!TextUtils.isEmpty(text)) {
            // The label is centered on the arc bounds, which share the view's center because the
            // inset is equal on every side.
            float arcCenterX = arcRect.centerX();
            float arcCenterY = arcRect.centerY();
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting half of top plus bottom puts the text's vertical middle on the center
            // line.
            int textY = (int) (arcCenterY - fm.top / 2 - fm.bottom / 2);
            canvas.drawText(text, arcCenterX, textY, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Example: a 100px-wide view with an 8px stroke gives radius 42, so the fill ends where
        // the ring's inner edge starts. Only the width is used.
        radius = viewWidth / 2f - strokeWidth;
        float offset = strokeWidth / 2f;
        // Insetting by half the stroke keeps the whole ring stroke inside the view.
        arcRect = new RectF(offset, offset, viewWidth - offset, viewHeight - offset);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        // Dark fills get white text and all others get black, keeping the label readable.
        if (ColorUtil.isDarkColor(color)) {
            textPaint.setColor(Color.WHITE);
        } else {
            textPaint.setColor(Color.BLACK);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }
}
