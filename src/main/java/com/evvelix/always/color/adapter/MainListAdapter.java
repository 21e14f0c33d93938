/*
 * Shows the main gallery grid of artworks and, for users without VIP or ad removal, inserts a
 * native ad slot after every 20 data cells plus one at the end when 10 or more cells are left
 * over. getItemCount and getItemViewType decide where ads go, onBindViewHolder maps an adapter
 * position back to a data index, and getSpanSize lets ad slots take two spans. Data cells get a
 * cover, a new tag and a lock icon. Ad cells show the native ad cached in AppConfig and ask
 * NativeAdLoader for a fresh one on each bind.
 */
package com.evvelix.always.color.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.ads.NativeAdLoader;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.color.common.util.DisplayUtils;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;

import java.util.Calendar;
import java.util.List;

public class MainListAdapter extends ClickableAdapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_DATA = 1;
    private static final int VIEW_TYPE_AD = 2;

    private Context context;

    /**
     * Catalog item first, saved record second; the record may be null for items the user has not
     * started, and the binding code checks for that.
     */
    private List<Pair<ItemInfo, RecordEntity>> items;


    public MainListAdapter(Context context) {
        super(context);
        this.context = context;
        // Stable ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    /**
     * Compares calendar day and year in the device's default time zone, so two instants on the
     * same local date match even when hours apart.
     */
    private boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);
        return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }


    public int getDataSize() {
        return items.size();
    }

    /**
     * Ad slots report 2 and data cells 1, for use by a grid span lookup.
     */
    public int getSpanSize(int position) {
        if (getItemViewType(position) == VIEW_TYPE_DATA) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public int getItemCount() {
        // With ads off the count is exactly the data size. Otherwise there is one ad per full 20
        // items, plus one more when the remainder is 10 or more: 45 items give 2 ads (47 rows), 55
        // items give 3 ads (58 rows), 5 items give none.
        if (AppConfig.getInstance().getRemoveAds() || AppConfig.getInstance().getVip()) {
            return items != null ? items.size() : 0;
        } else {
            int adNum = items == null ? 0 : (items.size() % 20 >= 10 ? (items.size() / 20 + 1) : (items.size() / 20));

            return items != null ? items.size() + adNum : 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the slot, not the artwork, so shifting data keeps the ids but changes what
        // they show.
        return position;
    }

    /**
     * 获取当前项的类型
     */
    @Override
    public int getItemViewType(int position) {
        boolean enableAd = true;
        if (AppConfig.getInstance().getRemoveAds() || AppConfig.getInstance().getVip()) {
            enableAd = false;
        } else if (items.size() % 20 >= 10 && position == getItemCount() - 1) {
            enableAd = true;
        } else if ((position + 1) % 21 == 0) {
            enableAd = true;
        } else {
            enableAd = false;
        }

        if (enableAd) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_DATA;
        }
    }

    /**
     * Stores the list without notifying; the caller refreshes the view.
     */
    public void setItems(List<Pair<ItemInfo, RecordEntity>> items) {
        this.items = items;
    }

    public void refreshItem(int position) {
        // Out-of-range positions are ignored, so a stale index never reaches notifyItemChanged.
        if (position > -1 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * 绑定，设置view中要显示的内容
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        if (type == VIEW_TYPE_DATA) {
            if (!AppConfig.getInstance().getRemoveAds() && !AppConfig.getInstance().getVip()) {
                // Converts an adapter position to a data index by removing the ads before it:
                // position 22 has one ad (at 20) before it, so it reads item 21. The trailing ad
                // never precedes a data cell, so it needs no adjustment.
                position = position - position / 21;
            }

            ItemInfo itemInfo = items.get(position).first;
            RecordEntity entity = items.get(position).second;

            // Both timestamps are in seconds and are scaled to milliseconds; the new tag shows
            // only for items on the same local day as AppConfig's latest timestamp that have no
            // record yet.
            boolean newTag = isSameDay(AppConfig.getInstance().getLatestTimestamp() * 1000L, itemInfo.Timestamp * 1000L) && entity == null;

            ((ItemViewHolder) holder).newTag.setVisibility(newTag ? View.VISIBLE : View.GONE);

            loadCover(((ItemViewHolder) holder).cover, entity, itemInfo);

            // Captured so the click reads the data index from this bind; the adapter position is
            // checked only to drop taps on removed rows.
            final int dataIndex = position;
            //设置点击事件监听
            ((ItemViewHolder) holder).cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        notifyItemClick(pos, items.get(dataIndex).first, items.get(dataIndex).second);
                    }
                }
            });


            String unlock_type_android = itemInfo.Unlock_type_android;
            // Lock rules: VIP hides every lock; ad-unlocked items open with ad removal, a record
            // whose item count is above zero, or a pending unlock; purchase-unlocked items open
            // with such a record or a pending unlock; any other unlock type shows no lock.
            if (AppConfig.getInstance().getVip()) {
                ((ItemViewHolder) holder).lockIcon.setVisibility(View.GONE);
            } else {
                if ("ad".equalsIgnoreCase(unlock_type_android)) {
                    if (AppConfig.getInstance().getRemoveAds()) {
                        ((ItemViewHolder) holder).lockIcon.setVisibility(View.GONE);
                    } else if (entity != null && entity.getItemCount() > 0) {
                        ((ItemViewHolder) holder).lockIcon.setVisibility(View.GONE);
                    } else if (AppConfig.getInstance().containsPendingUnlock(itemInfo.Uuid)) {
                        ((ItemViewHolder) holder).lockIcon.setVisibility(View.GONE);
                    } else {
                        ((ItemViewHolder) holder).lockIcon.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).lockIcon.setImageResource(R.mipmap.ic_ad_lock);
                    }
                } else if ("iap".equalsIgnoreCase(unlock_type_android)) {
                    if (entity != null && entity.getItemCount() > 0) {
                        ((ItemViewHolder) holder).lockIcon.setVisibility(View.GONE);
                    } else if (AppConfig.getInstance().containsPendingUnlock(itemInfo.Uuid)) {
                        ((ItemViewHolder) holder).lockIcon.setVisibility(View.GONE);
                    } else {
                        ((ItemViewHolder) holder).lockIcon.setVisibility(View.VISIBLE);
                        ((ItemViewHolder) holder).lockIcon.setImageResource(R.mipmap.ic_sub_lock);
                    }
                } else {
                    ((ItemViewHolder) holder).lockIcon.setVisibility(View.GONE);
                }
            }


        } else if (getItemViewType(position) == VIEW_TYPE_AD) {

            // The cached ad is null until a load has finished; the slot is then hidden instead of
            // keeping old content.
            if (AppConfig.getInstance().getRewardNativeAd() != null) {

                Log.d("lucknative", "onNativeLoaded in mainadapter");
                ((NativeAdViewHolder) holder).adView.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                ((NativeAdViewHolder) holder).adView.setStyles(styles);
                ((NativeAdViewHolder) holder).adView.setNativeAd(AppConfig.getInstance().getRewardNativeAd());
            } else {
                ((NativeAdViewHolder) holder).adView.setVisibility(View.GONE);
            }

            // Requested on every ad bind; NativeAdLoader skips the call while a load is in
            // progress, and a finished load replaces the cached ad for later binds.
            NativeAdLoader.loadMainNative(context);
        }
    }

    /**
     * 绑定布局文件
     */
    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_DATA) {

            // Same height rule as ArtAdapter, half of the first screen value less 36dp, so cells
            // match across both lists.
            int ivHeight = (DisplayUtils.getScreenSize(context).first - DisplayUtils.dp2px(context, 18f * 2)) / 2;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ivHeight);

            View relativeview = LayoutInflater.from(context).inflate(R.layout.item_sub_gallery, parent, false);

            View parentView = relativeview.findViewById(R.id.parent);
            parentView.setLayoutParams(layoutParams);

            holder = new ItemViewHolder(relativeview);

        } else {

            // Ad cells use wrap-content height so the template view sets its own size.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            View adView = LayoutInflater.from(context).inflate(R.layout.item_sub_list_ad, parent, false);

            View parentView = adView.findViewById(R.id.parent);
            parentView.setLayoutParams(layoutParams);
            holder = new NativeAdViewHolder(adView);
        }

        return holder;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView lockIcon;
        private ImageView cover;
        private ImageView newTag;

        ItemViewHolder(View v) {
            super(v);
            lockIcon = v.findViewById(R.id.iv_icon);
            cover = v.findViewById(R.id.image);
            newTag = v.findViewById(R.id.tag_new);

        }
    }

    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private TemplateView adView;

        NativeAdViewHolder(View v) {
            super(v);
            adView = v.findViewById(R.id.native_ad_view);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Cancels any Glide request on a recycled cover so a late image from the old row does not
        // land in the reused view.
        if (holder instanceof ItemViewHolder) {
            ImageView iv = ((ItemViewHolder) holder).cover;
            Glide.with(context)
                    .clear(iv);
        }

        super.onViewRecycled(holder);
    }


}
