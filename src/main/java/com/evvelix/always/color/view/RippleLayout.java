package com.evvelix.always.color.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RippleLayout extends FrameLayout {

    /**
     * A 100 by 100 mesh has 101 vertices per row and per column, each stored as an x and y pair,
     * which is the length drawBitmapMesh expects.
     */
    private final float[] originalPoints = new float[ 101 * 101 * 2 ];
    private final float[] meshPoints = new float[ 101 * 101 * 2 ];

    private Bitmap sourceBitmap;

    private float rippleWidth = 50.0F;
    private float radius;
    private float radiusStep = 10.0F;

    private boolean rippling;

    private CountDownTimer expandTimer;
    private CountDownTimer fadeTimer;

    public RippleLayout( Context context ) {
        super( context );
    }

    public RippleLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public RippleLayout( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    /**
     * Draws the view and its background into a new Bitmap.
     */
    private Bitmap createViewBitmap( View view ) {
        Bitmap bitmap = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bitmap );

        // draw() paints the background first, then the content.
        view.draw( canvas );

        return bitmap;
    }

    private float distance( float x, float y ) {
        return (float) Math.sqrt( x * x + y * y );
    }

    /**
     * Calculates the new position of a point on which the ripple effect has been applied.
     */
    private PointF computeDisplacedPoint( float centerX, float centerY, float pointX, float pointY ) {
        float currentX;
        float currentY;

        float diffX = pointX - centerX;
        float diffY = pointY - centerY;
        float dist = distance( diffX, diffY );
        // The angle is folded into the first quadrant, and the comparisons below restore the sign.
        // When diffX is 0 atan2 returns pi/2, so only the y offset is used; at the center itself
        // it returns 0 rather than NaN.
        float alpha = (float) Math.atan2( Math.abs( diffY ), Math.abs( diffX ) );

        // The displacement peaks at 20 px where dist equals radius. With rippleWidth 50, a point
        // 50 px past the radius moves cos(1) * 20, about 10.8 px.
        float displacement = (float) Math.cos( ( ( dist - radius ) / rippleWidth ) ) * 20.0F;
        float offsetX = (float) Math.cos( alpha ) * displacement;
        float offsetY = (float) Math.sin( alpha ) * displacement;

        // Points in the outer half of the band are pulled toward the center. Points in the inner
        // half are pushed away from it, which forms the crest of the wave.
        if ( dist < radius + rippleWidth && dist > radius ) {
            currentX = ( pointX > centerX ? pointX - offsetX : pointX + offsetX );
            currentY = ( pointY > centerY ? pointY - offsetY : pointY + offsetY );
        } else {
            currentX = ( pointX > centerX ? pointX + offsetX : pointX - offsetX );
            currentY = ( pointY > centerY ? pointY + offsetY : pointY - offsetY );
        }

        return new PointF( currentX, currentY );
    }

    /**
     * Calculates a grid of points that will be used to distort the bitmap to achieve the ripple effect.
     */
    private void initMesh() {
        // draw view content into a bitmap
        sourceBitmap = createViewBitmap( this );

        if ( sourceBitmap == null ) return;

        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();

        // setup grid points
        int index = 0;
        for ( int y = 0; y <= 100; y++ ) {
            // For a 400 px high bitmap, row 25 sits at y = 100.
            float pointY = y * bitmapHeight / 100.0F;

            for ( int x = 0; x <= 100; x++ ) {
                float pointX = ( x * bitmapWidth ) / 100.0F;

                originalPoints[ index * 2 ] = meshPoints[ index * 2 ] = pointX;
                originalPoints[ index * 2 + 1 ] = meshPoints[ index * 2 + 1 ] = pointY;

                index++;
            }
        }
    }

    /**
     * Calculates and applies the ripple effect by computing a new position for each point in the grid.
     */
    private void updateMesh( float centerX, float centerY ) {
        for ( int i = 0; i < originalPoints.length; i += 2 ) {
            float pointX = originalPoints[ i ];
            float pointY = originalPoints[ i + 1 ];

            float distance = distance( pointX - centerX, pointY - centerY );

            // Only points within rippleWidth of the current radius move. All other points are
            // reset to their original position, so earlier frames leave no trace.
            if ( distance <= radius - rippleWidth || distance >= radius + rippleWidth ) {
                meshPoints[ i ] = originalPoints[ i ];
                meshPoints[ i + 1 ] = originalPoints[ i + 1 ];
            } else {
                // calculate a new position of the point via the displacement function
                PointF targetPoint = computeDisplacedPoint( centerX, centerY, pointX, pointY );

                meshPoints[ i ] = targetPoint.x;
                meshPoints[ i + 1 ] = targetPoint.y;
            }
        }

        invalidate();
    }

    @Override
    protected void dispatchDraw( Canvas canvas ) {
        // While rippling, the children are not drawn live. The snapshot taken at start is drawn
        // through the mesh, so content changes stay hidden until the ripple ends.
        if ( rippling && sourceBitmap != null ) {
            // 100 by 100 cells must match the 101 by 101 vertex arrays.
            canvas.drawBitmapMesh( sourceBitmap, 100, 100, meshPoints, 0, null, 0, null );
        } else {
            super.dispatchDraw( canvas );
        }
    }

    /**
     * Releases resources that are no longer used.
     */
    public void release() {
        if ( expandTimer != null ) expandTimer.cancel();
        if ( fadeTimer != null ) fadeTimer.cancel();
        rippling = false;

        if ( sourceBitmap != null ) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    /**
     * Starts the ripple effect from the center of the layout; the given coordinates are not used.
     */
    public void startRipple( float rippleOriginX, float rippleOriginY ) {
        // Calls made while a ripple is running are ignored.
        if ( rippling ) return;

        // The snapshot is taken before rippling is set. Drawing this view into the bitmap then
        // goes through super.dispatchDraw and captures the real children rather than the mesh.
        initMesh();

        if ( sourceBitmap == null ) return;

        rippling = true;

        // ripple center
        int centerX = sourceBitmap.getWidth() / 2;
        int centerY = sourceBitmap.getHeight() / 2;

        // initialize parameters for the effect
        int maxRadius = (int) distance( sourceBitmap.getWidth() - rippleWidth, sourceBitmap.getHeight() - rippleWidth );
        final int steps = (int) ( ( maxRadius + rippleWidth ) / radiusStep );
        // One radiusStep per 8 ms tick, so the ripple grows 10 px per tick.
        final long duration = steps * 8;

        // timer that expands the ripple
        expandTimer = new CountDownTimer( duration, 8 ) {
            @Override
            public void onTick( long millisUntilFinished ) {
                // The radius comes from the time elapsed, not from a tick count. Skipped ticks
                // therefore make the radius jump instead of slowing the ripple. With steps 218 and
                // 1000 ms left, radius = (218 - 125) * 10 = 930.
                radius = (int) ( steps - millisUntilFinished / 8 ) * radiusStep;
                updateMesh( centerX, centerY );
            }

            @Override
            public void onFinish() {
                expandTimer.cancel();

                // The shrink phase starts as soon as the expansion ends and uses the same
                // duration.
                fadeTimer.start();

                invalidate();
            }
        };

        // timer that shrinks the ripple back
        fadeTimer = new CountDownTimer( duration, 8 ) {
            @Override
            public void onTick( long millisUntilFinished ) {
                // The radius falls from about steps * radiusStep back toward 0.
                radius = ( (int) ( millisUntilFinished / 8 ) * radiusStep );
                updateMesh( centerX, centerY );
            }

            @Override
            public void onFinish() {
                // Clearing the flag makes dispatchDraw draw the live children again.
                rippling = false;
                fadeTimer.cancel();

                invalidate();
            }
        };

        expandTimer.start();
    }
}
