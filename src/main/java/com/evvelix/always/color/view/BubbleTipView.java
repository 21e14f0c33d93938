/*
 * Draws a circular badge: a gradient disc, an icon inside it, a centered label, and a ring whose
 * arc shows progress from 0 to 100, clockwise from the top. All geometry is computed in
 * onSizeChanged and only read in onDraw, so the view must be laid out before it draws.
 */
package com.evvelix.always.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evvelix.always.color.R;
import com.evvelix.color.common.util.DisplayUtils;

public class BubbleTipView extends View {
    private Paint fillPaint, strokePaint, textPaint;
    private float progress = 0, radius, viewWidth, viewHeight, strokeWidth;
    private Rect textBounds;
    /**
     * textBounds is the icon square, ringBounds the smaller box the label centers in, and
     * arcBounds the ring inset by half a stroke so the stroke stays inside the view.
     */
    private RectF ringBounds, arcBounds;
    private int progressColor, trackColor;
    private String text = "";

    public BubbleTipView(Context context) {
        super(context);
        initPaints();
    }

    public BubbleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BubbleTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // Density-dependent pixels; onSizeChanged uses this to size the disc and ring, so it must
        // be set before layout.
        strokeWidth = DisplayUtils.dp2px(getContext(), 4.0F);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(12f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffffffff);

        progressColor = Color.parseColor("#F03F6C");
        trackColor = Color.parseColor("#FFFFFF");

        progress = 60;
    }

    public void setProgress(float progress) {
        // Values outside 0..100 are ignored rather than clamped, so the previous progress stays.
        if(progress >= 0 && progress <= 100) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Fill color
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, fillPaint);

        //Draw progress icon
        Drawable drawable = getResources().getDrawable(R.drawable.ic_active_circle);
        drawable.setBounds(textBounds);
        drawable.draw(canvas);

        //Draw progress value
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float ascent = fontMetrics.top;
        float descent = fontMetrics.bottom;
        // Shifts the baseline so the middle of the font's top-to-bottom box sits on the center
        // line: top -30 and bottom 8 give offset 19 - 8 = 11.
        float offset = (descent - ascent) / 2 - descent;
        float y = ringBounds.centerY() + offset;
        canvas.drawText(text, ringBounds.centerX(), y, textPaint);

        //Draw track
        strokePaint.setColor(trackColor);
        canvas.drawArc(arcBounds, -90, 360, false, strokePaint);

        strokePaint.setColor(progressColor);
        // Uses 3.6 degrees per percent, starting at -90, which is twelve o'clock: 60 gives a 216
        // degree arc.
        canvas.drawArc(arcBounds, -90, progress * 3.6f, false, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //Update position
        radius = (viewWidth = w) / 2 - strokeWidth;
        viewHeight = h;

        float halfStrokeWidth = strokeWidth / 2f;
        arcBounds = new RectF(halfStrokeWidth, halfStrokeWidth, viewWidth - halfStrokeWidth, viewHeight - halfStrokeWidth);

        Shader shader = new LinearGradient(0, viewHeight / 2, viewWidth, viewHeight / 2, Color.parseColor("#FE729C"), Color.parseColor("#FFAEB4"), Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);

        // The icon square spans 0.8 of the radius on each side of the center: w = h = 200 with an
        // 8 px stroke gives radius 92 and Rect(26, 26, 173, 173).
        float left = viewWidth / 2 - radius * 0.8f,
        top = viewHeight / 2 - radius * 0.8f,
        right = viewWidth / 2 + radius * 0.8f,
        bottom = viewHeight / 2 + radius * 0.8f;
        textBounds = new Rect((int) left, (int) top, (int) right, (int) bottom);

        int textBoundWidth = textBounds.width();
        int textBoundHeight = textBounds.height();
        // Uneven trims (30% left, 32% right, 25% top, 38% bottom) put the label's center slightly
        // left of and above the square's center.
        ringBounds = new RectF((float) textBounds.left + (float) textBoundWidth * 0.3f, (float) textBounds.top + (float) textBoundHeight * 0.25f,
                (float) textBounds.right - (float) textBoundWidth * 0.32f, (float) textBounds.bottom - (float) textBoundHeight * 0.38f);

        // With the example above the box is about 55.9 by 54.4, giving a text size of about 51.7
        // px.
        textPaint.setTextSize(Math.min(ringBounds.width(), ringBounds.height()) * 0.95f);
    }
}
