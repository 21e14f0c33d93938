/*
 * Base RecyclerView adapter that forwards item clicks to one registered OnItemClickListener and
 * decides which image to show as an artwork cover. Subclasses such as DailyAdapter call
 * notifyItemClick from their own click handlers and loadCover from their bind code. Those calls
 * share only the listener and the Context given to the constructor, and the listener may be
 * replaced at any time because it is read on each click.
 */
package com.evvelix.always.color.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.evvelix.always.color.R;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.GlideUtils;
import com.evvelix.always.color.util.ImageLoader2;
import com.evvelix.always.color.util.ResourceApi;

import java.io.File;

/**
 * 可点击列表适配器
 */
public abstract class ClickableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context context;
    private OnItemClickListener listener;

    protected ClickableAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no listener is set, so clicks before setOnItemClickListener are dropped
     * rather than queued.
     */
    public void notifyItemClick(int position, ItemInfo itemInfo, RecordEntity record) {
        if (listener != null) {
            listener.onItemClick(position, itemInfo, record);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses the cover source. With no record, zero painted items or an empty image path, the
     * remote preview image is shown. Otherwise the saved image path or the completed image is
     * used.
     */
    public void loadCover(ImageView coverView, RecordEntity record, ItemInfo itemInfo) {
        String defaultImageUrl = ResourceApi.buildUrl(itemInfo.Art_cover_preview_l);
        String uuid = itemInfo.Uuid;
        // A record counts as drawn only when it has a nonzero item count and a non-empty image
        // path; a record missing either one falls through to the remote preview in the outer else.
        if (record != null && record.getItemCount() != 0 && !TextUtils.isEmpty(record.getImgPath())) {
            String textureDir = AppFileUtils.getTextureDir(context).getAbsolutePath();

            // Local file for this uuid in the texture directory. It decides the completed branch,
            // and it is loaded directly only when no complete-preview URL is set.
            File file = AppFileUtils.getBgpFile(textureDir, uuid);

            // The "twin" match ignores case. A completed twin record with score 0 shows the saved
            // image path instead of the completed artwork.
            boolean showColorMapForTwin = "twin".equalsIgnoreCase(itemInfo.Art_type) && record.getScore() == 0;

            if (record.isComplete() && showColorMapForTwin) {
                ImageLoader2.loadImage(record.getImgPath(), coverView);
            } else if (record.isComplete() && file.exists()) {
                if (TextUtils.isEmpty(itemInfo.Art_complete_preview_l)) {
                    ImageLoader2.loadFromFile(file, coverView);
                } else {
                    String completeUrl = ResourceApi.buildUrl(itemInfo.Art_complete_preview_l);
                    if (ImageLoader2.canLoad(context)) {
                        GlideUtils.withContext(context).load(completeUrl)
                                .apply(new RequestOptions().placeholder(R.drawable.bg_color_placeholder).dontTransform())
                                .into(coverView);
                    }
                }
            } else {
                // Unfinished artwork, or completed artwork without the local file, shows the saved
                // image path.
                ImageLoader2.loadImage(record.getImgPath(), coverView);
            }
        } else {
            // When canLoad returns false, no request is made and the view keeps whatever it showed
            // before.
            if (ImageLoader2.canLoad(context)) {
                GlideUtils.withContext(context).load(defaultImageUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.bg_color_placeholder).dontTransform())
                        .into(coverView);
            }
        }
    }
}
