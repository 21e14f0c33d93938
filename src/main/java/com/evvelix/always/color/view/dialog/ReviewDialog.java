/*
 * A rating prompt with two buttons that both close it. Only the rate button records the rating and
 * opens the store.
 */
package com.evvelix.always.color.view.dialog;

import android.content.Context;
import android.view.View;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.util.IntentUtils;
import com.evvelix.always.color.view.BaseDialog;

/**
 * Asks for a rating. Rating marks the app as rated, so the dialog is not offered again, and opens
 * the store page; later only closes it.
 */
public class ReviewDialog extends BaseDialog implements View.OnClickListener {

    public ReviewDialog(Context context, boolean cancelable) {
        super(context);
        setContentView(R.layout.dialog_review);
        // cancelable decides whether back can close the dialog without either button.
        setCancelable(cancelable);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rate) {
            // Recorded before the app leaves for the store.
            AppConfig.getInstance().setAppRated(true);
            IntentUtils.rateApp(getContext());
        }
        dismiss();
    }
}
