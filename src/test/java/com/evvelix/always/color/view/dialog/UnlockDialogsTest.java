/*
 * Robolectric tests of two purchase dialogs, each shown over a bare Activity and driven by clicks
 * on its inflated views. UnlockDialog must show AppConfig.priceText, report the unlock to its
 * listener and close on a play_now click, and an untouched one must be gone after five seconds of
 * main looper time. PurchasePopup without the ad option must put the price on its confirm button,
 * then close and report dismiss before confirm.
 */
package com.evvelix.always.color.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockDialogsTest {

    @Test
    public void unlockDialogShowsThePriceHandsOnTheUnlockAndClosesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A lambda can only capture effectively final locals, so the flag lives in a one-element
        // array that the lambda writes into.
        final boolean[] unlocked = {false};
        UnlockDialog dialog = new UnlockDialog(activity, R.style.UnlockDialog);
        dialog.setOnPurchaseUnlockPicsListener(() -> unlocked[0] = true);
        dialog.show();
        assertEquals(AppConfig.priceText, ((TextView) dialog.findViewById(R.id.text_price)).getText().toString());
        dialog.findViewById(R.id.play_now).performClick();
        assertTrue(unlocked[0]);
        assertFalse(dialog.isShowing());

        UnlockDialog untouched = new UnlockDialog(activity, R.style.UnlockDialog);
        untouched.show();
        // idleFor moves the paused main looper's clock on five seconds and runs everything due by
        // then, so a close scheduled within that span has happened before the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(untouched.isShowing());
    }

    @Test
    public void purchasePopupWithoutAdConfirmsTheSubscriptionOffer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        PurchasePopup popup = new PurchasePopup(activity);
        popup.setCallback(new PurchasePopup.PurchaseCallback() {
            @Override
            public void onDismiss() {
                events.add("dismiss");
            }

            @Override
            public void onConfirm(boolean watchAd) {
                events.add("confirm " + watchAd);
            }

            @Override
            public void onYearlyPurchase(boolean weekly) {
                events.add("yearly");
            }
        });
        popup.showOptions("title", "desc", "$3.99/year", "info", false);
        // The window comes from Robolectric's record of the latest PopupWindow shown in the
        // application, not from the popup object.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView confirm = window.getContentView().findViewById(R.id.purchase_confirm);
        assertEquals("$3.99/year", confirm.getText().toString());
        confirm.performClick();
        assertFalse(window.isShowing());
        // Order counts: dismiss must reach the callback before confirm, and false is the watchAd
        // flag.
        assertEquals("[dismiss, confirm false]", events.toString());
    }
}
