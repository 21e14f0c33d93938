/*
 * Shows one circle per color id in a RecyclerView, with a number or a fill-progress value that is
 * worked out as the share of that color's paths whose keys appear in drawnIds. setData must run
 * before the adapter is attached, because getItemCount and binding read colorIds straight away.
 * The selection lives in selectedPosition. Clicks, select and removeAt change it, rebind the
 * affected rows and report the new color through PositionListener.onSelected. When a color reaches
 * 100% and a listener is set, binding plays the Lottie animation and calls onComplete.
 */
package com.evvelix.color.common.svg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evvelix.color.common.R;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.view.CircleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ViewHolder> {

    /**
     * The list reference is stored as given by setData, so removeAt also shrinks the caller's
     * list. Each entry is parsed as a decimal int color when bound.
     */
    private ArrayList<String> colorIds;
    /**
     * Maps a color id to its paths. The first path's index is the number drawn in the circle.
     */
    private Map<String, CopyOnWriteArrayList<PathItem>> pathGroups;
    /**
     * Means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * Pixel sizes for normal and selected circles, filled in by onCreateViewHolder from 40dp and
     * 46dp.
     */
    private int itemSize;
    private int selectedSize;

    /**
     * onSelected receives the new position and its color id. onComplete is called from binding, so
     * it fires again on every rebind of a finished color.
     */
    public interface PositionListener {
        void onSelected(int position, String colorId);
        void onComplete(int position);
    }

    private PositionListener listener;
    /**
     * Keys of paths already filled. contains is a linear scan, so each progress check costs paths
     * × drawn comparisons.
     */
    private ArrayList<String> drawnIds = new ArrayList<>();

    class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View view) {
            super(view);
            circleView = view.findViewById(R.id.circle_view);
            lottieView = view.findViewById(R.id.lottie);
        }

        private CircleView circleView;
        private LottieAnimationView lottieView;
    }

    /**
     * Reports the color only when position is below the item count. The selection is changed
     * either way.
     */
    public void select(int position) {
        setSelectedPosition(position);
        if (listener != null) {
            if (position < getItemCount()) {
                String colorId = colorIds.get(position);
                listener.onSelected(position, colorId);
            }
        }
    }

    /**
     * Returns true only when every path key of the color is in drawnIds. For example, 3 of 4 gives
     * 75 and returns false. Any exception, such as an index past the end, yields false.
     */
    public boolean isComplete(int position) {
        if (position < 0) {
            return false;
        }
        try {
            String colorId = colorIds.get(position);
            List<PathItem> pathItems = pathGroups.get(colorId);
            if (pathItems != null && pathItems.size() > 0) {
                int total = pathItems.size();
                int filled = 0;
                for (int i = 0; i < pathItems.size(); i++) {
                    if (drawnIds.contains(pathItems.get(i).getKey())) {
                        filled++;
                    }
                }
                // The int cast truncates, so 199 of 200 gives 99 and still counts as incomplete.
                int range = (int) (filled * 100f / total);
                if (range >= 100) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String colorId = colorIds.get(position);
        boolean isSelected = selectedPosition == position;
        List<PathItem> pathItems = pathGroups.get(colorId);
        // A color with no paths skips all view setup, and only the click listener below is
        // attached.
        if (pathItems != null && pathItems.size() > 0) {
            int total = pathItems.size();
            int filledPos = 0;
            for (int i = 0; i < pathItems.size(); i++) {
                if (drawnIds.contains(pathItems.get(i).getKey())) {
                    filledPos++;
                }
            }
            // For example, 2 of 8 drawn paths gives 25.0, which is passed to setProgress.
            float progressFloat = (float) (filledPos * 100f / total);
            // Without a listener, even a finished color takes the else branch and keeps its
            // number.
            if (progressFloat >= 100 && listener != null) {
                holder.circleView.setText("");
                holder.circleView.invalidate();
                holder.lottieView.setVisibility(View.VISIBLE);
                holder.lottieView.setSpeed(1.5f);
                holder.lottieView.playAnimation();
                listener.onComplete(position);
            } else {
                holder.lottieView.setVisibility(View.INVISIBLE);
                holder.lottieView.cancelAnimation();
                // The index is already 1-based, because PathItem.setIndex adds one.
                holder.circleView.setText(String.valueOf(pathItems.get(0).getIndex()));
            }

            // 选中状态
            ViewGroup.LayoutParams layoutParams = holder.circleView.getLayoutParams();
            // A selected row grows from itemSize to selectedSize.
            layoutParams.width = isSelected ? selectedSize : itemSize;
            layoutParams.height = isSelected ? selectedSize : itemSize;
            holder.circleView.setLayoutParams(layoutParams);
            // A non-numeric color id throws NumberFormatException here.
            holder.circleView.setColor(Integer.valueOf(colorId));
            holder.circleView.setSelected(isSelected);
            holder.circleView.setProgress(progressFloat);
            holder.circleView.invalidate();
        }
        // 监听器
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running fill animation blocks selection changes.
                if (animating) {
                    LogUtil.debug("正在执行动画");
                    return;
                }
                // Read at click time, because the bound position goes stale after removals. A
                // holder being removed has no position, and its click is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedPosition(adapterPosition);
                if (listener != null) {
                    listener.onSelected(adapterPosition, colorId);
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        itemSize = DisplayUtils.dp2px(context, 40);
        selectedSize = DisplayUtils.dp2px(context, 46);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * Example with 5 items: removing 2 lets the old item 3 slide into index 2, which stays
     * selected and is reported. Removing 4 moves the selection to 3. Removing the only item clears
     * the list and reports nothing.
     */
    public void removeAt(int position) {
        // 最后一个 直接移除 不需要刷新剩余的部分 其他have to
        if (position < getItemCount() - 1) {
            colorIds.remove(position);
            notifyItemRemoved(position);
            // Rebinds the item that slid into this slot so it shows the selected state, since
            // selectedPosition is unchanged.
            notifyItemChanged(position);

            dispatchSelected(position);

        } else {
            // Reached when position is the last index. Position 0 here means the list held one
            // item.
            if (position > 0) {
                colorIds.remove(position);
                notifyItemRemoved(position);
                selectedPosition = position - 1;
                // 需要手动刷新选中态
                notifyItemChanged(selectedPosition);

                dispatchSelected(selectedPosition);
            } else {
                colorIds.clear();
                notifyDataSetChanged();
                LogUtil.debug("完成画图");
            }
        }
    }

    // 填充正在进行 禁止其他操作
    public boolean animating = false;

    /**
     * Reports the color now at position without changing the selection. Out-of-range positions are
     * ignored.
     */
    private void dispatchSelected(int position) {
        if (listener != null) {
            // 再渲染一遍新的position
            if (position < colorIds.size()) {
                String colorId = colorIds.get(position);
                listener.onSelected(position, colorId);
            }
        }
    }

    @Override
    public int getItemCount() {
        return colorIds.size();
    }


    /**
     * Does not notify, so the caller must refresh the view.
     */
    public void setData(ArrayList<String> colorIds, Map<String, CopyOnWriteArrayList<PathItem>> pathGroups) {
        this.colorIds = colorIds;
        this.pathGroups = pathGroups;
    }

    /**
     * Keeps the caller's list, so keys it adds later show up on the next bind.
     */
    public void setDrawnIds(ArrayList<String> drawnIds) {
        this.drawnIds = drawnIds;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Selecting the current position again is ignored. Otherwise both the old row and the new row
     * are rebound so each redraws its size.
     */
    public void setSelectedPosition(int position) {
        // 重复选中
        if (selectedPosition == position) {
            return;
        }
        int prePosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(prePosition);
        notifyItemChanged(selectedPosition);
    }

    public void setPositionChangedListener(PositionListener positionChangedListener) {
        this.listener = positionChangedListener;
    }
}
