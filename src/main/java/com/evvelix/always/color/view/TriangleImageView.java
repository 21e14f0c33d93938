/*
 * Image view that draws a decoration over its image: either a white outline around its bounds, or
 * a cyan outline plus a small filled right triangle in each corner. The constellation flag set
 * through setConstellation() chooses between the two in onDraw(), and initPaints() builds the
 * three paints and scales the triangle size once, from every constructor.
 */
package com.evvelix.always.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evvelix.color.common.util.DisplayUtils;

public class TriangleImageView extends AppCompatImageView {

    /**
     * Triangle legs in dp until initPaints() multiplies them by the screen density into pixels.
     */
    private int triangleWidth = 13;
    private int triangleHeight = 13;

    private Paint fillPaint;
    private Paint borderPaint;
    private Paint highlightPaint;
    private boolean constellation = false;

    public TriangleImageView( Context context ) {
        super( context );
        initPaints( context );
    }

    public TriangleImageView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initPaints( context );
    }

    public TriangleImageView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
        initPaints( context );
    }

    private void drawBottomLeftTriangle( Canvas canvas ) {
        Path path = new Path( );
        // Right angle sits at the bottom-left corner, with legs running up the left edge and along
        // the bottom edge.
        path.moveTo( 0, getHeight( ) - triangleHeight );
        path.lineTo( 0, getHeight( ) );
        path.lineTo( triangleWidth, getHeight( ) );
        path.lineTo( 0, getHeight( ) - triangleHeight );
        path.close( );
        canvas.drawPath( path, fillPaint );
    }

    private void drawTopLeftTriangle( Canvas canvas ) {
        Path path = new Path( );
        // Right angle at the top-left corner, legs along the left and top edges.
        path.moveTo( 0, triangleHeight );
        path.lineTo( 0, 0 );
        path.lineTo( triangleWidth, 0 );
        path.lineTo( 0, triangleHeight );
        path.close( );
        canvas.drawPath( path, fillPaint );
    }

    private void drawBottomRightTriangle( Canvas canvas ) {
        Path path = new Path( );
        // Mirror of the bottom-left triangle: right angle at the bottom-right corner, legs along
        // the bottom and right edges.
        path.moveTo( getWidth( ) - triangleWidth, getHeight( ) );
        path.lineTo( getWidth( ), getHeight( ) );
        path.lineTo( getWidth( ), getHeight( ) - triangleHeight );
        path.lineTo( getWidth( ) - triangleWidth, getHeight( ) );
        path.close( );
        canvas.drawPath( path, fillPaint );
    }

    private void drawTopRightTriangle( Canvas canvas ) {
        Path path = new Path( );
        // Right angle at the top-right corner, legs along the right and top edges.
        path.moveTo( getWidth( ), triangleHeight );
        path.lineTo( getWidth( ), 0 );
        path.lineTo( getWidth( ) - triangleWidth, 0 );
        path.lineTo( getWidth( ), triangleHeight );
        path.close( );
        canvas.drawPath( path, fillPaint );
    }

    private void initPaints( Context context ) {
        float density = context.getResources( ).getDisplayMetrics( ).density;
        // Compound assignment on an int truncates: 13 at density 1.5 gives 19.5, stored as 19.
        triangleWidth *= density;
        triangleHeight *= density;

        fillPaint = new Paint( );
        fillPaint.setStyle( Paint.Style.FILL_AND_STROKE );
        fillPaint.setColor( Color.parseColor( "#5BD9EC" ) );
        fillPaint.setAntiAlias( true );

        borderPaint = new Paint();
        borderPaint.setStyle( Paint.Style.STROKE );
        borderPaint.setColor( Color.parseColor( "#5BD9EC" ) );
        borderPaint.setAntiAlias( true );
        // Thin cyan frame drawn together with the triangles, its width taken from
        // DisplayUtils.dp2px for 3.
        borderPaint.setStrokeWidth( DisplayUtils.dp2px( context, 3f ) );

        highlightPaint = new Paint();
        highlightPaint.setStyle( Paint.Style.STROKE );
        highlightPaint.setColor( Color.WHITE );
        highlightPaint.setAntiAlias( true );
        // Wider white frame, used only when constellation is off.
        highlightPaint.setStrokeWidth( DisplayUtils.dp2px( context, 8f ) );
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        // The image is drawn first, so the triangles and frames overlay it.
        super.onDraw( canvas );
        if ( constellation ) {
            drawTopLeftTriangle( canvas );
            drawBottomLeftTriangle( canvas );
            drawBottomRightTriangle( canvas );
            drawTopRightTriangle( canvas );

            // Frame drawn after the triangles; the stroke is centered on the view's edges.
            canvas.drawRect( 0, 0, getWidth(), getHeight(), borderPaint );
        } else {
            canvas.drawRect( 0, 0, getWidth(), getHeight(), highlightPaint );
        }
    }

    public void setConstellation( boolean constellation ) {
        // Only stores the flag; onDraw() reads it on each draw.
        this.constellation = constellation;
    }
}
