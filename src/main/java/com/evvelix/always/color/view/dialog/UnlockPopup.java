/*
 * Builds and shows a full-screen unlock popup over the activity in three variants, which inflate
 * the same layout and differ in which buttons, titles and icons appear. Each show method creates a
 * fresh PopupWindow, stores the bonus flag, loads a preview image and routes its buttons to
 * onClick, which maps view ids to PopupCallback methods. The stored hasBonus is handed back to
 * onWatchAd and onShare. autoDismiss decides whether those two buttons close the popup, while
 * close and buy always close it.
 */
package com.evvelix.always.color.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.evvelix.always.color.R;
import com.evvelix.always.color.util.GlideUtils;
import com.evvelix.always.color.util.ImageLoader2;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.color.common.util.DisplayUtils;

public class UnlockPopup implements View.OnClickListener {
    private final Activity activity;

    private PopupWindow popupWindow;
    private PopupCallback callback;

    /**
     * Set by every show method and passed back to onWatchAd and onShare, so it reflects the most
     * recent show.
     */
    private boolean hasBonus = false;

    /**
     * When false, watch-ad and share leave the popup open, and only close and buy dismiss it. The
     * one-argument constructor keeps it true.
     */
    private boolean autoDismiss = true;

    public UnlockPopup(Activity activity) {
        this.activity = activity;
    }

    public UnlockPopup(Activity activity, boolean autoDismiss) {
        this.activity = activity;
        this.autoDismiss = autoDismiss;
    }
    /**
     * Only the most recently shown window is tracked, since each show call replaces the field.
     * Calling this when nothing is showing does nothing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * Prompt variant. With bonus, it shows the watch-ad button and an ad icon beside the action
     * text. Without bonus, the watch-ad button is gone and the action text reads as share.
     */
    public void showPrompt(String url, final boolean bonus) {
        hasBonus = bonus;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_unlock_popup, null);

        View btnClose = contentView.findViewById(R.id.image_close);
        View btnWatchAd = contentView.findViewById(R.id.watch_video_ad);
        TextView btnShare = contentView.findViewById(R.id.share);
        TextView tvTitle = contentView.findViewById(R.id.title);

        ImageView imageView = contentView.findViewById(R.id.image);
        TextView text_action = contentView.findViewById(R.id.text_action);

        // 显示广告观看按钮
        btnWatchAd.setVisibility(bonus ? View.VISIBLE : View.GONE);

        if (bonus) {
            tvTitle.setText(R.string.unlock_more_art_desc1);
            text_action.setText(R.string.watch_ad_get_bonus);
            int dp8 = DisplayUtils.dp2px(activity, 8);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.icon_video_ads);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Bounds are set first because setCompoundDrawables, unlike the WithIntrinsicBounds
            // variant, draws with whatever bounds the drawable already has.
            text_action.setCompoundDrawables(null, null, drawable, null);
            text_action.setCompoundDrawablePadding(dp8);
        } else {
            tvTitle.setText(R.string.unlock_pop_title_desc2);
            text_action.setText(R.string.dialog_share);
        }

        // MATCH_PARENT in both directions makes the window cover the screen, and #88000000 is
        // black with alpha 0x88, which dims what lies behind.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#88000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // 控件事件处理
        if (url.startsWith("http")) {
            // For an http URL, Glide loads it only when the network is available, which leaves the
            // image empty offline. Any other string goes to ImageLoader2.
            if (ResourceApi.isNetworkAvailable(activity)) {
                GlideUtils.withActivity(activity).load(url).into(imageView);
            }
        } else {
            ImageLoader2.loadImage(url, imageView);
        }

        btnClose.setOnClickListener(this);
        btnWatchAd.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Purchase variant. learn hides the tip view, switches the share text and picks the title, and
     * removeAds hides buy now. The title depends only on learn, since both bonus branches set the
     * same string; bonus only adds the ad icon.
     */
    public void showPurchase(String url, final boolean bonus, boolean learn, boolean removeAds) {
        hasBonus = bonus;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_unlock_popup, null);

        View btnClose = contentView.findViewById(R.id.image_close);
        View btnWatchAd = contentView.findViewById(R.id.watch_video_ad);
        View buyNow = contentView.findViewById(R.id.buy_now);
        TextView btnShare = contentView.findViewById(R.id.share);
        TextView tvTitle = contentView.findViewById(R.id.title);

        ImageView imageView = contentView.findViewById(R.id.image);
        TextView text_action = contentView.findViewById(R.id.text_action);
        View tvUnlockQtip = contentView.findViewById(R.id.popup_unlock_q_tip);

        // 显示广告观看按钮
        btnWatchAd.setVisibility(bonus ? View.VISIBLE : View.GONE);

        tvUnlockQtip.setVisibility(learn ? View.GONE : View.VISIBLE);
        buyNow.setVisibility(removeAds ? View.GONE : View.VISIBLE);


        // Unlike the other variants, this sets the action text to the watch-ad wording whether or
        // not bonus is set.
        text_action.setText(R.string.watch_ad_get_bonus);
        btnShare.setText(learn ? R.string.dialog_share_thanks : R.string.dialog_share);
        if (bonus) {
            tvTitle.setText(learn ? R.string.unlock_art_desc : R.string.unlock_more_art_desc4);
            int dp8 = DisplayUtils.dp2px(activity, 8);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.icon_video_ads);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            text_action.setCompoundDrawables(null, null, drawable, null);
            text_action.setCompoundDrawablePadding(dp8);
        } else {
            tvTitle.setText(learn ? R.string.unlock_art_desc : R.string.unlock_more_art_desc4);
        }

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#88000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);


        // 控件事件处理
        if (ResourceApi.isNetworkAvailable(activity)) {
            // Here the URL goes straight to Glide with no http check, and only when the network is
            // available.
            GlideUtils.withActivity(activity).load(url).into(imageView);
        }
        btnClose.setOnClickListener(this);
        btnWatchAd.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // Only this variant wires buy now, so onBuy can be reached only from a purchase popup.
        buyNow.setOnClickListener(this);
    }

    /**
     * Alternate variant. The share text is fixed, while the title and the ad icon follow bonus.
     * Buy now is left as the layout defines it and gets no click handler.
     */
    public void showAlternate(String url, final boolean bonus) {
        hasBonus = bonus;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_unlock_popup, null);

        View btnClose = contentView.findViewById(R.id.image_close);
        View btnWatchAd = contentView.findViewById(R.id.watch_video_ad);
        TextView btnShare = contentView.findViewById(R.id.share);
        TextView tvTitle = contentView.findViewById(R.id.title);

        ImageView imageView = contentView.findViewById(R.id.image);
        TextView text_action = contentView.findViewById(R.id.text_action);

        // 显示广告观看按钮
        btnWatchAd.setVisibility(bonus ? View.VISIBLE : View.GONE);

        btnShare.setText(R.string.dialog_share);
        if (bonus) {
            tvTitle.setText(R.string.unlock_more_art_desc2);
            text_action.setText(R.string.watch_ad_get_bonus);
            int dp8 = DisplayUtils.dp2px(activity, 8);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.icon_video_ads);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            text_action.setCompoundDrawables(null, null, drawable, null);
            text_action.setCompoundDrawablePadding(dp8);
        } else {
            tvTitle.setText(R.string.unlock_more_art_desc3);
        }

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#88000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);


        // 控件事件处理
        if (ResourceApi.isNetworkAvailable(activity)) {
            GlideUtils.withActivity(activity).load(url).into(imageView);
        }
        btnWatchAd.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    /**
     * Clicks are told apart by view id, and each branch acts only after a popup has been shown.
     * When a callback is set, onClose is called before onWatchAd, onShare or onBuy, so cleanup
     * done in onClose runs first.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Close dismisses regardless of autoDismiss and reports only onClose.
        if (viewId == R.id.image_close) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (callback != null) {
                    callback.onClose();
                }
            }
        } else if(viewId == R.id.watch_video_ad) {
            if (popupWindow != null) {
                if (autoDismiss) {
                    popupWindow.dismiss();
                }
                if (callback != null) {
                    callback.onClose();
                    callback.onWatchAd(hasBonus);
                }
            }
        } else if(viewId == R.id.share) {
            if (popupWindow != null) {
                if (autoDismiss) {
                    popupWindow.dismiss();
                }
                if (callback != null) {
                    callback.onClose();
                    callback.onShare(hasBonus);
                }
            }
        }  else if(viewId == R.id.buy_now) {
            if (popupWindow != null) {
                popupWindow.dismiss();

                if (callback != null) {
                    callback.onClose();
                    callback.onBuy();
                }
            }
        }
    }

    /**
     * onClose fires for every button: alone for close, and before the specific method for the
     * others.
     */
    public static interface PopupCallback {
        void onWatchAd(boolean hasBonus);
        void onShare(boolean hasBonus);
        void onClose();
        void onBuy();
    }
}
