/*
 * Robolectric tests of the settings screen. Each test builds a fresh SettingActivity, clicks views
 * by id, and then checks one of two things: the selected state of the toggles, or the intent that
 * the shadow recorded as started. The first test opens two activities in a row and expects the
 * toggle choices to outlive the first one.
 */
package com.evvelix.always.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * setup() drives the activity through create, start and resume and makes it visible, so its
     * views can take clicks right away.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the intent the click started, or null if it started none. getNextStartedActivity
     * removes that intent from the shadow's queue, so consecutive calls each see only their own
     * click.
     */
    private static Intent click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachSwitchSurvivesARestartOfTheScreen() {
        SettingActivity first = open();
        // Music begins selected, so one click turns it off. The other two switches begin off, as
        // the second screen's results show.
        assertTrue(first.findViewById(R.id.music).isSelected());
        first.findViewById(R.id.music).performClick();
        first.findViewById(R.id.shock).performClick();
        first.findViewById(R.id.iv_effect).performClick();

        // A second instance has to read the stored choices. If any choice had not been kept, this
        // screen would show music on again.
        SettingActivity again = open();
        assertFalse(again.findViewById(R.id.music).isSelected());
        assertFalse(again.findViewById(R.id.shock).isSelected());
        assertTrue(again.findViewById(R.id.iv_effect).isSelected());
    }

    @Test
    public void linksOpenTheirPages() {
        SettingActivity activity = open();
        assertEquals(activity.getString(R.string.url_privacy), click(activity, R.id.privacy).getDataString());
        assertEquals(activity.getString(R.string.url_terms), click(activity, R.id.settings).getDataString());
        assertEquals(activity.getString(R.string.url_license), click(activity, R.id.license).getDataString());
        // The rate link is a market: URI built from this app's own package name, not a string
        // resource.
        assertEquals("market://details?id=" + activity.getPackageName(), click(activity, R.id.back).getDataString());
        assertEquals("https://play.google.com/store/account/subscriptions",
                click(activity, R.id.tv_manage_sub).getDataString());
    }

    @Test
    public void feedbackAndContactStartMailIntents() {
        SettingActivity activity = open();
        Intent contact = click(activity, R.id.contact);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("mailto:" + activity.getString(R.string.email_sad), contact.getDataString());
        Intent feedback = click(activity, R.id.feedback);
        // Feedback does not start a mail intent directly. The started intent wraps the real
        // ACTION_SEND intent in EXTRA_INTENT, in the way a chooser does.
        Intent send = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void aNonSubscriberSeesRemainingPicturesAndIsOfferedTheSubscription() {
        SettingActivity activity = open();
        TextView remaining = activity.findViewById(R.id.remaining_pics);
        // The label must be exactly AppConfig's remaining count written as a decimal string.
        assertEquals(String.valueOf(AppConfig.getInstance().getRemainingUnlocks()), remaining.getText().toString());
        assertEquals(SubActivity.class.getName(), click(activity, R.id.tv_sub).getComponent().getClassName());
    }
}
