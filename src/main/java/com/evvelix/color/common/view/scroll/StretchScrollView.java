/*
 * A ScrollView that updates two flags, at top and at bottom, from its own scroll changes, so a
 * parent can ask whether the content sits at an edge.
 */
package com.evvelix.color.common.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class StretchScrollView extends ScrollView {
    private boolean scrolledToBottom;
    /**
     * Starts true because content begins at the top before any scroll event fires.
     */
    private boolean scrolledToTop = true;

    public StretchScrollView(Context context) {
        super(context);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StretchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAtBottom() {
        return scrolledToBottom;
    }

    public boolean isAtTop() {
        return scrolledToTop;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At most one flag is set at a time, and neither is set in between. At the bottom, scroll
        // offset plus padded inner height equals the child's height. For example, a 300-high child
        // in a 100-high unpadded view reaches the bottom at scrollY 200.
        if (getScrollY() == 0) {
            //等于顶部
            setScrolledToTop(true);
            setScrolledToBottom(false);
        } else if ((getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom()) == getChildAt(0).getHeight()){
            //在底部
            setScrolledToTop(false);
            setScrolledToBottom(true);
        } else {
            setScrolledToTop(false);
            setScrolledToBottom(false);
        }
    }

    public void setScrolledToBottom(boolean scrolledToBottom) {
        this.scrolledToBottom = scrolledToBottom;
    }

    public void setScrolledToTop(boolean scrolledToTop) {
        this.scrolledToTop = scrolledToTop;
    }

}
