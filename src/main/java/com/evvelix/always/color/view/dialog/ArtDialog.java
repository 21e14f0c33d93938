/*
 * Shows a dialog around an artwork image whose buttons and contents depend on a compact flag.
 * Compact mode offers three actions, a select button, an optional banner and a bitmap or URL
 * image. The other mode hides the second action and the subtitle, labels the cancel button edit
 * and loads the image from the detail string. The constructor builds the whole view, fills the
 * native ad slot and sets up the dialog, but only show() puts it on screen. Clicks go through
 * onClick, which uses the stored isCompact flag to choose the ArtDialogListener callback, and
 * setPreview can later swap in a finished bitmap and disable the action button.
 */
package com.evvelix.always.color.view.dialog;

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
import com.evvelix.always.color.util.ImageLoader2;
import com.evvelix.always.color.view.BaseDialog;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;

public class ArtDialog implements View.OnClickListener {

    private ArtDialogListener listener;
    private TextView titleView;
    private TextView subtitleView;
    private TextView noteView;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private LinearLayout firstAction;
    private LinearLayout secondAction;
    private LinearLayout thirdAction;
    private ImageView dismissButton;
    private TextView cancelButton;
    private ImageView imageView;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Fixed at construction and read by setPreview and onClick, so the mode cannot change after
     * the dialog is built.
     */
    private boolean isCompact;
    private TextView statusText;
    private RelativeLayout bannerContainer;
    private TextView actionButton;

    private TemplateView adTemplateView;
    private BaseDialog dialog;


    /**
     * The listener must not be null, because the dismiss callback calls it without a check. Call
     * show() to display.
     */
    public ArtDialog(Context context, boolean isCompact, String detail, Bitmap image, boolean watermarkRemoved, boolean isGif,
                     String imageUrl, boolean rewardReady,
                     ArtDialogListener listener) {
        this.listener = listener;
        // Must be assigned before loadNativeAd runs below, because that method passes this field
        // to the ad preloader.
        this.context = context;
        this.isCompact = isCompact;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_art, null);
        titleView = view.findViewById(R.id.first_title);
        subtitleView = view.findViewById(R.id.subTitle);
        noteView = view.findViewById(R.id.note);
        firstIcon = view.findViewById(R.id.first_icon);
        secondIcon = view.findViewById(R.id.second_icon);
        thirdIcon = view.findViewById(R.id.third_icon);
        firstAction = view.findViewById(R.id.first_action);
        secondAction = view.findViewById(R.id.second_action);
        thirdAction = view.findViewById(R.id.third_action);
        dismissButton = view.findViewById(R.id.dismiss);
        cancelButton = view.findViewById(R.id.cancel);
        // Looked up with an id from the Material library's R class, not the app's, so dialog_art
        // must give its image view that id or this field stays null.
        imageView = view.findViewById(com.google.android.material.R.id.image);
        progressBar = view.findViewById(R.id.loading);

        statusText = view.findViewById(R.id.status);
        boolean vip = AppConfig.getInstance().getVip();
        statusText.setText(context.getString(vip ? R.string.remove_ads : R.string.remove_watermarks));
        bannerContainer = view.findViewById(R.id.banner_container);
        actionButton = view.findViewById(R.id.last_button);
        // The listener is attached only when neither watermarkRemoved nor isGif is set. Clickable is
        // left unchanged, and the background depends only on watermarkRemoved.
        if (!watermarkRemoved && !isGif) {
            actionButton.setOnClickListener(this);
        }
        actionButton.setBackgroundResource(watermarkRemoved ? R.drawable.tranbsparent_button : R.drawable.button_pressed);
        adTemplateView = view.findViewById(R.id.ad_template);
        loadNativeAd();


        // Compact mode shows all three actions and labels cancel as select. For example, vip
        // false, rewardReady true and isGif false leave the banner visible, while vip false and
        // rewardReady false give GONE.
        if (isCompact) {
            firstIcon.setImageResource(R.drawable.tune);
            secondIcon.setImageResource(R.drawable.voice);
            thirdIcon.setImageResource(R.drawable.share);
            titleView.setText(R.string.customize);
            subtitleView.setText(R.string.voices);
            noteView.setText(R.string.share);
            cancelButton.setText(R.string.select);
            // Order matters: isGif hides the banner even for vip or rewardReady.
            if (vip || rewardReady) {
                bannerContainer.setVisibility(View.VISIBLE);
            } else {
                bannerContainer.setVisibility(View.GONE);
            }
            if(isGif){
                bannerContainer.setVisibility(View.GONE);
            }
        } else {
            // Non-compact mode hides the second icon and the subtitle with INVISIBLE, so they keep
            // their space in the layout. It always hides the banner, whatever vip, rewardReady or
            // isGif say.
            firstIcon.setImageResource(R.drawable.tune);
            secondIcon.setVisibility(View.INVISIBLE);
            thirdIcon.setImageResource(R.drawable.share);
            cancelButton.setText(R.string.edit);
            titleView.setText(R.string.customize);
            subtitleView.setVisibility(View.INVISIBLE);
            noteView.setText(R.string.share);
            bannerContainer.setVisibility(View.GONE);

        }
        // All five listeners are attached in both modes, so in non-compact mode the second action
        // stays clickable, but onClick ignores it.
        firstAction.setOnClickListener(this);
        secondAction.setOnClickListener(this);
        thirdAction.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Only one image source is used. Compact with isGif loads imageUrl through Glide with a
        // placeholder, compact without isGif shows the bitmap only if it is non-null, and
        // non-compact loads detail through ImageLoader2, so imageUrl and detail each matter in one
        // mode only.
        if (isCompact) {
            if (isGif) {
                GlideUtils.withContext(context).load(imageUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.default_preview).dontTransform())
                        .into(imageView);
            } else {
                if (image != null) {
                    imageView.setImageBitmap(image);
                }
            }
        } else {
            ImageLoader2.loadImage(detail, imageView);
        }

        // The dialog is created after every view is configured, and a touch outside it does not
        // close it.
        dialog = new BaseDialog(this.context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, so it also follows the action clicks in onClick that
                // call dismiss() before their own callback.
                listener.onDismiss();
            }
        });

    }

    /**
     * Shows the cached reward native ad on a white template background only when neither removeAds
     * nor vip is set in AppConfig, and hides the slot when no ad is cached. In both of those cases
     * it starts a main native ad preload. When removeAds or vip is set, it hides the slot and
     * skips the preload.
     */
    private void loadNativeAd() {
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
     * Acts only in compact mode and only for a non-null bitmap: it replaces the image and turns
     * the action button into a non-clickable button with no listener and the transparent
     * background, the look it also gets when watermarkRemoved is set. In every other case it does
     * nothing.
     */
    public void setPreview(Bitmap image) {
        if (isCompact) {
            if (image != null) {
                imageView.setImageBitmap(image);
                actionButton.setClickable(false);
                actionButton.setOnClickListener(null);
                actionButton.setBackgroundResource(R.drawable.tranbsparent_button);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // With a null listener every click is ignored, including the close icon, because this
        // return comes before the shared dismiss check at the end.
        if (listener == null) {
            return;
        }
        int id = view.getId();
        // In both modes the first action, the third action and cancel dismiss first and then call
        // back. Only the cancel callback differs by mode: onCancelClick here and onAltCancelClick
        // below.
        if (isCompact) {
            if (id == R.id.first_action) {
                dismiss();
                listener.onFirstActionClick();
            } else if (id == R.id.second_action) {
                // The second action keeps the dialog open and shows the progress bar, and nothing
                // in this class hides the bar again.
                progressBar.setVisibility(View.VISIBLE);
                listener.onSecondActionClick();
            } else if (id == R.id.third_action) {
                dismiss();
                listener.delete();
            } else if (id == R.id.cancel) {
                dismiss();
                listener.onCancelClick();
            } else if (id == R.id.last_button) {
                // last_button is handled only in compact mode. In the other mode its listener can
                // still be attached, but its clicks reach no callback.
                listener.onActionClick();
            }
        } else {
            if (id == R.id.first_action) {
                dismiss();
                listener.onFirstActionClick();
            } else if (id == R.id.second_action) {
                // 非紧凑模式下第二个操作被隐藏，不做处理
            } else if (id == R.id.third_action) {
                dismiss();
                listener.delete();
            } else if (id == R.id.cancel) {
                dismiss();
                listener.onAltCancelClick();
            }

        }
        // Checked outside the mode branches, so the close icon dismisses the dialog in both modes.
        if (id == R.id.dismiss) {
            dismiss();
        }
    }

    /**
     * onSecondActionClick and onActionClick fire only in compact mode and onAltCancelClick only in
     * the other mode. onFirstActionClick and delete fire in both modes, and onDismiss fires after
     * every dismissal.
     */
    public interface ArtDialogListener {

        void onCancelClick();

        void onSecondActionClick();

        void onActionClick();

        void onFirstActionClick();

        void delete();

        void onAltCancelClick();

        void onDismiss();
    }
}
