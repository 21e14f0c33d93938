/*
 * Shows a grid of artwork previews for one theme, each a pair of ItemInfo and its drawing record,
 * with a lock icon over items the user cannot open yet. The type string given to the constructor
 * fixes the layout for the whole adapter: the travel theme gets taller labelled cards, and any
 * other type gets square or 3:4 covers. The layout flags, highlighting and click listener are read
 * when holders are created, so setLarge, setHighlighted and setOnRecyclerViewItemClickListener
 * have to be called before the list first creates its views. Clicks go to OnPreviewClickListener
 * with a position; the inherited notifyItemClick is not called here.
 */
package com.evvelix.always.color.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.view.TriangleImageView;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends ClickableAdapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Backing list owned by the adapter; setData replaces its contents.
     */
    List<Pair<ItemInfo, RecordEntity>> items = new ArrayList<>();

    /**
     * Screen width captured once in the constructor and used for every cover size.
     */
    private int screenWidth;

    private OnPreviewClickListener clickListener;

    /**
     * Read when holders are created; it sets the cover background and the TriangleImageView
     * constellation mode.
     */
    boolean highlighted = false;

    /**
     * Read when holders are created; true gives 3:4 covers instead of square ones.
     */
    boolean large = false;

    /**
     * Compared with the travel theme id to pick the layout and passed to isPurchased. When it is
     * empty, VIP users see the list unlocked.
     */
    private String type; // theme session uuid

    public PreviewAdapter(Context context, String type) {
        super(context);

        this.context = context;
        this.type = type;
        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(context);
        screenWidth = screenSize.first; // 屏幕宽度
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Copies the given pairs into the adapter's own list, so later changes to data do not show up.
     * It does not notify the adapter, so the caller has to refresh it afterwards.
     */
    public void setData(List<Pair<ItemInfo, RecordEntity>> data) {
        items.clear();
        items.addAll(data);
    }

    public void setLarge(boolean large) {
        this.large = large;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position of one adapter returns the same type, because the result depends only on
        // type.
        if ("com.evvelix.always.color.travel".equals(type)) {
            return 2;
        } else {
            return 1;
        }
    }

    // position starts at 0
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemInfo itemInfo = items.get(position).first;
        RecordEntity recordEntity = items.get(position).second;
        int viewType = getItemViewType(position);

        if (viewType == 2) {

            TravelViewHolder travelHolder = (TravelViewHolder) holder;
            loadCover(travelHolder.coverView, recordEntity, itemInfo);

            // The lock is hidden when the theme is purchased, the item has a pending unlock, or
            // its record has at least one painted item; VIP alone does not unlock travel items.
            if (AppConfig.getInstance().isPurchased(type) || AppConfig.getInstance().containsPendingUnlock(itemInfo.Uuid) || (recordEntity != null && recordEntity.getItemCount() > 0 )) {
                travelHolder.lockView.setVisibility(View.GONE);
            } else {
                travelHolder.lockView.setVisibility(View.VISIBLE);
            }

            // Travel景点名
            String itemUuid = itemInfo.Uuid;
            // A label is set only for the listed uuids; the default case leaves the label text as
            // it was.
            switch (itemUuid) {

                case "3e80bd":
                    travelHolder.labelView.setText("Old Bagan");
                    break;
                case "874f87":
                    travelHolder.labelView.setText("Pragser Wildsee");
                    break;
                case "e07d34":
                    travelHolder.labelView.setText("Burg Eltz");
                    break;
                case "79ba37":
                    travelHolder.labelView.setText("Gold coast");
                    break;
                case "6d5e30":
                    travelHolder.labelView.setText("The Eiffel Tower");
                    break;
                case "827ae6":
                    travelHolder.labelView.setText("Pyramid of Khafre");
                    break;
                case "2322ba":
                    travelHolder.labelView.setText("Colosseum");
                    break;
                case "2f3d6f":
                    travelHolder.labelView.setText("Venice");
                    break;
                case "944e5f":
                    travelHolder.labelView.setText("Venice night");
                    break;
                case "e21e9b":
                    travelHolder.labelView.setText("Fisherman's fortress");
                    break;
                case "f4820d":
                    travelHolder.labelView.setText("Sagrada familia cathedral");
                    break;
                case "faf95d":
                    travelHolder.labelView.setText("Dubai trip");
                    break;


                default:
                    break;
            }
            LogUtil.infoTagged("luck", "itemInfo . uuid : " + itemInfo.Uuid);


        } else {
            TriangleViewHolder triangleHolder = (TriangleViewHolder) holder;
            loadCover(triangleHolder.coverView, recordEntity, itemInfo);


            // Check if user is already VIP
            boolean freeForVip = AppConfig.getInstance().getVip() && TextUtils.isEmpty(type); // type is not empty, which means premium themes

            // Same rule as the travel branch plus freeForVip, so VIP users see no lock only in
            // lists whose type is empty.
            if (AppConfig.getInstance().isPurchased(type) || AppConfig.getInstance().containsPendingUnlock(itemInfo.Uuid) || freeForVip || (recordEntity != null && recordEntity.getItemCount() > 0 )) {
                triangleHolder.lockView.setVisibility(View.GONE);
            } else {
                triangleHolder.lockView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ("com.evvelix.always.color.travel".equals(type)) {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.item_theme_preview2, parent, false);
            View coverView = layoutView.findViewById(R.id.cover_layout);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 横向铺满

            float ratio = 1.25f;
            // The half-width cell is computed in ints before the float ratio is applied. On a 1080
            // px screen where 36 dp is 108 px, 972 / 2 = 486, and 486 * 1.25 = 607.5 is cast down
            // to 607 px.
            layoutParams.height = (int)((screenWidth - DisplayUtils.dp2px(context, 36.0F)) / 2 * ratio);

            coverView.setLayoutParams(layoutParams);

            final TravelViewHolder holder = new TravelViewHolder(layoutView);
            // The listener is attached only if it was set before this holder is created; the
            // position passed on is the holder's layout position at click time.
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = holder.getLayoutPosition();

                        clickListener.onClick(v, position);
                    }
                });
            }
            return holder;
        } else {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.item_preview, parent, false);
            View coverView = layoutView.findViewById(R.id.cover_layout);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            if (large) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽

                float ratio = 4f / 3f; // 高 3:4
                // Large covers on the same 1080 px screen are 486 * 4 / 3 = 648 px tall.
                layoutParams.height = (int)((screenWidth - DisplayUtils.dp2px(context, 36.0F)) / 2 * ratio);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽
                // Square: the height equals the column width, 486 px in that example.
                layoutParams.height = (screenWidth - DisplayUtils.dp2px(context, 36.0F)) / 2; // 正方形
            }

            coverView.setLayoutParams(layoutParams);

            if (highlighted) {
                // Highlighted lists give every cover this fixed background color; otherwise it is
                // transparent.
                coverView.setBackgroundColor(Color.parseColor("#225BD9EC"));
            } else {
                coverView.setBackgroundColor(Color.TRANSPARENT);
            }

            final TriangleViewHolder holder = new TriangleViewHolder(layoutView);
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = holder.getLayoutPosition();

                        clickListener.onClick(v, position);
                    }
                });
            }
            return holder;
        }
    }

    public class TriangleViewHolder extends RecyclerView.ViewHolder {

        private TriangleImageView coverView;

        private ImageView lockView;

        public TriangleViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.cover);
            lockView = view.findViewById(R.id.lock);

            // Constellation mode follows highlighted at the moment of creation; later
            // setHighlighted calls do not change existing holders.
            coverView.setConstellation(highlighted);
        }
    }

    public class TravelViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;

        private ImageView lockView;

        private TextView labelView;

        public TravelViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.cover);
            lockView = view.findViewById(R.id.lock);
            labelView = view.findViewById(R.id.textview);
        }
    }

    /**
     * Must be set before holders are created; holders made earlier keep no click handler.
     */
    public void setOnRecyclerViewItemClickListener(OnPreviewClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnPreviewClickListener {

        void onClick(View v, int position);
    }

}
