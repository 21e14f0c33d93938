/*
 * Scrolls a view back and forth along one of four fixed paths by animating its scrollX and scrollY
 * properties with an AnimatorSet that plays its steps one after another. configure() picks the
 * path and distances and rebuilds the set, recording each step's travel length in distances at the
 * same index as the step, so setSpeed() can turn lengths into durations. start() attaches a
 * listener that posts a restart to the view after each pass, until stop() clears running or a
 * finite repeat budget runs out.
 */
package com.evvelix.always.color.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class ScrollAnimator {

    private View view;

    private boolean running;

    private boolean infinite = true;
    private int repeatCount = -1;
    /**
     * Counts down once per finished pass; start() resets it to repeatCount for finite runs.
     */
    private int remainingRepeats;

    private float distanceX, distanceY;
    private AnimatorSet animatorSet;
    /**
     * Travel length in pixels of each step, index-aligned with the set's child animations.
     */
    private ArrayList<Float> distances;

    private int speed = 50;
    private long startDelay = 0;
    private Interpolator interpolator;
    /**
     * Selects the path in buildSequence(): 0 to 3 are defined, -1 makes start() return at once,
     * and other values leave the set empty.
     */
    private int animationType;

    private Animator.AnimatorListener loopListener = new AnimatorListenerAdapter( ) {
        @Override
        public void onAnimationEnd( Animator animation ) {
            // The restart is posted instead of called here, so it runs after the set's end
            // callback, and the running check inside still sees a stop() made in between.
            view.post( new Runnable( ) {
                @Override
                public void run( ) {
                    if ( !running ) {
                        return;
                    }

                    if ( infinite ) {
                        animatorSet.start( );
                    } else {
                        // With repeatCount 3, passes end with remainingRepeats at 2, 1 and 0, so
                        // the set plays three times in all; a count of 0 or 1 plays once.
                        remainingRepeats--;
                        if ( remainingRepeats > 0 ) {
                            animatorSet.start( );
                        }
                    }
                }
            } );
        }
    };

    public ScrollAnimator( View targetView ) {
        view = targetView;
        running = false;
        animatorSet = new AnimatorSet( );
        distances = new ArrayList<>( );
        interpolator = new AccelerateDecelerateInterpolator( );
    }

    private static float distance( float x, float y ) {
        return (float) Math.sqrt( ( x * x ) + ( y * y ) );
    }

    private ObjectAnimator createDiagonalAnimator( float fromX, float fromY, float toX, float toY ) {
        // Straight-line length: moving 300 across and 400 down gives 500.
        float travelDistance = distance( Math.abs( fromX - toX ), Math.abs( fromY - toY ) );

        distances.add( travelDistance );

        // Both holders run on one animator, so x and y scroll change together along a straight
        // line.
        PropertyValuesHolder scrollXHolder = createScrollHolder( "scrollX", fromX, toX );
        PropertyValuesHolder scrollYHolder = createScrollHolder( "scrollY", fromY, toY );

        return ObjectAnimator.ofPropertyValuesHolder( view, scrollXHolder, scrollYHolder );
    }

    private ObjectAnimator createHorizontalAnimator( float fromX, float toX ) {
        distances.add( Math.abs( fromX - toX ) );

        return createScrollAnimator( "scrollX", fromX, toX );
    }

    private ObjectAnimator createScrollAnimator( String property, float from, float to ) {
        return ObjectAnimator.ofInt( view, property, new int[] { (int) from, (int) to } );
    }

    private PropertyValuesHolder createScrollHolder( String property, float from, float to ) {
        return PropertyValuesHolder.ofInt( property, (int) from, (int) to );
    }

    private ObjectAnimator createVerticalAnimator( float fromY, float toY ) {
        distances.add( Math.abs( fromY - toY ) );

        return createScrollAnimator( "scrollY", fromY, toY );
    }

    private void rebuild() {
        buildSequence();
        // Config goes on after the build because setSpeed() reads the new set's child animations
        // and the distances just recorded.
        applyConfig();
    }

    private long durationFor( float travelDistance ) {
        // Milliseconds for a step at speed pixels per second: 500 pixels at the default 50 gives
        // 10000 ms.
        return (long) ( travelDistance / speed * 1000F );
    }

    private void attachListener() {
        // Removed first, so a second start() without stop() does not attach it twice.
        animatorSet.removeListener( loopListener );
        animatorSet.addListener( loopListener );
    }

    private void buildSequence() {
        AnimatorSet sequenceSet = new AnimatorSet( );

        // Cleared so the creators below append this path's lengths from index 0; Java evaluates
        // the arguments left to right, keeping them in the play order.
        distances.clear( );

        switch ( animationType ) {
            // Down, diagonal to the top right, back left, diagonal to the bottom right, back left,
            // then up; horizontal steps move only scrollX and vertical ones only scrollY.
            case 0: {
                sequenceSet.playSequentially(
                        createVerticalAnimator( 0F, distanceY ),
                        createDiagonalAnimator( 0F, distanceY, distanceX, 0F ),
                        createHorizontalAnimator( distanceX, 0F ),
                        createDiagonalAnimator( 0F, 0F, distanceX, distanceY ),
                        createHorizontalAnimator( distanceX, 0F ),
                        createVerticalAnimator( distanceY, 0F )
                );
                break;
            }
            case 1: {
                sequenceSet.playSequentially( createHorizontalAnimator( 0F, distanceX ), createHorizontalAnimator( distanceX, 0F ) );
                break;
            }
            case 2: {
                sequenceSet.playSequentially( createVerticalAnimator( 0F, distanceY ), createVerticalAnimator( distanceY, 0F ) );
                break;
            }
            case 3: {
                sequenceSet.playSequentially( createDiagonalAnimator( 0F, 0F, distanceX, distanceY ), createDiagonalAnimator( distanceX, distanceY, 0F, 0F ) );
                break;
            }
        }

        // The old set loses its listeners and is ended before it is replaced, so it cannot restart
        // itself after the swap.
        if ( animatorSet != null ) {
            animatorSet.removeAllListeners( );
            stop( );
        }

        animatorSet = sequenceSet;
    }

    private void applyConfig() {
        setSpeed( speed );
        setStartDelay( startDelay );
        setRepeatCount( repeatCount );
        setInterpolator( interpolator );
    }

    public void setInterpolator( Interpolator interpolator ) {
        this.interpolator = interpolator;
        animatorSet.setInterpolator( interpolator );
    }

    public void setRepeatCount( int count ) {
        // A negative count switches to endless looping and leaves repeatCount as it was.
        if ( count < 0 ) {
            infinite = true;
        } else {
            repeatCount = count;
            remainingRepeats = count;
            infinite = false;
        }
    }

    public void setSpeed( int speed ) {
        this.speed = speed;
        ArrayList<Animator> animators = animatorSet.getChildAnimations( );
        // Child animations and distances are matched by index, which holds because both come from
        // the same buildSequence() call.
        for ( int index = 0; index < animators.size( ); index++ ) {
            Animator animator = animators.get( index );
            animator.setDuration( durationFor( distances.get( index ) ) );
        }
    }

    public void setStartDelay( long delay ) {
        startDelay = delay;
        animatorSet.setStartDelay( delay );
    }

    public void start() {
        if ( animationType == -1 ) {
            return;
        }

        running = true;
        if ( !infinite ) {
            remainingRepeats = repeatCount;
        }
        attachListener();
        animatorSet.start( );
    }

    public void stop( ) {
        running = false;
        // The listener is removed before end() so that ending the set here does not fire a
        // restart.
        animatorSet.removeListener( loopListener );
        animatorSet.end( );
        view.clearAnimation( );
    }

    /**
     * Stores the path and scroll extents in pixels, then rebuilds and reconfigures the set;
     * start() plays whatever set the last call built.
     */
    public void configure( int type, float scrollX, float scrollY ) {
        animationType = type;
        distanceX = scrollX;
        distanceY = scrollY;
        rebuild();
    }
}
