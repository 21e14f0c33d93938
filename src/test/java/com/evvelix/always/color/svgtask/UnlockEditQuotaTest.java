/*
 * Checks EditQuota against the flags of the AppConfig singleton. With VIP and remove-ads off it is
 * not premium, hands out two buckets before refusing, and addBucketCount(1) allows one more. Once
 * VIP is set, consumeTip succeeds and the tip count still reads 3.
 */
package com.evvelix.always.color.svgtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvelix.always.color.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockEditQuotaTest {

    @Test
    public void bucketsAreSpentUntilNoneLeftAndSubscribersSpendNoTips() {
        AppConfig.getInstance().setVip(false);
        AppConfig.getInstance().setRemoveAds(false);
        EditQuota quota = new EditQuota(RuntimeEnvironment.getApplication());
        assertFalse(quota.isPremium());
        assertTrue(quota.consumeBucket());
        assertTrue(quota.consumeBucket());
        assertFalse(quota.consumeBucket());
        assertEquals(0, quota.getBucketCount());
        // A watched ad grants one more.
        quota.addBucketCount(1);
        assertTrue(quota.consumeBucket());

        AppConfig.getInstance().setVip(true);
        assertTrue(quota.isPremium());
        assertTrue(quota.consumeTip());
        assertEquals(3, quota.getTipCount());
        // AppConfig is shared with other tests, so VIP is switched back off here.
        AppConfig.getInstance().setVip(false);
    }
}
