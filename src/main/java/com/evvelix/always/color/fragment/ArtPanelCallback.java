/*
 * Holds the fragment, record and item that one preview dialog was opened for, and turns each
 * dialog button into fragment calls. It reads and writes the fragment's package-visible ad flags,
 * preview fields and helpers directly. The main action reframes the image without the logo for VIP
 * users, or else shows a rewarded ad whose listener reopens the preview.
 */
package com.evvelix.always.color.fragment;

import android.text.TextUtils;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.view.dialog.ArtDialog;
import com.evvelix.color.common.util.LogUtil;

import java.io.File;

/**
 * Routes preview dialog actions for one record and item back to the fragment. onCancelClick
 * calls sharePreview; onSecondActionClick calls saveToGallery.
 */
class ArtPanelCallback implements ArtDialog.ArtDialogListener {
    final ArtFragment fragment;
    final RecordEntity record;
    final ItemInfo info;

    ArtPanelCallback(ArtFragment fragment, RecordEntity record, ItemInfo info) {
        this.fragment = fragment;
        this.record = record;
        this.info = info;
    }

    @Override
    public void onCancelClick() {
        fragment.sharePreview();
    }

    @Override
    public void onSecondActionClick() {
        fragment.saveToGallery();
    }

    @Override
    public void onActionClick() {
        // waitingForAd is raised only around loadArtImage, and the open dialog gets the logo-free
        // bitmap without being reopened.
        if (AppConfig.getInstance().getVip()) {
            if (info != null && record != null) {
                fragment.waitingForAd = true;
                fragment.loadArtImage(info, record);
            }
            if (fragment.previewDialog != null) {
                fragment.previewDialog.setPreview(fragment.previewBitmap);
            }
            fragment.waitingForAd = false;
        } else {
            // Nothing happens without a rewardHelper or while a reward is pending. Both flags are
            // cleared so the listener starts from a fresh reward and close sequence.
            if (fragment.rewardHelper != null && !fragment.waitingForAd) {
                if (fragment.previewDialog != null) {
                    fragment.previewDialog.dismiss();
                }
                fragment.adClosedEarly = false;
                fragment.waitingForAd = false;
                fragment.rewardHelper.show(fragment.getActivity(), fragment.rewardListener);
            }
        }
    }

    /**
     * Deletes the image at the record's image path. Resets the record to
     * empty, then opens the editor directly or after an interstitial.
     */
    @Override
    public void onFirstActionClick() {
        boolean hasInterstitial = fragment.interstitialHelper == null ? false : fragment.interstitialHelper.isReady();
        // remove the old image
        String oldImg = record.getImgPath();
        if (!TextUtils.isEmpty(oldImg)) {
            File oldImgFile = new File(oldImg);
            if (oldImgFile.exists()) {
                if (!oldImgFile.delete()) {
                    LogUtil.error("Delete old img file failed when restart fill color.");
                }
            }
        }
        // clear data
        record.setColorIndexes(null);
        record.setLabels(null);
        record.setScore(0);
        record.setGameMode("empty");
        record.setModifiedTime(System.currentTimeMillis());
        RecordRepository.getInstance().updateRecord(record);
        AppConfig.getInstance().removePendingUnlock(info.Uuid);
        fragment.unlockPictures();
        // The editor opens directly when no interstitial is ready, the config says to skip, or the
        // user is VIP; otherwise it opens when the ad closes.
        if (!hasInterstitial || AppConfig.getInstance().shouldSkipShow() || AppConfig.getInstance().getVip()) {
            fragment.openEditor(info);
        } else {
            fragment.interstitialHelper.show(new OpenAfterFirstAd(this));
        }
    }

    @Override
    public void onAltCancelClick() {
        // Uses the same ad rule as onFirstActionClick but leaves the record untouched.
        boolean hasInterstitial = fragment.interstitialHelper == null ? false : fragment.interstitialHelper.isReady();
        if (!hasInterstitial || AppConfig.getInstance().shouldSkipShow() || AppConfig.getInstance().getVip()) {
            fragment.openEditor(info);
        } else {
            fragment.interstitialHelper.show(new OpenAfterSecondAd(this));
        }
    }

    @Override
    public void delete() {
        fragment.showDeleteDialog(info, record);
    }

    @Override
    public void onDismiss() {
        // Lets the grid accept taps again and lets the next save write a new file.
        fragment.isBusy = false;
        fragment.saveSucceeded = false;
    }
}
