/*
 * Shows a purchase prompt with the price from AppConfig.priceText, a play button and a close
 * button. The play button calls the listener's onUnlock and then dismisses the dialog. A timer
 * started in onCreate dismisses the dialog by itself after five seconds, and the dismiss listener
 * cancels that timer whichever way the dialog closes.
 */
package com.evvelix.always.color.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;

public class UnlockDialog extends Dialog {
    private Activity activity;
    UnlockListener callback;
    private CountDownTimer timer;
    private TextView titleView;
    public UnlockDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_level_play_purchase_pics);

        titleView = (TextView) findViewById(R.id.text_price);
        titleView.setText(AppConfig.priceText);
        findViewById(R.id.play_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onUnlock();
                }
                dismiss();
            }
        });

        findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The interval equals the total, so onTick does nothing and onFinish fires once after 5000
        // ms.
        timer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling and clearing the timer here keeps it from firing after the dialog is
                // already closed.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });

    }

    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown. If
     * none is set, play just dismisses.
     */
    public void setOnPurchaseUnlockPicsListener(UnlockListener listener) {
        this.callback = listener;
    }

    public interface UnlockListener {
        void onUnlock();
    }
}
