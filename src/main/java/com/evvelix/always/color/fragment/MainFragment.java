/*
 * Shows the home screen: a banner carousel built from a cached JSON file and a tab pager with one
 * MainTabView per picture category. Each tab item is paired with the matching saved RecordEntity,
 * if there is one. initView reads the banner cache and the picture data, which in turn build the
 * banner and the tabs, and registers a locale receiver that onDestroyView unregisters. Tab
 * selection, onResume and becoming visible all go through updateTabItems, which re-pairs items off
 * the main thread. Item and banner clicks go to an UnlockItemHelper that onResume creates, and
 * scroll offsets are forwarded to the host MainActivity.
 */
package com.evvelix.always.color.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.FeaturedContentActivity;
import com.evvelix.always.color.MainActivity;
import com.evvelix.always.color.R;
import com.evvelix.always.color.SubActivity;
import com.evvelix.always.color.adapter.TabPagerAdapter;
import com.evvelix.always.color.base.BaseFragment;
import com.evvelix.always.color.bean.BannerData;
import com.evvelix.always.color.bean.CategoryBean;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.bean.PictureData;
import com.evvelix.always.color.bean.ThemeBean;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.AppFileUtils;
import com.evvelix.always.color.util.BannerImageLoader;
import com.evvelix.always.color.util.CommonUtils;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.always.color.util.UnlockItemHelper;
import com.evvelix.always.color.view.MainTabView;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.PrefsUtil;
import com.evvelix.color.common.util.ToastUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    private AppBarLayout appBarLayout;
    private SmartTabLayout tabLayout;
    private View topButton;
    private ViewPager viewPager;
    /**
     * Created lazily in onResume; until then item and banner picture clicks are silently dropped
     * by the null checks.
     */
    private UnlockItemHelper detailHelper;
    /**
     * Shared snapshot from AppConfig; null or unsuccessful data means no tabs are built, and
     * updateTabItems and buildTabItems assume it is set once tabs exist.
     */
    private PictureData pictureData;
    /**
     * Banner configuration begin
     */
    private Banner bannerView;
    /**
     * Index of the last selected banner page, used modulo the dot count so it always maps to an
     * existing dot.
     */
    private int bannerPosition = 0;
    private BannerData bannerData;
    private List<BannerData.BannerBean> bannerBeans = new ArrayList<>();
    private List<ImageView> indicatorViews;
    private LinearLayout.LayoutParams indicatorLayoutParams;
    private LinearLayout indicatorContainer;
    /**
     * Parallel to the image list passed to the banner: index n of both lists is the same banner,
     * which is how click positions are resolved.
     */
    private List<BannerData.BannerBean> visibleBannerBeans;
    /**
     * Banner configuration end
     */
    private boolean isViewInitialized = false;
    private LocaleChangeReceiver localeReceiver;
    /**
     * Adapter position of the last accepted item click, consumed and reset to -1 by the next
     * completed tab refresh so the list scrolls back to that item.
     */
    private int pendingTabPosition = -1;
    /**
     * tabTitles and tabViews are parallel lists indexed by category position, rebuilt together in
     * setupTabs.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<MainTabView> tabViews = new ArrayList<>();
    private List<ThemeBean> themes = new ArrayList<>();
    /**
     * Time of the last accepted item click, for the 2 second debounce in onItemClick.
     */
    private long lastClickTime;

    /**
     * Set in onAttach from the host activity; the daily banner uses it to switch host tabs.
     */
    OnSwitchTabListener switchTabListener;
    private MainTabView.OnTabListener tabListener = new MainTabView.OnTabListener() {
        @Override
        public void onItemClick(int position, ItemInfo itemInfo, RecordEntity itemDraft) {
            MainFragment.this.onItemClick(position, itemInfo, itemDraft);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Log.d("onScrolled", "recyclerView dx: " + dx + " dy: " + dy);
            // The raw dy goes to the host's bottom bar so it scrolls in step with the list.
            notifyHostScroll(false, dy);

            final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // The top button is only updated for grid layouts; other layout managers leave it
            // unchanged.
            if (lm instanceof GridLayoutManager) {
                int visiblePosition = ((GridLayoutManager) lm).findFirstVisibleItemPosition();
                // For example, first visible position 2 shows the button, while 0 or 1 hides it,
                // so it appears once the list is past its first row.
                if (visiblePosition > 1) {
                    setTopButtonVisible(true);
                } else {
                    setTopButtonVisible(false);
                }
            }
        }

        @Override
        public void onAnimateBottomBar() {
            MainFragment.this.getHostActivity().animateBottomBar();
        }
    };

    /**
     * Same threshold as the scroll callback, but read from the newly selected tab so the button
     * matches that tab's scroll position right after a page switch.
     */
    private void updateTopButtonVisibility() {
        int currentTabIndex = getCurrentTabIndex();
        // Guards the tabViews lookup, although ViewPager.getCurrentItem itself reports 0 when
        // empty.
        if (currentTabIndex == -1) {
            return;
        }
        MainTabView mainTabView = tabViews.get(currentTabIndex);
        int firstVisibleItemPosition = mainTabView.getFirstVisibleItemPosition();
        if (firstVisibleItemPosition > 1) {
            topButton.setVisibility(View.VISIBLE);
        } else {
            topButton.setVisibility(View.GONE);
        }
    }

    public void onItemClick(int position, ItemInfo itemInfo, RecordEntity itemDraft) {
        if (position < 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // Debounce: a click at 2500 ms after one accepted at 1000 ms gives 1500 < 2000 and is
        // ignored. The time is recorded before the network check, so a click rejected for lack of
        // network still starts the window.
        if (now - lastClickTime < 2000) {
            return;
        }
        lastClickTime = now;
        pendingTabPosition = position;
        boolean hasNetwork = ResourceApi.isNetworkAvailable(context);
        // A saved record with items can be opened offline, so the offline toast only appears when
        // there is neither a network nor a local record.
        boolean hasLocalPreview = (itemDraft != null && itemDraft.getItemCount() > 0);
        if (!hasNetwork && !hasLocalPreview) {
            ToastUtil.showAppToast(getString(R.string.Network_is_not_available), Toast.LENGTH_SHORT);
            return;
        }
        if (detailHelper != null) {
            detailHelper.onItemClicked(itemInfo, itemDraft);
        }
    }

    private void onTabPageSelected(int position) {
        updateTabItems(position);
    }

    private void applyPictureData() {
        if (pictureData == null) return;
        // Successful data is pushed to the global config and used to build the tabs only when
        // there is at least one category.
        if (pictureData.isSuccess) {
            AppConfig.getInstance().setPictureData(pictureData);
            List<CategoryBean> category = pictureData.Category;
            if (category != null && category.size() >= 1) {
                setupTabs(category);
            }
        }
    }

    public void setTopButtonVisible(boolean visible) {
        if (topButton != null) {
            topButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initView() {
        // Set first so setUserVisibleHint knows views exist before it refreshes or reloads.
        isViewInitialized = true;
        bannerView = rootView.findViewById(R.id.banner);
        appBarLayout = rootView.findViewById(R.id.appbar);
        viewPager = rootView.findViewById(R.id.vp);
        tabLayout = rootView.findViewById(R.id.tabs);
        topButton = rootView.findViewById(R.id.top);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollCurrentTabToTop();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                notifyHostScroll(true, verticalOffset);
                Log.d("onScrolled", "AppBarLayout verticalOffset: " + verticalOffset);
            }
        });
        // Order matters: the banner needs no picture data, but tab building does, and the receiver
        // is registered last so a locale change cannot rebuild tabs before the views are found.
        loadBannerCache();
        loadPictureData();
        registerLocaleReceiver();
    }

    private void scrollCurrentTabToTop() {
        int currentPosition = getCurrentTabIndex();
        if (currentPosition == -1) return;
        MainTabView mainTabView = tabViews.get(currentPosition);
        mainTabView.scrollToTop();
    }

    /**
     * A theme counts as unlocked when its product id has been purchased.
     */
    private boolean isThemeUnlocked(String themeProductId) {
        return AppConfig.getInstance().isSkuPurchased(themeProductId);
    }

    private void setupBanner(BannerData bannerData) {
        if (bannerData == null) {
            return;
        }
        bannerBeans = bannerData.getBanner();
        List<String> images = new ArrayList<>();
        visibleBannerBeans = new ArrayList<>();
        // Only the six listed types, matched case-insensitively, get an image and a slot in
        // visibleBannerBeans; other types are dropped without shifting the parallel indexes.
        for (int i = 0; i < bannerBeans.size(); i++) {
            String type = bannerBeans.get(i).getType();
            if ("anchor".equalsIgnoreCase(type) || "subscription".equalsIgnoreCase(type) || "remove_ads_banner".equalsIgnoreCase(type) || "daily".equalsIgnoreCase(type) || "collections".equalsIgnoreCase(type) || "picture".equalsIgnoreCase(type)) {
                String urlString = ResourceApi.buildUrl(bannerBeans.get(i).getImage());
                images.add(urlString);
                visibleBannerBeans.add(bannerBeans.get(i));
            }
        }
        bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(final int position) {
                LogUtil.debug("OnBannerClick");
                // A shared fast-double-click check stops repeated banner taps from opening screens
                // twice.
                if (CommonUtils.isFastDoubleClick())
                    return;
                String type = visibleBannerBeans.get(position).getType();
                if ("subscription".equals(type)) {
                    boolean vipStatus = AppConfig.getInstance().getVip();
                    // VIP users see a "fully unlocked" toast instead of the subscription screen.
                    if (vipStatus) {
                        ToastUtil.showShortToast(getContext(), getString(R.string.FullyUnlocked));
                    } else {
                        Intent intent = new Intent(getActivity(), SubActivity.class);
                        startActivity(intent);
                    }
                } else if ("remove_ads_banner".equalsIgnoreCase(type)) {
                    // no action for this banner type
                } else if ("daily".equalsIgnoreCase(type)) {
                    // A "daily" banner asks the host to switch to its daily tab at index 2.
                    if (switchTabListener != null)
                        switchTabListener.onSwitchTab(2);
                } else if ("collections".equalsIgnoreCase(type)) {
                    // Finds the theme with this uuid in the themes list, case-insensitively, and
                    // uses the first match only. The access is recorded before the featured screen
                    // opens.
                    String theme_uuid = visibleBannerBeans.get(position).getTarget().getTheme_uuid();
                    if (!TextUtils.isEmpty(theme_uuid)) {
                        for (int pi = 0; pi < themes.size(); pi++) {
                            if (theme_uuid.equalsIgnoreCase(themes.get(pi).ThemeUuid)) {
                                recordVipAlbumAccess(themes.get(pi).ProductId);
                                FeaturedContentActivity.start(getActivity(), themes.get(pi));
                                break;
                            }
                        }
                    }
                } else if ("picture".equalsIgnoreCase(type)) {
                    // Looks the picture up in the global config; when no item is found nothing
                    // happens, and when found the saved draft, possibly null, goes with it.
                    String picture_uuid = visibleBannerBeans.get(position).getTarget().getPicture_uuid();
                    if (detailHelper != null) {
                        ItemInfo itemInfo = AppConfig.getInstance().findItem(picture_uuid);
                        RecordEntity itemDraft = null;
                        if (itemInfo != null)
                            itemDraft = RecordRepository.getInstance().getRecordByUuid(itemInfo.Uuid);
                        if (itemInfo != null) {
                            detailHelper.onItemClicked(itemInfo, itemDraft);
                        }
                    }
                } else {
                    // Anchor banners reach this branch; they need picture data to map their
                    // category target to a tab.
                    if (pictureData == null) {
                        showToast(getString(R.string.Network_is_not_available));
                        return;
                    }
                    BannerData.Target target = visibleBannerBeans.get(position).getTarget();
                    if (target != null && !TextUtils.isEmpty(target.getCategoryUuid())) {
                        List<CategoryBean> categoryBeans = pictureData.Category;
                        // The loop does not stop at a match, so if several categories share the
                        // uuid the last matching index is the tab shown.
                        for (int ci = 0; ci < categoryBeans.size(); ci++) {
                            if (categoryBeans.get(ci).CategoryUuid.equals(target.getCategoryUuid())) {
                                viewPager.setCurrentItem(ci);
                            }
                        }
                    }
                }
            }
        });
        // set images
        bannerView.setImages(images).setDelayTime(3000).setBannerStyle(0)
                .setImageLoader(new BannerImageLoader()).start();
        // One params object is reused for every dot. Its 6 dp right margin becomes, for example,
        // 12 px at density 2.0, truncated by the int cast.
        indicatorLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        indicatorContainer = rootView.findViewById(R.id.banner_indicator_container);
        // Clearing first keeps the dot count equal to the image count when the banner is set up
        // again.
        indicatorContainer.removeAllViews();
        indicatorViews = new ArrayList<>();
        for (int s = 0; s < images.size(); s++) {
            ImageView dotImage = new ImageView(context);
            dotImage.setImageResource(R.drawable.banner_index_selector);
            indicatorContainer.addView(dotImage, indicatorLayoutParams);
            indicatorViews.add(dotImage);
        }
        // Reading the position modulo the dot count also lets a later page change find the current
        // dot.
        if (!indicatorViews.isEmpty()) {
            // This marks the dot for the current banner page. The check skips it when no banner
            // had a visible type; the modulo folds a position kept from a longer banner list.
            indicatorViews.get(bannerPosition % indicatorViews.size()).setSelected(true);
        }
        bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The dot for the old page is deselected before bannerPosition moves, so only one
                // dot stays selected.
                indicatorViews.get(bannerPosition % indicatorViews.size()).setSelected(false);
                bannerPosition = i;
                // The width is set to 10 dp on the params the dots were added with and then
                // reapplied to the newly selected dot.
                indicatorLayoutParams.width = DisplayUtils.dp2px(context, 10);
                ImageView imageView = indicatorViews.get(bannerPosition % indicatorViews.size());
                imageView.setLayoutParams(indicatorLayoutParams);
                imageView.setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void loadBannerCache() {
        // The file name is appended directly to the banner directory string; a missing file leaves
        // the banner empty.
        File bannerFile = new File(AppFileUtils.getBannerDir(context) + "banner_items");
        if (!bannerFile.exists())
            return;
        String bannerData = AppFileUtils.readFile(bannerFile.getAbsolutePath());
        // Gson may return null, for example for an empty file, in which case no banner is set up.
        this.bannerData = new Gson().fromJson(bannerData, BannerData.class);
        if (this.bannerData != null)
            setupBanner(this.bannerData);
    }

    private void registerLocaleReceiver() {
        localeReceiver = new LocaleChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered on the activity, so it must be unregistered there too, which onDestroyView
        // does.
        getActivity().registerReceiver(localeReceiver, filter);
    }

    private void loadPictureData() {
        pictureData = AppConfig.getInstance().getPictureData();
        // Unsuccessful or missing data leaves the tabs and themes unchanged.
        if (pictureData != null && pictureData.isSuccess) {
            applyPictureData();
            // Failures while copying themes are only logged; for example a null Theme list makes
            // addAll throw, and the tabs stay as built.
            try {
                if (pictureData != null && pictureData.isSuccess) {
                    themes.clear();
                    themes.addAll(pictureData.Theme);
                }
            } catch (Exception e) {
                LogUtil.error("init Collections Error");
            }
        }
    }

    private void setupTabs(List<CategoryBean> pictureCategory) {
        // Both lists are cleared so a rebuild, such as after a locale change, replaces the tabs
        // instead of adding to them.
        tabTitles.clear();
        tabViews.clear();
        // Local records are loaded once and shared by all tabs while pairing.
        List<RecordEntity> localItems = loadLocalItems();
        Context ctx = getContext();
        for (int i = 0; i < pictureCategory.size(); i++) {
            // Tab titles come from the category's localization data, with the plain name as
            // fallback, which is why a locale change rebuilds the tabs.
            String tabName = AppConfig.getInstance().localize(pictureCategory.get(i).Localization, pictureCategory.get(i).Name);
            tabTitles.add(tabName);
            MainTabView tabView = new MainTabView(ctx);
            tabView.setData(buildTabItems(i, localItems));
            tabView.setOnTabListener(tabListener);
            tabViews.add(tabView);
        }
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(tabViews, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // On every page change the new tab's items are re-paired with fresh local records
                // and the top button is matched to that tab.
                onTabChanged(position);
                onTabPageSelected(position);
                updateTopButtonVisibility();
            }
        });
        // Bound after the adapter is set so the tab strip can take the titles from it.
        tabLayout.setViewPager(viewPager);
    }

    private void onTabChanged(int position) {
    }

    /**
     * Unlike notifyHostScroll, this throws when the host is not a MainActivity.
     */
    private MainActivity getHostActivity() {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        throw new RuntimeException("Can not find host activity");
    }

    /**
     * App bar offsets go to trackScroll and list dy values to scrollBottomBarBy; other hosts are
     * ignored.
     */
    private void notifyHostScroll(boolean fromAppBar, int verticalOffset) {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            if (fromAppBar) {
                ((MainActivity) activity).trackScroll(verticalOffset);
            } else {
                ((MainActivity) activity).scrollBottomBarBy(verticalOffset);
            }
        }
    }

    private int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Returns the first record whose uuid matches case-insensitively, in the order the repository
     * returned; null when none matches or the list is empty.
     */
    private RecordEntity findLocalItemByUuid(List<RecordEntity> localItems, String itemUuid) {
        if (localItems != null && localItems.size() > 0) {
            for (RecordEntity item : localItems) {
                if (item.getUuid().equalsIgnoreCase(itemUuid))
                    return item;
            }
        }
        return null;
    }

    private List<RecordEntity> loadLocalItems() {
        return RecordRepository.getInstance().getRecordsByModifiedTime();
    }

    /**
     * Runs on the calling thread while setupTabs builds the tabs; items without a saved record get
     * a null second value.
     */
    private List<Pair<ItemInfo, RecordEntity>> buildTabItems(int tabIndex, List<RecordEntity> localItems) {
        List<ItemInfo> itemInfos = pictureData.Category.get(tabIndex).getSortList();
        List<Pair<ItemInfo, RecordEntity>> tabItems = new ArrayList<>();
        for (ItemInfo itemInfo : itemInfos) {
            RecordEntity entity = findLocalItemByUuid(localItems, itemInfo.Uuid);
            tabItems.add(new Pair<ItemInfo, RecordEntity>(itemInfo, entity));
        }
        return tabItems;
    }

    @SuppressLint("StaticFieldLeak")
    private void updateTabItems(final int position) {
        if (tabViews == null || tabViews.size() <= 0) {
            LogUtil.infoWithTag("MainFragment", "updateItemData position :" + position + " fragments is empty");
            return;
        }
        // Assumes pictureData is set, which holds whenever tabViews is not empty because only
        // setupTabs fills it.
        List<ItemInfo> itemInfos = pictureData.Category.get(position).getSortList();
        if (itemInfos == null || itemInfos.size() <= 0) {
            LogUtil.infoWithTag("MainFragment", "updateItemData position :" + position + " currentTabItems is empty");
            return;
        }
        // The copied list is what the background task iterates, so later changes to the category's
        // sort list do not reach it.
        List<ItemInfo> list = new ArrayList<>(itemInfos);
        new AsyncTask<List<ItemInfo>, Void, List<Pair<ItemInfo, RecordEntity>>>() {
            @Override
            protected List<Pair<ItemInfo, RecordEntity>> doInBackground(List<ItemInfo>... params) {
                List<ItemInfo> itemInfos = params[0];
                // Records are reloaded on the pool thread so progress saved since the last build
                // is paired in.
                List<RecordEntity> localItems = loadLocalItems();
                List<Pair<ItemInfo, RecordEntity>> tabItems = new ArrayList<>();
                for (ItemInfo itemInfo : itemInfos) {
                    RecordEntity itemDraft = findLocalItemByUuid(localItems, itemInfo.Uuid);
                    tabItems.add(new Pair<ItemInfo, RecordEntity>(itemInfo, itemDraft));
                }
                return tabItems;
            }

            @Override
            protected void onPostExecute(List<Pair<ItemInfo, RecordEntity>> pairList) {
                super.onPostExecute(pairList);
                MainTabView tabView = tabViews.get(position);
                tabView.setData(pairList);
                LogUtil.debug("Main Adapter update tab position: " + position + " lastPosition: " + pendingTabPosition);
                if (pendingTabPosition > -1) {
                    tabView.scrollToPosition(pendingTabPosition);
                } else {
                    // With no pending click, the tab goes back to its default scroll position.
                    tabView.resetPosition();
                }
                pendingTabPosition = -1;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.infoTagged("luck", "MainFragment setUserVisibleHint: " + isVisibleToUser);
        if (isVisibleToUser) {
            // Calls that arrive before initView are ignored; the view setup loads data itself.
            if (isViewInitialized) {
                // With no data yet tabViews is empty, so this refresh returns early and the reload
                // below builds the tabs.
                refreshCurrentTab();
                if (pictureData == null) {
                    loadPictureData();
                    Log.w("MainFragment", "Picture 的数据为空，并且重新加载ui");
                }
                LogUtil.infoTagged("luck", "MainFragment setUserVisibleHint");
            }
        }
    }

    private void refreshCurrentTab() {
        int currentPosition = getCurrentTabIndex();
        Log.d("MainFragment", "updateRvWhenDrawBack position: " + currentPosition);
        // Guards a negative index before any category lookup.
        if (currentPosition < 0)
            return;
        updateTabItems(currentPosition);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Throws ClassCastException when the host does not implement OnSwitchTabListener.
            switchTabListener = (OnSwitchTabListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("mainactivity must implement OnSwitchTabListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView.
        getActivity().unregisterReceiver(localeReceiver);
    }

    /**
     * Implemented by the host activity to switch its own tabs by index.
     */
    public interface OnSwitchTabListener {
        public void onSwitchTab(int position);
    }

    /**
     * 接收语言切换的通知,并重新设定语言
     */
    public class LocaleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-applying the stored picture data rebuilds all tabs so their titles follow the new
            // locale.
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Log.d("MainFragment", "Language change");
                applyPictureData();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (detailHelper == null) {
            // The context is cast to Activity, so this needs an activity-attached context.
            detailHelper = new UnlockItemHelper((Activity) context);
        }
        // Only refreshes when the fragment is marked visible to the user.
        if (getUserVisibleHint()) {
            refreshCurrentTab();
        }
    }

    private void recordVipAlbumAccess(String collectionId) {
        // Access is recorded only when the isFeatureX flag is on.
        if (!AppConfig.getInstance().isFeatureX()) {
            return;
        }
        // The stored value is a JSON array of collection ids.
        String unlock = AppConfig.getInstance().getUnlockCollections();
        List<String> list;
        if (!TextUtils.isEmpty(unlock)) {
            Gson gson = new Gson();
            Type type1 = new TypeToken<List<String>>() {}.getType();
            list = gson.fromJson(unlock, type1);
            // A new id that has not been purchased is appended, for example ["a"] plus "b" gives
            // ["a","b"], and the time of access is saved under "vip_access_album_daily".
            if (!list.contains(collectionId) && !isThemeUnlocked(collectionId)) {
                list.add(collectionId);
                AppConfig.getInstance().setUnlockCollections(new Gson().toJson(list));
                PrefsUtil.put(context, "vip_access_album_daily", System.currentTimeMillis());
            }
        } else {
            // With nothing stored, a fresh list is started that holds just this id, under the same
            // purchase check.
            list = new ArrayList<>();
            if (!list.contains(collectionId) && !isThemeUnlocked(collectionId)) {
                list.add(collectionId);
                AppConfig.getInstance().setUnlockCollections(new Gson().toJson(list));
                PrefsUtil.put(context, "vip_access_album_daily", System.currentTimeMillis());
            }
        }
    }
}
