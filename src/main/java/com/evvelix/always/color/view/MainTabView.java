/*
 * Shows one category as a two-column RecyclerView grid inside a FrameLayout and forwards clicks
 * and scrolling to a single OnTabListener. The adapter owns the item list and decides span sizes,
 * the layout manager asks it per position, and an item decoration spaces the cells by column.
 * setData replaces the whole list and rebinds it, and the scroll methods jump without animation.
 * The listener may be set at any time, or never, so every forward checks it for null first.
 */
package com.evvelix.always.color.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvelix.always.color.adapter.MainListAdapter;
import com.evvelix.always.color.adapter.OnItemClickListener;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.color.common.util.DisplayUtils;

import java.util.List;

/**
 * One category page of the home screen: a two-column grid of the category's pictures, each paired
 * with its record. Clicks and scrolling go to the OnTabListener.
 */
public class MainTabView extends FrameLayout {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MainListAdapter adapter;
    /**
     * Null until setOnTabListener and read on every click and scroll, so replacing it takes effect
     * at once.
     */
    private OnTabListener tabListener;

    public MainTabView(Context context) {
        super(context);
        recyclerView = new RecyclerView(context);
        adapter = new MainListAdapter(context);
        layoutManager = new GridLayoutManager(context, 2);
        // Ad rows take both columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Sizes come from the adapter's current items, so this lookup follows setData
                // without being replaced.
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        final int space = DisplayUtils.dp2px(context, 12);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 12dp on the outer edges and 6dp on each inner edge, as the cell height assumes.
                boolean left = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() == 0;
                // At density 2, space is 24px: a left cell gets 24 left and 12 right, a right cell
                // 12 left and 24 right, and each gets 12 above and below, so neighbours end up 24
                // apart both ways. A full-width row also has span index 0, so it gets the
                // left-cell offsets.
                outRect.left = left ? space : space / 2;
                outRect.right = left ? space / 2 : space;
                outRect.top = space / 2;
                outRect.bottom = space / 2;
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, ItemInfo itemInfo, RecordEntity record) {
                // Clicks that arrive before a listener is set are dropped.
                if (tabListener != null) {
                    tabListener.onItemClick(position, itemInfo, record);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (tabListener != null) {
                    tabListener.onScrolled(rv, dx, dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Back at the top, the bottom bar comes back into view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(-1) && tabListener != null) {
                    // canScrollVertically(-1) is false when nothing is above, so this runs only
                    // when a scroll settles at the very top.
                    tabListener.onAnimateBottomBar();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<Pair<ItemInfo, RecordEntity>> items) {
        adapter.setItems(items);
        // A full notify rebinds every cell, and the span lookup and decoration read the new items
        // on the next layout.
        adapter.notifyDataSetChanged();
    }

    public void setOnTabListener(OnTabListener listener) {
        tabListener = listener;
    }

    public int getFirstVisibleItemPosition() {
        // RecyclerView.NO_POSITION (-1) when the grid has no items or has not been laid out.
        return layoutManager.findFirstVisibleItemPosition();
    }

    public void scrollToTop() {
        // scrollToPosition jumps instead of scrolling smoothly, so the bottom bar is shown here
        // directly rather than through the scroll listener.
        recyclerView.scrollToPosition(0);
        if (tabListener != null) {
            tabListener.onAnimateBottomBar();
        }
    }

    public void scrollToPosition(int position) {
        layoutManager.scrollToPosition(position);
    }

    public void resetPosition() {
        // The same jump as scrollToTop, but the listener is not told, so the bottom bar stays as
        // it is.
        layoutManager.scrollToPosition(0);
    }

    public interface OnTabListener {
        void onItemClick(int position, ItemInfo itemInfo, RecordEntity itemDraft);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onAnimateBottomBar();
    }
}
