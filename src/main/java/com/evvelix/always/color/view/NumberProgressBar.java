/*
 * Draws a progress bar as two stacked lines, the grey full track and the coloured reached part,
 * with white tick marks for checkpoints and the percentage right-aligned after the track. Both
 * setters store a value and invalidate, so the next onDraw recomputes every position from the
 * current size.
 */
package com.evvelix.always.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evvelix.color.common.util.DisplayUtils;

/**
 * Horizontal progress bar from 0 to 100 with the percent written at its end. Gap marks split the
 * bar into equal parts, one mark per checkpoint.
 */
public class NumberProgressBar extends View {
    private int progress = 0;
    private int gapCount = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(Color.parseColor("#FF5BD9EC"));
        unreachedPaint.setColor(Color.parseColor("#FFDDDDDD"));
        gapPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.parseColor("#FF333333"));
        textPaint.setTextSize(DisplayUtils.sp2px(context, 10));
        reachedPaint.setStrokeWidth(DisplayUtils.dp2px(context, 3));
        unreachedPaint.setStrokeWidth(DisplayUtils.dp2px(context, 2));
        gapPaint.setStrokeWidth(DisplayUtils.dp2px(context, 2));
    }

    public void setProgress(int progress) {
        // Clamped so the reached line never passes either end: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setGapCount(int gapCount) {
        // Not clamped: zero or a negative count draws no marks.
        this.gapCount = gapCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for one line of text: 10sp at density 2 is 20px, which gives 30px plus
        // padding. The width always takes the spec's size.
        int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float start = getPaddingLeft();
        // The track stops 4dp before the text, which is measured on each draw, so the track gets a
        // little shorter when the number gains a digit. Example: width 300, no padding, text 26px
        // and 4dp = 8px give end 266, and progress 50 puts reachedEnd at 133.
        float end = getWidth() - getPaddingRight() - textWidth - DisplayUtils.dp2px(getContext(), 4);
        float y = getHeight() / 2f;
        float reachedEnd = start + (end - start) * progress / 100f;
        canvas.drawLine(start, y, end, y, unreachedPaint);
        canvas.drawLine(start, y, reachedEnd, y, reachedPaint);
        for (int i = 1; i <= gapCount; i++) {
            // Splits the track into gapCount + 1 equal parts: 3 marks fall at a quarter, a half
            // and three quarters, whether reached or not.
            float x = start + (end - start) * i / (gapCount + 1);
            canvas.drawLine(x, y - reachedPaint.getStrokeWidth(), x, y + reachedPaint.getStrokeWidth(), gapPaint);
        }
        // Subtracting half of ascent + descent centres the glyphs on the bar's line, and the text
        // ends at the right padding.
        canvas.drawText(text, getWidth() - getPaddingRight() - textWidth, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
