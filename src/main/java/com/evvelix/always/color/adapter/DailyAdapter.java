/*
 * Feeds a two-column daily artwork grid. Adapter position 0 is a calendar header for today,
 * position 1 shows the first entry of items as a large preview, and each later position p shows
 * items[p - 1] as a month title, a native ad row or a day cell. setItems builds the list, adding
 * DailySortItem(-1L) entries when neither ad removal nor VIP is active. getItemViewType picks a
 * holder per position, getSpanSize tells the grid how wide each row is, and getTitleOffset counts
 * the extra cells that titles cause. Clicks are reported through the inherited notifyItemClick.
 */
package com.evvelix.always.color.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.ads.NativeAdLoader;
import com.evvelix.always.color.bean.DailySortItem;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyAdapter extends ClickableAdapter<RecyclerView.ViewHolder> {

    /**
     * Entries in display order, one index behind adapter positions because of the calendar header;
     * null until setItems runs.
     */
    private List<Pair<DailySortItem, RecordEntity>> items;

    /**
     * Replaced by the parent's context each time a holder is created.
     */
    private Context context;

    /**
     * Loaded in onCreateViewHolder, which runs before any holder is bound, so month titles can
     * index it during binding.
     */
    private String[] monthNames;

    private Calendar calendar;

    public DailyAdapter(Context context) {
        super(context);
        this.context = context;
        calendar = Calendar.getInstance(Locale.getDefault());
    }

    /**
     * Counts one cell for each month title among the entries before the one at rvPosition. It adds
     * one more whenever an odd number of entries lies between two titles, because the last cell of
     * that run leaves a grid row half empty. Example: entries [title, a, b, c, title, ...] with
     * rvPosition 6 scan i = 0 to 4. The title at 0 adds 1 (delta is -1, and -1 % 2 is -1, so
     * nothing extra), and the title at 4 adds 1 plus 1 for delta 3, giving 3.
     */
    public int getTitleOffset(int rvPosition) {
        if (rvPosition == 0) {
            return 0;
        }
        int offset = 0;
        int lastTitlePosition = 0;

        // rvPosition - 1 turns the adapter position into an entry index, and the loop stops before
        // that index, so only earlier entries are counted.
        int itemCount = rvPosition - 1;
        for (int i = 0; i < itemCount; i++) {
            DailySortItem dailySortItem = items.get(i).first;
            if (dailySortItem != null) {
                if (dailySortItem.isTitle()) {
                    offset += 1;

                    if (lastTitlePosition >= 0) {
                        int delta = i - lastTitlePosition - 1;
                        if (delta % 2 == 1) { // 每遇到2个，下一个item的位置需要+1，也就是多1个空白item占位
                            offset += 1;
                        }
                    }
                    lastTitlePosition = i;
                }
            }
        }
        return offset;
    }

    /**
     * Day cells (type 2) take one span, so two sit side by side; the calendar, preview, titles and
     * ad rows take two spans and fill the row.
     */
    public int getSpanSize(int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 2) {
            return 1;
        }
        return 2;
    }

    /**
     * Without ad removal and VIP, each title is preceded by a pair of DailySortItem(-1L) and a
     * null record, and one more such pair is appended at the end; otherwise the given list is kept
     * as is. The adapter is not notified here, so the caller has to refresh it after the call.
     */
    public void setItems(List<Pair<DailySortItem, RecordEntity>> items) {
        if (!AppConfig.getInstance().getRemoveAds() && !AppConfig.getInstance().getVip()) {
            List<Pair<DailySortItem, RecordEntity>> values = new ArrayList<>();
            for (Pair<DailySortItem, RecordEntity> item : items) {
                DailySortItem dailySortItem = item.first;
                if (dailySortItem.isTitle()) {
                    Pair<DailySortItem, RecordEntity> pair = new Pair<>(new DailySortItem(-1L), null);
                    values.add(pair);
                    values.add(item);
                } else {
                    values.add(item);
                }
            }

            values.add(new Pair<>(new DailySortItem(-1L), null));
            this.items = values;
        } else {
            this.items = items;
        }
    }

    // 刷新指定位置的item控件
    public void refreshItem(int position) {
        // Positions outside 0 to getItemCount() - 1 are ignored instead of being passed to
        // notifyItemChanged.
        if (position > -1 && position < getItemCount()){
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the calendar header, which is still shown when no items have been set.
        return (items != null) ? (items.size() + 1) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes: 4 calendar header, 1 large preview, 3 month title, 5 native ad, 2 day cell.
        // onCreateViewHolder and getSpanSize rely on the same numbers.
        if (position == 0) {
            return 4;
        } else if (position == 1) {
            return 1;
        } else {
            // The title check comes before isAd, so an entry reporting both is shown as a month
            // title.
            if (items.get(position - 1).first.isTitle()) {
                return 3;
            } else if (items.get(position - 1).first.isAd()) {
                return 5;
            }
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the calendar header and has no entry, so its item, record and itemInfo are
        // null, and its click listener reports those nulls.
        final Pair<DailySortItem, RecordEntity> item = (position <= 0) ? null : items.get(position - 1);
        final RecordEntity record = (item == null) ? null : item.second;

        DailySortItem dailySortItem = (item == null) ? null : item.first;
        final ItemInfo itemInfo = (dailySortItem == null) ? null : dailySortItem.getDailyItem();

        if (holder instanceof PreviewViewHolder) {
            // A title in the preview slot loads no cover; any other entry there does.
            if (!dailySortItem.isTitle()) {
                loadCover(((PreviewViewHolder) holder).coverView, record, itemInfo);
            }

        } else if (holder instanceof DayItemViewHolder) {
            String unlockType = itemInfo.Unlock_type_android;

            // Lock rules: VIP hides the lock for every item. For "ad" unlocks, ad removal, a
            // started record or a pending unlock hides it, and otherwise the watch-ad icon shows.
            // For "iap", only a started record or a pending unlock hides it, so ad removal does
            // not. Any other unlock type shows no lock.
            if (AppConfig.getInstance().getVip()) {
                ((DayItemViewHolder) holder).lockView.setVisibility(View.GONE);
            } else {
                if ("ad".equalsIgnoreCase(unlockType)) {
                    if (AppConfig.getInstance().getRemoveAds()) {
                        ((DayItemViewHolder) holder).lockView.setVisibility(View.GONE);
                    } else if (record != null && record.getItemCount() > 0) { // 正在绘画或已经画完 不需要 解锁
                        ((DayItemViewHolder) holder).lockView.setVisibility(View.GONE);
                    } else if (AppConfig.getInstance().containsPendingUnlock(itemInfo.Uuid)) {
                        ((DayItemViewHolder) holder).lockView.setVisibility(View.GONE);
                    } else {
                        // 显示 [看广告] 图标
                        ((DayItemViewHolder) holder).lockView.setVisibility(View.VISIBLE);
                        ((DayItemViewHolder) holder).lockView.setImageResource(R.drawable.ic_lock_ad);
                    }
                } else if ("iap".equalsIgnoreCase(unlockType)) {
                    if (record != null && record.getItemCount() > 0) { // 正在绘画 不需要 解锁
                        ((DayItemViewHolder) holder).lockView.setVisibility(View.GONE);
                    } else if (AppConfig.getInstance().containsPendingUnlock(itemInfo.Uuid)) {
                        ((DayItemViewHolder) holder).lockView.setVisibility(View.GONE);
                    } else {
                        // 显示 [购买预览] 图标
                        ((DayItemViewHolder) holder).lockView.setVisibility(View.VISIBLE);
                        ((DayItemViewHolder) holder).lockView.setImageResource(R.drawable.ic_lock_iap);
                    }
                } else {
                    ((DayItemViewHolder) holder).lockView.setVisibility(View.GONE);
                }
            }

            if (!dailySortItem.isTitle()) {
                loadCover(((DayItemViewHolder) holder).coverView, record, itemInfo);
            }

            try {
                // Timestamp is treated as seconds and multiplied by 1000L in long arithmetic, so
                // 86400 becomes 86,400,000 ms. Any exception, such as a null daily item, hides the
                // day number with INVISIBLE, so the cell keeps its size.
                calendar.setTimeInMillis(item.first.getDailyItem().Timestamp * 1000L);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                ((DayItemViewHolder) holder).dayView.setVisibility(View.VISIBLE);
                ((DayItemViewHolder) holder).dayView.setText(String.valueOf(day));
            } catch (Exception ex) {
                ex.printStackTrace();

                ((DayItemViewHolder) holder).dayView.setVisibility(View.INVISIBLE);
            }

        } else if (holder instanceof MonthViewHolder) {
            if (dailySortItem.isTitle()) {
                // getDate() is used as milliseconds directly, while day cells multiply Timestamp
                // by 1000L. Calendar.MONTH is 0-based, so January picks monthNames[0].
                calendar.setTimeInMillis(dailySortItem.getDate());
                int month = calendar.get(Calendar.MONTH);
                LogUtil.debug("日期: " + month);
                ((MonthViewHolder) holder).monthView.setText(monthNames[month]);
            }

        } else if (holder instanceof CalendarViewHolder) {
            // The header shows the device's current date, read fresh on each bind rather than
            // taken from the shared calendar or from any entry.
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            int today = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int nowWeek = cal.get(Calendar.DAY_OF_WEEK);

            String[] monthNamesLocal = context.getResources().getStringArray(R.array.dates_months);
            String[] weekNames = context.getResources().getStringArray(R.array.dates_weeks);

            String monthname = monthNamesLocal[month];
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 maps Sunday
            // to weekNames[0].
            String weekname = weekNames[nowWeek - 1];
            if (!TextUtils.isEmpty(monthname)) {

                ((CalendarViewHolder) holder).titleView.setText(monthname);

            }
            ((CalendarViewHolder) holder).dayView.setText(String.valueOf(today));
            ((CalendarViewHolder) holder).weekdayView.setText(String.valueOf(weekname));
        } else if (holder instanceof NativeAdViewHolder) {
            // The ad row is shown only while AppConfig holds a loaded reward native ad; otherwise
            // it collapses with GONE.
            if (AppConfig.getInstance().getRewardNativeAd() != null) {
                Log.d("lucknative", "onNativeLoaded in dailyadapter");
                ((NativeAdViewHolder) holder).adView.setVisibility(View.VISIBLE);

                // Reference to the style builder.
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();

                ((NativeAdViewHolder) holder).adView.setStyles(styles);

                // 展示广告set value
                ((NativeAdViewHolder) holder).adView.setNativeAd(AppConfig.getInstance().getRewardNativeAd());
            } else {
                ((NativeAdViewHolder)holder).adView.setVisibility(View.GONE);
            }
            // Runs on every bind of an ad row, whether or not an ad was shown.
            NativeAdLoader.loadMainNative(context);
        }

        // 响应点击事件
        // The listener is reset on every bind, so it carries the item bound last. The adapter
        // position is read at click time, and clicks during pending layout or after removal are
        // dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    notifyItemClick(adapterPosition, itemInfo, record);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent so inflation and resource lookups use the RecyclerView's context.
        context = parent.getContext();

        monthNames = context.getResources().getStringArray(R.array.dates_months);

        View layoutView;
        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder holder;
        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(context);
        int screenWidth = screenSize.first; // 屏幕宽度

        if (viewType == 1) {
            layoutView = inflater.inflate(R.layout.item_daily_preview, parent, false);
            View coverView = layoutView.findViewById(R.id.cover_layout);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            // Preview cover height is the screen width minus 64 dp; on a 1080 px screen where 64
            // dp is 192 px, it is 888 px.
            layoutParams.height = screenWidth - DisplayUtils.dp2px(context, 64.0F);
            coverView.setLayoutParams(layoutParams);

            holder = new PreviewViewHolder(layoutView);
        } else if (viewType == 3) {
            layoutView = inflater.inflate(R.layout.item_daily_title, parent, false);
            holder = new MonthViewHolder(layoutView);
        } else if (viewType == 4) {
            layoutView = inflater.inflate(R.layout.item_daily_calendar, parent, false);
            holder = new CalendarViewHolder(layoutView);
        } else if (viewType == 5) {
            // Full width and wrapped height for the ad grid, together with span 2 from
            // getSpanSize, make the ad fill its whole row.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutView = inflater.inflate(R.layout.item_daily_native, parent, false);
            View gridView = layoutView.findViewById(R.id.ad_grid_layout);
            gridView.setLayoutParams(params);

            holder = new NativeAdViewHolder(layoutView);
        } else {
            layoutView = inflater.inflate(R.layout.item_daily_item, parent, false);
            View coverView = layoutView.findViewById(R.id.cover_layout);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            // Two columns with 36 dp of horizontal spacing in total; on a 1080 px screen where 36
            // dp is 108 px, each cover is (1080 - 108) / 2 = 486 px tall.
            layoutParams.height = (screenWidth - DisplayUtils.dp2px(context, 36.0F)) / 2; // 2列, measure in px
            coverView.setLayoutParams(layoutParams);

            holder = new DayItemViewHolder(layoutView);
        }
        return holder;
    }

    public class DayItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;

        private TextView dayView;

        private ImageView lockView;

        public DayItemViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.image);
            dayView = view.findViewById(R.id.date);
            lockView = view.findViewById(R.id.lock_icon);
        }
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;

        public PreviewViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.image);

        }
    }

    public class MonthViewHolder extends RecyclerView.ViewHolder {

        private TextView monthView;

        public MonthViewHolder(View view) {
            super(view);
            monthView = view.findViewById(R.id.month);

        }
    }

    public class CalendarViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView; // month

        private TextView dayView; // today

        private TextView weekdayView; // Monday

        public CalendarViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.daily_pager_calendar_month);
            dayView = view.findViewById(R.id.daily_pager_calendar_day);
            weekdayView = view.findViewById(R.id.daily_pager_calendar_week);
        }
    }

    class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private TemplateView adView;

        NativeAdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.my_template);
        }
    }


}
