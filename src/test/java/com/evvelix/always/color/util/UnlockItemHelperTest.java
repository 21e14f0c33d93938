/*
 * Drives UnlockItemHelper.onItemClicked with pictures of different unlock types and an optional
 * completed RecordEntity. Each test checks what follows: a popup, the activity started (read
 * through nextStarted), a share dialog, or nothing. setUp clears VIP and remove-ads on the
 * AppConfig singleton and builds a fresh activity and helper. Tests needing a readable image
 * register PlainCipher, so the plain PNG from sharedPicture passes through CipherUtil.decryptBytes
 * unchanged. The last two tests read RewardedAdManager's listener field to deliver ad events
 * themselves.
 */
package com.evvelix.always.color.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.SubActivity;
import com.evvelix.always.color.SvgActivity;
import com.evvelix.always.color.ads.AdEventListener;
import com.evvelix.always.color.ads.manager.RewardedAdManager;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.bean.UnlockPicBean;
import com.evvelix.always.color.storage.model.RecordEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UnlockItemHelperTest {
    private Activity activity;
    private UnlockItemHelper helper;

    @Before
    public void setUp() {
        AppConfig.getInstance().setVip(false);
        AppConfig.getInstance().setRemoveAds(false);
        // setup() takes the activity through create, start and resume before the helper is built
        // on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new UnlockItemHelper(activity);
    }

    /**
     * Unlock_type_android chooses the path, and the tests use ad, iap and free; both preview names
     * are derived from the uuid.
     */
    private static ItemInfo picture(String uuid, String unlockType) {
        ItemInfo info = new ItemInfo();
        info.Uuid = uuid;
        info.Unlock_type_android = unlockType;
        info.Art_type = "svg";
        info.Art_cover_preview_l = "cover/" + uuid + ".png";
        info.Art_complete_preview_l = "complete/" + uuid + ".png";
        return info;
    }

    /**
     * Idling the main looper first lets starts posted there happen; getNextStartedActivity removes
     * the intent it returns, so each call reports the next start and null means none.
     */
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
        // No activity starts while the popup waits for a choice.
        assertNull(nextStarted());
    }

    @Test
    public void adPictureWithNoAdOpensTheEditorWithoutAd() {
        // sLaunched is static, so each test that depends on it sets it rather than inheriting
        // another test's value.
        SvgActivity.sLaunched = false;
        helper.onItemClicked(picture("unlock-ad", "ad"), null);
        assertEquals(SvgActivity.class.getName(), nextStarted());
    }

    @Test
    public void freeUnlocksOpenIapPicturesUntilSpentThenSubscriptionOpens() {
        UnlockPicBean bean = new UnlockPicBean();
        bean.remain = 1;
        // The helper is expected to change this very bean. With remain 1 the first iap picture
        // spends it and joins uuids, the same uuid then opens without spending, and a second uuid
        // at remain 0 goes to SubActivity.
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
        // With VIP set the iap picture opens the editor and remain stays at 0, so no free unlock
        // is counted.
        AppConfig.getInstance().setVip(true);
        UnlockPicBean bean = new UnlockPicBean();
        AppConfig.getInstance().setUnlockInfoBean(bean);
        helper.onItemClicked(picture("unlock-vip", "iap"), null);
        assertEquals(SvgActivity.class.getName(), nextStarted());
        assertEquals(0, bean.remain);
    }

    /**
     * One label against an expected count of 1 is the record these tests pass as a completed
     * picture.
     */
    private static RecordEntity completed(String uuid) {
        RecordEntity record = new RecordEntity();
        record.setUuid(uuid);
        record.setExpectedCount(1);
        record.setLabels(new ArrayList<>(Arrays.asList("p1")));
        return record;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Test
    public void aCompletedPictureWhoseArtFileDoesNotLoadOpensNoShareDialog() throws IOException {
        // 64 zero bytes do not load as art, so no share dialog appears and no activity starts.
        write(new File(AppFileUtils.getSvgDir(activity), "share-svg.bin"), new byte[64]);
        helper.onItemClicked(picture("share-svg", "free"), completed("share-svg"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
    }

    @Test
    public void aCompletedBitmapPictureWithAnUnreadableImageAndNoArtFileOpensNoShareDialog() throws IOException {
        ItemInfo item = picture("share-bgp", "free");
        // As a bitmap picture its texture image, here 64 zero bytes, is unreadable, and no svg art
        // file is written.
        item.Art_type = "bitmap";
        write(AppFileUtils.getBgpFile(AppFileUtils.getTextureDir(activity).getAbsolutePath(), "share-bgp"), new byte[64]);
        helper.onItemClicked(item, completed("share-bgp"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
    }

    /** A decoder double for the tests' own plain image files: it hands their bytes on unchanged. */
    @Implements(value = CipherUtil.class, isInAndroidSdk = false)
    public static class PlainCipher {
        @Implementation
        protected static byte[] decryptBytes(byte[] data) {
            return data;
        }
    }

    /** A completed bitmap picture whose image file is a plain PNG. */
    private ItemInfo sharedPicture(String uuid) throws IOException {
        ItemInfo item = picture(uuid, "free");
        item.Art_type = "bitmap";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 x 8 ARGB bitmap compressed at quality 100 gives a small valid PNG, which
        // PlainCipher hands on undecoded.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        write(AppFileUtils.getBgpFile(AppFileUtils.getTextureDir(activity).getAbsolutePath(), uuid), png.toByteArray());
        return item;
    }

    /**
     * An ad watched from the share dialog closes without a reward; the dialog opened again still
     * shows the ad on watch-ad, and its reward brings the icon-free image.
     */
    private void watchAdAgainAfterAnAdClosedWithoutReward(Runnable openShareDialog) {
        openShareDialog.run();
        // last_button asks for the rewarded ad; the manager's private listener field is then read
        // so the test can send the ad's events itself, here a close with no reward.
        ShadowDialog.getLatestDialog().findViewById(R.id.last_button).performClick();
        AdEventListener ad = ReflectionHelpers.getField(RewardedAdManager.getInstance(activity), "listener");
        ad.onAdClosed();

        // ad was read after the first click and is reused after the second, so the test relies on
        // the manager keeping the same listener object in that field.
        openShareDialog.run();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.last_button).performClick();
        // The share dialog is dismissed once the ad is asked for; only after onRewarded and then
        // onAdClosed must a different, showing dialog appear.
        assertFalse(share.isShowing());
        ad.onRewarded();
        ad.onAdClosed();
        assertTrue(ShadowDialog.getLatestDialog() != share && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(shadows = PlainCipher.class)
    public void completeShareDialogShowsTheAdAfterAnAdClosedWithoutReward() throws IOException {
        ItemInfo item = sharedPicture("share-complete");
        RecordEntity record = completed("share-complete");
        // Opens the share dialog directly; the next test reaches the same dialog by tapping a
        // completed picture.
        watchAdAgainAfterAnAdClosedWithoutReward(() -> helper.showCompleteShareDialog(item, record));
    }

    @Test
    @Config(shadows = PlainCipher.class)
    public void shareDialogOfACompletedPictureShowsTheAdAfterAnAdClosedWithoutReward() throws IOException {
        ItemInfo item = sharedPicture("share-tapped");
        RecordEntity record = completed("share-tapped");
        watchAdAgainAfterAnAdClosedWithoutReward(() -> helper.onItemClicked(item, record));
    }
}
