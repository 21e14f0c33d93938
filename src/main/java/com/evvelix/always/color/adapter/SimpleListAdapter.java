/*
 * Generic RecyclerView adapter that inflates one layout for every row and leaves binding to a
 * subclass through bindItem, which receives the holder and the item at that position.
 * ItemViewHolder offers chainable setText and setImage helpers that look child views up by id once
 * and then reuse them. The list passed in is kept by reference, and the click listener is attached
 * only to holders created after it is set.
 */
package com.evvelix.always.color.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evvelix.always.color.R;
import com.evvelix.always.color.util.ImageLoader2;

import java.util.List;

public abstract class SimpleListAdapter<T> extends RecyclerView.Adapter<SimpleListAdapter.ItemViewHolder> {

    private Context context;
    private int layoutId;
    private List<T> items;
    private OnViewClickListener clickListener;

    public SimpleListAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Log.d("luck", "onBindViewHolder");
        Log.d("luck", "onBindViewHolder : position = " + position);
        // Each bind hands the item at position to bindItem; because views are cached in the
        // holder, repeated binds avoid new id lookups.
        bindItem(holder, items.get(position), position);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final ItemViewHolder holder = new ItemViewHolder(context, view);
        // Set the listener before the list creates holders; the position reported is the holder's
        // layout position at click time.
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

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnRecyclerViewItemClickListener(OnViewClickListener listener) {
        this.clickListener = listener;
    }

    protected abstract void bindItem(ItemViewHolder viewHolder, T item, int position);

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final Context context;
        private final SparseArray<View> views;
        private View rootView;

        public ItemViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            rootView = itemView;
            views = new SparseArray<>();
        }

        // 缓存查找过的子控件
        protected <T extends View> T findView(@IdRes int viewId) {
            // Views are cached by id in a SparseArray after the first findViewById. A null result
            // is stored too, and because get then returns null, it is looked up again on the next
            // call.
            View view = views.get(viewId);
            if (view == null) {
                view = rootView.findViewById(viewId);
                views.put(viewId, view);
            }
            //noinspection unchecked
            return (T) view;
        }

        public ItemViewHolder setImage(int viewId, String url) {
            ImageView iv = findView(viewId);
            // When canLoad is false, no request is made and the image view keeps its earlier
            // content.
            if (ImageLoader2.canLoad(context)) {
                Glide.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.placeholder).dontTransform()).into(iv);
            }
            return this;
        }

        public ItemViewHolder setText(int viewId, String text) {
            TextView tv = findView(viewId);
            tv.setText(text);
            return this;
        }
    }

    public interface OnViewClickListener {

        void onClick(View v, int position);
    }
}
