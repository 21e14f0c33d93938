/*
 * Robolectric tests of the subscription screen with no billing service: the default prices it
 * shows, buy buttons that leave the user unpaid, the legal links, and whether closing leaves the
 * premium offer pending. Each test builds a fresh SubActivity and reads AppConfig afterwards.
 */
package com.evvelix.always.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The real billing client finds no store here and answers unavailable: nothing is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingSubActivityTest {

    @Before
    public void setUp() {
        // AppConfig is one shared instance across tests, so the paid and pending flags are reset
        // before each test.
        AppConfig.getInstance().setVip(false);
        AppConfig.getInstance().setRemoveAds(false);
        AppConfig.getInstance().setPremiumPending(false);
    }

    /**
     * Fails with ClassCastException if the id does not name a TextView.
     */
    private static String text(SubActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void buyButtonsLeaveTheUserUnpaid() {
        SubActivity activity = Robolectric.buildActivity(SubActivity.class).setup().get();
        // Drains posted main-thread work so the billing client's state has settled before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.getInstance().getBillingClient().isReady());
        // Without store prices the defaults show, with savings against four and 26 weeks.
        assertEquals("$ 0.99 / Week", text(activity, R.id.mothly_price));
        assertEquals("25%OFF", text(activity, R.id.forever_tip));
        assertEquals("60%OFF", text(activity, R.id.yeray_tip));

        // Every product button and continue are pressed, and with the client not ready none of
        // them grants anything.
        activity.findViewById(R.id.btn_yearly).performClick();
        activity.findViewById(R.id.btn_forever).performClick();
        activity.findViewById(R.id.btn_mothly).performClick();
        activity.findViewById(R.id.continue_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppConfig.getInstance().getVip());
        assertFalse(AppConfig.getInstance().isPurchased("com.evvelix.always.color.removeads"));
        // The screen stays open after the failed purchases.
        assertFalse(activity.isFinishing());
        // A buy attempt is not a dismissal: closing now leaves no pending offer.
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AppConfig.getInstance().getPremiumPending());
    }

    @Test
    public void linksOpenAndClosingWithoutBuyingLeavesTheOfferPending() {
        SubActivity activity = Robolectric.buildActivity(SubActivity.class).setup().get();
        // Each link starts an ACTION_VIEW intent whose data is the matching link string resource.
        activity.findViewById(R.id.privacy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_link), intent.getDataString());
        activity.findViewById(R.id.license).performClick();
        assertEquals(activity.getString(R.string.license_link), shadowOf(activity).getNextStartedActivity().getDataString());

        // Closing with no buy attempt sets the pending flag, unlike closing after one in the test
        // above.
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(AppConfig.getInstance().getPremiumPending());
    }
}
