package com.evvelix.always.color.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.SubActivity;
import com.evvelix.always.color.SvgActivity;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.bean.UnlockPicBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockItemHelperTest {
    private Activity activity;
    private UnlockItemHelper helper;

    @Before
    public void setUp() {
        AppConfig.getInstance().setVip(false);
        AppConfig.getInstance().setRemoveAds(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new UnlockItemHelper(activity);
    }

    private static ItemInfo picture(String uuid, String unlockType) {
        ItemInfo info = new ItemInfo();
        info.Uuid = uuid;
        info.Unlock_type_android = unlockType;
        info.Art_type = "svg";
        info.Art_cover_preview_l = "cover/" + uuid + ".png";
        return info;
    }

    private String nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void lockedPictureShowsUnlockPopupWithoutAdOffer() {
        // Once the editor has been opened, an ad-locked picture asks first.
        SvgActivity.sLaunched = true;
        helper.onItemClicked(picture("unlock-locked", "ad"), null);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // No rewarded ad is ready, so the popup offers none.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.watch_video_ad).getVisibility());
        assertNull(nextStarted());
    }

    @Test
    public void adPictureWithNoAdOpensTheEditorWithoutAd() {
        SvgActivity.sLaunched = false;
        helper.onItemClicked(picture("unlock-ad", "ad"), null);
        assertEquals(SvgActivity.class.getName(), nextStarted());
    }

    @Test
    public void freeUnlocksOpenIapPicturesUntilSpentThenSubscriptionOpens() {
        UnlockPicBean bean = new UnlockPicBean();
        bean.remain = 1;
        AppConfig.getInstance().setUnlockInfoBean(bean);

        helper.onItemClicked(picture("unlock-iap-1", "iap"), null);
        assertEquals(SvgActivity.class.getName(), nextStarted());
        assertEquals(0, bean.remain);
        assertTrue(bean.uuids.contains("unlock-iap-1"));
        // The unlocked picture reopens without spending; the next one meets the spent quota.
        helper.onItemClicked(picture("unlock-iap-1", "iap"), null);
        assertEquals(SvgActivity.class.getName(), nextStarted());
        helper.onItemClicked(picture("unlock-iap-2", "iap"), null);
        assertEquals(SubActivity.class.getName(), nextStarted());
        assertEquals(0, bean.remain);
    }

    @Test
    public void subscriberOpensLockedPicturesDirectly() {
        AppConfig.getInstance().setVip(true);
        UnlockPicBean bean = new UnlockPicBean();
        AppConfig.getInstance().setUnlockInfoBean(bean);
        helper.onItemClicked(picture("unlock-vip", "iap"), null);
        assertEquals(SvgActivity.class.getName(), nextStarted());
        assertEquals(0, bean.remain);
    }
}
