/*
 * Shows a grid of artworks, each a pair of catalog info and saved record, as image cells with a
 * completion badge. Callers set the list with setData and a listener with setOnItemClickListener.
 * onCreateViewHolder gives every cell the same fixed height. onBindViewHolder picks one image
 * source per row from the record's state and the item's type, then forwards taps with the row's
 * current adapter position and both halves of the pair.
 */
package com.evvelix.always.color.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.evvelix.always.color.R;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.GlideUtils;
import com.evvelix.always.color.util.ImageLoader2;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.color.common.util.DisplayUtils;

import java.io.File;
import java.util.List;

public class ArtAdapter extends RecyclerView.Adapter<ArtAdapter.ArtViewHolder> {

    private Context context;

    /**
     * Each pair holds the catalog item first and its saved record second; onBindViewHolder reads
     * both halves without null checks, so neither may be null.
     */
    private List<Pair<ItemInfo, RecordEntity>> items;

    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, ItemInfo itemInfo, RecordEntity entity);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Only stores the reference and does not notify the adapter, so the caller triggers a redraw;
     * getItemCount reads this list, so it must be set before the RecyclerView asks for a count.
     */
    public void setData(List<Pair<ItemInfo, RecordEntity>> items) {
        this.items = items;
    }

    public ArtAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ArtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_art, parent, false);

        View parentView = convertView.findViewById(R.id.parent);
        // Cell height is half of the first value from getScreenSize after removing 18dp on each
        // side, e.g. 1080px less 36dp (108px at density 3) gives (1080 - 108) / 2 = 486px.
        int ivHeight = (DisplayUtils.getScreenSize(parent.getContext()).first - DisplayUtils.dp2px(context, 18f * 2)) / 2;
        parentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ivHeight));

        return new ArtViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtViewHolder holder, int position) {
        ItemInfo itemInfo = items.get(position).first;
        RecordEntity entity = items.get(position).second;

        // The badge shows only when the status equals "complete", ignoring case.
        if ("complete".equalsIgnoreCase(entity.getGameMode())) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // Locally saved texture keyed by the item's Uuid inside the texture directory; the file
        // may be absent, which is why exists() is checked below.
        File bgpFile = AppFileUtils.getBgpFile(AppFileUtils.getTextureDir(context).getAbsolutePath(), itemInfo.Uuid);
        // A completed "twin" artwork with a score of 0 shows the image at its image path
        // instead of the local texture.
        boolean showSnapshot = ("twin").equalsIgnoreCase(itemInfo.Art_type) && entity.getScore() == 0;

        // Image source priority: the twin snapshot, then the preview URL or local texture for
        // completed work with a texture file, else the image path. If none applies, nothing
        // is loaded into the view.
        if (entity.isComplete() && showSnapshot) {
            ImageLoader2.loadImage(entity.getImgPath(), holder.image);

        } else if (entity.isComplete() && bgpFile.exists()) {

            // A completed item without a preview URL shows its local texture file instead.
            if (TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {
                ImageLoader2.loadFromFile(bgpFile, holder.image);

            } else {
                String url = ResourceApi.buildUrl(itemInfo.Art_complete_preview_l);
                // The Glide load runs only when ImageLoader2.canLoad reports true; otherwise the
                // view is left as it is.
                if (ImageLoader2.canLoad(context)) {
                    GlideUtils.withContext(context)
                            .load(url)
                            .apply(new RequestOptions().placeholder(R.mipmap.bg_place_200_200).dontTransform())
                            .into(holder.image);
                }
            }
        } else {
            String bgpPath = entity.getImgPath();
            if (!TextUtils.isEmpty(bgpPath)) {
                Log.d("Recode","imgPath: "+bgpPath);
                ImageLoader2.loadImage(bgpPath, holder.image);
            }
        }

        //设置点击事件监听
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at tap time so it stays correct after rows move, while
                    // itemInfo and entity are the values captured at bind; NO_POSITION means the
                    // holder was removed and the tap is dropped.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickListener.onItemClick(holder.getAdapterPosition(), itemInfo, entity);
                    }

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the main image, which also receives taps, and the completion badge.
     */
    class ArtViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView badge;

        ArtViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            badge = v.findViewById(R.id.badge);
        }

    }


}
