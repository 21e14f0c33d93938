/*
 * Shows one theme's pictures in a two-column grid over a background image, with a buy button
 * priced through the billing client. The theme arrives as the "theme" intent extra put there by
 * start. Each picture is paired with the saved record whose uuid matches, and this pairing is
 * rebuilt in initView and again on every onResume, so progress saved elsewhere shows on return. A
 * grid click either shows the share dialog, opens the picture, spends one free unlock, or shows
 * the preview/purchase dialog, checked in that order.
 */
package com.evvelix.always.color;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.evvelix.always.color.adapter.PreviewAdapter;
import com.evvelix.always.color.ads.AdEventListener;
import com.evvelix.always.color.ads.manager.InterstitialAdManager;
import com.evvelix.always.color.base.BaseActivity;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.bean.ThemeBean;
import com.evvelix.always.color.bean.UnlockPicBean;
import com.evvelix.always.color.iap.IapListener;
import com.evvelix.always.color.iap.billing.BillingService;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.svgtask.SvgDownloadManager;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.always.color.util.UnlockItemHelper;
import com.evvelix.always.color.view.dialog.UnlockPopup;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FeaturedContentActivity extends BaseActivity implements View.OnClickListener {
    private NestedScrollView scrollView;
    private LinearLayout unlockLayout;
    private ImageView backgroundImage;
    private ImageView closeButton;
    private TextView buyText;
    private RecyclerView recyclerView;
    private PreviewAdapter adapter;
    /**
     * Read from the launching intent and used by nearly every method; its ProductId decides
     * pricing, unlock rules and the unlock bar.
     */
    ThemeBean theme;


    /**
     * Time in milliseconds of the last accepted grid click. It starts at 0, so the first click
     * always passes the 2-second check.
     */
    private long lastClickTime;
    /**
     * One pair per theme item, in theme list order, so a grid position indexes both this list and
     * theme.getList(). The second element is null when no saved record matches.
     */
    List<Pair<ItemInfo, RecordEntity>> itemPairs = new ArrayList<>();
    /**
     * Fetched at most once, in loadInterstitial; the close button reuses it.
     */
    private InterstitialAdManager interstitialAd;
    /**
     * Created on the first onResume and kept afterwards.
     */
    private UnlockItemHelper presenter;
    private BillingService iapHelper;


    // Static, so the shared billing client that keeps this listener keeps no closed screen.
    private static IapListener iapListener = new IapListener() {
        @Override
        public void onPurchase(String productId, double price, String currencyCode, String orderId) {

        }

        @Override
        public void onUnlock() {

        }
    };


    /**
     * Starts the purchase of this theme's product; the outcome goes to the billing client's
     * listener.
     */
    final void purchaseProduct() {
        iapHelper.buy(this, theme.ProductId);
    }

    /**
     * Linear scan that returns the first record whose uuid equals targetUuid, ignoring case;
     * returns null for a null or empty list or when nothing matches.
     */
    private RecordEntity findItemByUuid(List<RecordEntity> list, String targetUuid) {
        if (list != null && list.size() > 0) {
            for (RecordEntity item : list) {
                if (item.getUuid().equalsIgnoreCase(targetUuid))
                    return item;
            }
        }
        return null;
    }

    /**
     * The theme travels as the "theme" extra, which initView reads back.
     */
    public static void start(Activity activity, ThemeBean info) {
        Intent intent = new Intent(activity, FeaturedContentActivity.class);
        intent.putExtra("theme", info);
        activity.startActivity(intent);
    }

    /**
     * Passes whether this theme's product is owned as the vip flag, and queues the picture's SVG
     * download before launching the drawing screen.
     */
    private void openItem(ItemInfo item) {
        boolean isVip = AppConfig.getInstance().isPurchased(theme.ProductId);
        SvgDownloadManager.getInstance().startTask(item);
        SvgActivity.launchAccessed(this, item, isVip);
    }

    /**
     * Only for users with neither vip nor ad removal. The manager is fetched once and shown at
     * entry only if it is ready and not set to skip; otherwise it is still kept for the close
     * button.
     */
    private void loadInterstitial() {
        if (!AppConfig.getInstance().getVip() && !AppConfig.getInstance().getRemoveAds()) {
            if (interstitialAd == null) {
                interstitialAd = InterstitialAdManager.getInstance(this);
                boolean can = interstitialAd != null && interstitialAd.isReady() && !AppConfig.getInstance().shouldSkipShow();
                if (can) {
                    interstitialAd.show(new AdEventListener() {
                        @Override
                        public void onAdClosed() {
                        }
                    });
                }
            }
        }
    }

    /**
     * Skipped for themes without a product id. The query starts on a new thread, and the price of
     * the first returned detail is written to the buy button on the UI thread, since views may
     * only be changed there.
     */
    private void loadPrice() {
        if (!TextUtils.isEmpty(theme.ProductId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> productIds = new ArrayList<>();
                    productIds.add(theme.ProductId);
                    iapHelper.querySubDetails(productIds, (billingResult, productDetails) -> {
                        if (productDetails != null && productDetails.size() > 0) {
                            SkuDetails product = productDetails.get(0);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (product != null) {
                                        buyText.setText(product.getPrice());
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }


    @Override
    protected void initView() {

        scrollView = findViewById(R.id.nested_scroll_view);
        unlockLayout = findViewById(R.id.unlock_layout);


        backgroundImage = findViewById(R.id.iv_background);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        buyText = findViewById(R.id.tv_buy);
        buyText.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        // Assumes the activity was started with extras, as start does.
        theme = (ThemeBean) getIntent().getExtras().get("theme");
        if (theme == null) {
            LogUtil.error("FeaturedContentActivity Error !");
            finish();
        }

        iapHelper = AppConfig.getInstance().getBillingClient();
        iapHelper.setOnIapListener(iapListener);


        Glide.with(this).load(ResourceApi.buildUrl(theme.Background)).into(backgroundImage);
        // Grid spacing unit: 12dp converted to pixels for this screen's density.
        int px = DisplayUtils.dp2px(this, 12.0F);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Even positions are the left column. With px = 36, a left cell gets left 36 and
                // right 18, and a right cell gets left 18 and right 36. The gap between the two
                // columns therefore adds up to 36, the same as the outer edges, and rows sit 36
                // apart.
                boolean isLeft = parent.getChildAdapterPosition(view) % 2 == 0;
                outRect.left = isLeft ? px : px / 2;
                outRect.right = isLeft ? px / 2 : px;
                outRect.top = px / 2;
                outRect.bottom = px / 2;
            }
        });
        adapter = new PreviewAdapter(this, theme.ProductId);
        // Highlighted layout only for one product id, and large cells only for three others.
        adapter.setHighlighted("com.evvelix.always.color.constellation".equalsIgnoreCase(theme.ProductId));
        adapter.setLarge("com.evvelix.always.color.flowergirls".equalsIgnoreCase(theme.ProductId)
                || "com.evvelix.always.color.japan".equalsIgnoreCase(theme.ProductId)
                || "com.evvelix.always.color.travel".equalsIgnoreCase(theme.ProductId));


        // Cleared first so repeated builds don't duplicate entries; the same pairing runs again in
        // onResume.
        itemPairs.clear();
        if (theme != null && theme.getList() != null && theme.getList().size() > 0) {
            List<RecordEntity> list = RecordRepository.getInstance().getRecordsByModifiedTime();
            for (ItemInfo item : theme.getList()) {
                RecordEntity entity = findItemByUuid(list, item.Uuid);
                itemPairs.add(new Pair<>(item, entity));
            }
            adapter.setData(itemPairs);
        }
        adapter.setOnRecyclerViewItemClickListener((view, position) -> {
            // ignore clicks within 2 seconds of the previous one
            long currentTime = System.currentTimeMillis();
            // Example: clicks at 1000, 2500 and 3100 ms are accepted, ignored (1500 < 2000) and
            // accepted (2100). lastClickTime moves only on accepted clicks.
            if (currentTime - lastClickTime < 2000) {
                return;
            }
            lastClickTime = currentTime;
            RecordEntity data = itemPairs.get(position).second;
            // A finished picture goes to the share dialog instead of being reopened.
            if (data != null && data.isComplete() && presenter != null) {
                presenter.showCompleteShareDialog(theme.getList().get(position), data);
                return;
            }

            // A picture with drawing progress opens even if the theme isn't owned.
            if (data != null && data.getItemCount() > 0) {
                openItem(theme.getList().get(position));
            } else if (AppConfig.getInstance().isPurchased(theme.ProductId)) {
                openItem(theme.getList().get(position));
            } else if (!TextUtils.isEmpty(theme.ProductId) && AppConfig.getInstance().containsPendingUnlock(theme.getList().get(position).Uuid)) {
                openItem(theme.getList().get(position));
            } else if (!TextUtils.isEmpty(theme.ProductId) && AppConfig.getInstance().hasRemainingUnlocks() && !AppConfig.getInstance().containsPendingUnlock(theme.getList().get(position).Uuid)) {
                // Spends one free unlock. The count is decremented, the uuid is added and marked
                // pending, and the state is saved as JSON before the picture opens.
                UnlockPicBean unlockInfoBean = AppConfig.getInstance().getUnlockInfoBean();
                unlockInfoBean.remain--;
                if (unlockInfoBean.uuids != null)
                    unlockInfoBean.uuids.add(theme.getList().get(position).Uuid);
                AppConfig.getInstance().addPendingUnlock(theme.getList().get(position).Uuid);
                AppConfig.getInstance().setUnlockInfo(new Gson().toJson(unlockInfoBean));
                openItem(theme.getList().get(position));
            } else if (TextUtils.isEmpty(theme.ProductId) && AppConfig.getInstance().getVip()) {
                openItem(theme.getList().get(position));
            } else {
                // Kept so onResume and onDestroy can dismiss this dialog later.
                purchaseDialog = presenter.showPreviewDialog(theme.getList().get(position), AppConfig.getInstance().getVip(), TextUtils.isEmpty(theme.ProductId), new FeaturedContentListener(FeaturedContentActivity.this));
            }
        });


        recyclerView.setAdapter(adapter);
        loadPrice();
        loadInterstitial();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_featured_content;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The ad is shown only if ready and not skipped, and finish follows at once,
                // without waiting for the ad to close.
                boolean can = interstitialAd != null && interstitialAd.isReady() && !AppConfig.getInstance().shouldSkipShow();
                if (can) {
                    interstitialAd.show(new AdEventListener() {
                        @Override
                        public void onAdClosed() {
                        }
                    });
                }
                finish();
                break;
            case R.id.tv_buy:
                purchaseProduct();
                break;
        }
    }

    private UnlockPopup purchaseDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Frees the preview image and dismisses any open preview dialog so neither outlives
            // this screen.
            presenter.clearPreviewBitmap();
        }
        if (purchaseDialog != null)
            purchaseDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the pairs so records saved while away, such as new progress or completion, show
        // in the grid.
        itemPairs.clear();
        if (theme != null && theme.getList() != null && theme.getList().size() > 0) {
            List<RecordEntity> list = RecordRepository.getInstance().getRecordsByModifiedTime();
            for (ItemInfo item : theme.getList()) {
                RecordEntity entity = findItemByUuid(list, item.Uuid);
                itemPairs.add(new Pair<>(item, entity));
            }
            adapter.setData(itemPairs);
            adapter.notifyDataSetChanged();
        }
        // The unlock bar shows only for a paid theme not yet purchased; INVISIBLE keeps its space
        // in the layout.
        if (!TextUtils.isEmpty(theme.ProductId) && !AppConfig.getInstance().isPurchased(theme.ProductId)) {
            unlockLayout.setVisibility(View.VISIBLE);
        } else {
            unlockLayout.setVisibility(View.INVISIBLE);
        }
        if (presenter == null) {
            presenter = new UnlockItemHelper(this);
        }
        // Reward ads are prepared on every resume, but the helper itself is created only once.
        presenter.initRewardAds();
        // Once the user is vip, the open preview dialog is no longer needed and is closed.
        if (AppConfig.getInstance().getVip() && purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
    }


}
