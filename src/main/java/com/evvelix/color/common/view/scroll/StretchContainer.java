/*
 * Gives its first child, a StretchScrollView, an overscroll stretch. When a drag goes past the
 * child's top or bottom, the container scrolls itself by the drag distance times a ratio, then
 * springs back when the finger lifts. dispatchTouchEvent handles all of this, keeping a pulling
 * flag and a start Y and asking the child whether it is at an edge. A Scroller with a decelerating
 * curve animates the return, driven from computeScroll. onFinishInflate must have found the child
 * before any touch arrives.
 */
package com.evvelix.color.common.view.scroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.evvelix.color.common.R;

public class StretchContainer extends FrameLayout {

    private int duration = 500; //回弹到原始位置Y轴方向所需毫秒
    private StretchScrollView scrollView; //可以伸缩的scrollview
    private Scroller scroller;
    private boolean pulling; //判断是否在拉动,是否是第一次拉动
    private float lastTouchY; //拉动起始时手指在Y轴方向的位置
    private int touchSlop; //系统能识别出的被认为是滑动的最小距离
    /**
     * Multiplier from finger travel to stretch distance, read from the ratio attribute with 1.0 as
     * the default when attributes are given.
     */
    private float ratio;

    public StretchContainer(Context context) {
        super(context);
        init(context, null);
    }

    public StretchContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StretchContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context
                    .obtainStyledAttributes(attrs, R.styleable.StretchContainer);
            ratio = typedArray.getFloat(R.styleable.StretchContainer_ratio, 1.0f); //默认为1.0f的伸缩比例
            typedArray.recycle();
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Interpolator interpolator = new DecelerateInterpolator(); //减速插值器
        scroller = new Scroller(context, interpolator);
    }

    @Override
    public void computeScroll() {
        // Each frame moves the Scroller on and scrolls to its position, posting another invalidate
        // until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float currentY = event.getY();
        int action = event.getAction();
        switch (action) {
           case MotionEvent.ACTION_DOWN:
               lastTouchY = currentY; //获取按下手指落在Y轴方向的点
               break;
           case MotionEvent.ACTION_MOVE:
               // diffY is positive when the finger has moved down since lastTouchY.
               float diffY = currentY - lastTouchY;
               // While pulling, a finger moving back past its start at an edge clears the stretch
               // and passes the event to the children, so normal scrolling resumes.
               if (pulling) {
                   //回弹控制：下拉，判断ScrollView的Y轴方向滑动是否到达顶部
                   if (diffY <= 0){
                       //再根据childView的Y轴方向是否滑动到顶部
                       if (scrollView.isAtTop()) {
                           scrollTo(0, 0);
                           pulling = false;
                           return super.dispatchTouchEvent(event);
                       }
                   } else {
                       //上拉判断ScrollView的Y轴方向滑动是否达到底部
                       if (scrollView.isAtBottom()) {
                           scrollTo(0, 0);
                           pulling = false;
                           return super.dispatchTouchEvent(event);
                       }
                   }
                   // Content moves opposite to the scroll offset. A 100px downward drag with ratio
                   // 0.5 gives scrollY -50, which shows 50px of space above the child.
                   float scrollY = -diffY * ratio;
                   scrollTo(0, (int) scrollY);
                   // Consuming the move keeps it from the ScrollView while stretching.
                   return true;
               }
               // A pull starts only once movement passes touch slop toward an edge the child has
               // reached: down at the top, or up at the bottom. lastTouchY is reset there, so the
               // stretch starts from zero instead of jumping by the slop.
               if (Math.abs(diffY) > touchSlop) {
                   if (diffY > 0) {
                       //判断是否到达顶部
                       if (scrollView.isAtTop()){
                           //到达顶部，开始拉动
                           lastTouchY = currentY;
                           pulling = true;
                       }
                   } else {
                       if (scrollView.isAtBottom()) {
                           lastTouchY = currentY;
                           pulling = true;
                       }
                   }
               }
               break;
           case MotionEvent.ACTION_UP:
           case MotionEvent.ACTION_CANCEL:
               if (pulling) {
                   //恢复至原始位置
                   int scrollY = getScrollY();
                   // Animates by -scrollY over duration ms and ends at 0. For example, from -50 it
                   // returns to rest.
                   scroller.startScroll(0, scrollY, 0, -scrollY, duration);
                   pulling = false;
                   invalidate();
                   return true;
               }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast requires the first child to be a StretchScrollView, and any other type throws
        // ClassCastException here.
        scrollView = (StretchScrollView) getChildAt(0);
    }
}
