package com.evvelix.always.color.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.ads.NativeAdLoader;
import com.evvelix.always.color.util.GlideUtils;
import com.evvelix.always.color.view.BaseDialog;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;

/**
 * 图片预览弹窗
 */
public class AdPreviewDialog implements View.OnClickListener {

    private PreviewCallback listener;
    private Context context;
    private TextView closeButton;
    private ImageView imageView;
    private BaseDialog dialog;
    private ImageView previewIcon;
    private LinearLayout downloadLayout;
    private ProgressBar progressBar;
    private ImageView dismissButton;
    private TextView statusText;
    private RelativeLayout bannerContainer;
    private TextView actionButton;
    private TemplateView adTemplateView;

    /**
     * Builds the dialog but does not show it; call show(). The listener must not be null,
     * because the dismiss callback calls it without a check.
     */
    public AdPreviewDialog(Context context, Bitmap image, boolean watermarkRemoved, boolean isGif, String imageUrl, boolean rewardReady, PreviewCallback listener) {
        this.context = context;
        this.listener = listener;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_ad_preview, null);
        closeButton = view.findViewById(R.id.cancel);
        imageView = view.findViewById(R.id.image);
        previewIcon = view.findViewById(R.id.icon);
        downloadLayout = view.findViewById(R.id.download);
        dismissButton = view.findViewById(R.id.dismiss);
        progressBar = view.findViewById(R.id.loading);
        closeButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        // When isGif is true the context must be an Activity, since it is cast without a
        // check. If that Activity is finishing or destroyed, no load starts and the image stays
        // empty.
        if (isGif) {
            if (context != null) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    GlideUtils.withContext(context).load(imageUrl)
                            .apply(new RequestOptions().placeholder(R.drawable.default_preview).dontTransform())
                            .into(imageView);
                }
            }
        } else {
            // Used only when isGif is false; a null bitmap leaves the image blank.
            imageView.setImageBitmap(image);
        }

        dialog = new BaseDialog(context);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Runs for every dismissal, including dismiss() and the dismiss button.
                listener.onDismiss();
            }
        });
        statusText = view.findViewById(R.id.status);
        boolean vip = AppConfig.getInstance().getVip();
        statusText.setText(context.getString(vip ? R.string.remove_ads : R.string.remove_watermarks));
        bannerContainer = view.findViewById(R.id.banner_container);
        // Order matters: the banner is set from vip or rewardReady, and the block below can still
        // hide it.
        if (vip || rewardReady) {
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        actionButton = view.findViewById(R.id.last_button);
        // No listener is attached in this branch, so last_button clicks never reach onClick.
        if (watermarkRemoved || isGif) {
            actionButton.setClickable(false);
            bannerContainer.setVisibility(View.GONE);
        } else {
            actionButton.setOnClickListener(this);
        }
        // The background depends only on watermarkRemoved. With isGif alone, the button keeps its
        // pressed background but does nothing.
        actionButton.setBackgroundResource(watermarkRemoved ? R.drawable.tranbsparent_button : R.drawable.button_pressed);
        adTemplateView = view.findViewById(R.id.ad_template);
        loadNativeAd();
    }

    private void loadNativeAd() {
        // Ad visibility reads the stored AppConfig flags. The preload
        // runs even when no cached ad exists, so a later dialog can show one.
        if (!AppConfig.getInstance().getRemoveAds() && !AppConfig.getInstance().getVip()) {
            if (AppConfig.getInstance().getRewardNativeAd() != null) {
                adTemplateView.setVisibility(View.VISIBLE);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                adTemplateView.setStyles(styles);
                adTemplateView.setNativeAd(AppConfig.getInstance().getRewardNativeAd());
            } else {
                adTemplateView.setVisibility(View.GONE);
            }
            NativeAdLoader.loadMainNative(context);
        } else {
            adTemplateView.setVisibility(View.GONE);
        }

    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * A null bitmap is ignored. Once an image is replaced, the action button is disabled for the
     * life of this dialog.
     */
    public void updateBitmap(Bitmap image) {
        if (image != null) {
            imageView.setImageBitmap(image);
            actionButton.setClickable(false);
            actionButton.setOnClickListener(null);
            actionButton.setBackgroundResource(R.drawable.tranbsparent_button);
        }
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // With no listener every click is ignored, including the dismiss button.
        if (listener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.download) {
            // The progress bar is never hidden here; the listener must finish the download flow.
            progressBar.setVisibility(View.VISIBLE);
            listener.onSaveClick();
        } else if (id == R.id.cancel) {
            // The dialog is not closed here; the listener must call dismiss() if needed.
            listener.onShareClick();
        } else if (id == R.id.dismiss) {
            dismiss();
        } else if (id == R.id.last_button) {
            listener.onWatchAdClick();
        }
    }

    public interface PreviewCallback {
        void onShareClick();

        void onSaveClick();

        void onWatchAdClick();

        void onDismiss();
    }
}
