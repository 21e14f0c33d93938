/*
 * Inflates popup_purchase into a new PopupWindow on each showOptions call and shows it centred
 * over the activity's decor view. The texts come straight from the arguments, with yearPrice on
 * the confirm button. Button clicks arrive in onClick, which dismisses the popup and then maps the
 * button to a callback method. The dismiss listener set at show time reports every dismissal, and
 * with a null callback clicks only dismiss.
 */
package com.evvelix.always.color.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvelix.always.color.R;

/**
 * Full-screen popup over the activity's decor view that offers a rewarded ad, or without one the
 * subscription, for an editor action. Every button dismisses it, and every dismissal reaches
 * onDismiss.
 */
public class PurchasePopup implements View.OnClickListener {
    private final Activity activity;
    /**
     * Replaced on each show, so onClick dismisses whichever window was shown last.
     */
    private PopupWindow popupWindow;
    private PurchaseCallback callback;

    /**
     * Saved on each show and passed back to onConfirm: true means the confirm button plays an ad.
     */
    private boolean adReady;

    public PurchasePopup(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    public void showOptions(String title, String desc, String yearPrice, String monthlyInfo, boolean adReady) {
        this.adReady = adReady;
        // Inflated with no parent, because the PopupWindow supplies the container.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_purchase, null);
        TextView tvTitle = contentView.findViewById(R.id.title);
        TextView tvDesc = contentView.findViewById(R.id.purchase_desc);
        TextView tvInfo = contentView.findViewById(R.id.purchase_info);
        TextView btnConfirm = contentView.findViewById(R.id.purchase_confirm);
        tvTitle.setText(title);
        tvDesc.setText(desc);
        tvInfo.setText(monthlyInfo);
        btnConfirm.setText(yearPrice);

        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);
        // The window covers the whole screen, so this translucent fill dims everything behind the
        // content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        contentView.findViewById(R.id.image_close).setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        contentView.findViewById(R.id.purchase_yearly).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dismissing first means onDismiss is reported for the confirm and yearly buttons too, not
        // only for the close button.
        popupWindow.dismiss();
        if (callback == null) {
            return;
        }
        if (id == R.id.purchase_confirm) {
            callback.onConfirm(adReady);
        } else if (id == R.id.purchase_yearly) {
            // The weekly flag is always false from this popup.
            callback.onYearlyPurchase(false);
        }
    }

    public interface PurchaseCallback {
        void onDismiss();

        void onConfirm(boolean watchAd);

        void onYearlyPurchase(boolean weekly);
    }
}
