/*
 * Lists themes from AppConfig's picture data in a vertical list and shows a subscription banner to
 * users without VIP. initView builds the adapter, loads the themes and wires the banner. A theme
 * click first records the album in the stored unlock list when that feature flag is on, then opens
 * FeaturedContentActivity for that theme. The banner is refreshed in onResume and when the page
 * becomes visible, the latter only after initView has run.
 */
package com.evvelix.always.color.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.FeaturedContentActivity;
import com.evvelix.always.color.R;
import com.evvelix.always.color.SubActivity;
import com.evvelix.always.color.adapter.ThemeAdapter;
import com.evvelix.always.color.base.BaseFragment;
import com.evvelix.always.color.bean.PictureData;
import com.evvelix.always.color.bean.ThemeBean;
import com.evvelix.always.color.util.GlideUtils;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.PrefsUtil;
import com.evvelix.color.common.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends BaseFragment {

  private RecyclerView recyclerView;
  /**
   * This one list object is handed to the adapter and only refilled in place by loadThemes; the
   * field is never reassigned.
   */
  private List<ThemeBean> themes = new ArrayList<>();
  private ThemeAdapter adapter;
  private PictureData pictureData;
  private ImageView gifView;
  /**
   * True once initView has run; it guards setUserVisibleHint, which can arrive before gifView
   * exists.
   */
  private boolean initialized = false;

  /**
   * An album counts as unlocked when its product id has been purchased.
   */
  private boolean isAlbumUnlocked(String productId) {
    return AppConfig.getInstance().isSkuPurchased(productId);
  }

  /**
   * Non-VIP users see the banner, and the gif is loaded only when the network is available;
   * otherwise the view is shown without a new load. For VIP users the banner is removed from the
   * layout.
   */
  private void refreshGifBanner() {
    if (!AppConfig.getInstance().getVip()) {
      gifView.setVisibility(View.VISIBLE);
      if (ResourceApi.isNetworkAvailable(getContext()))
        GlideUtils.withFragment(this).load("file:///android_asset/gif/home_sub.gif").into(gifView);
    } else {
      gifView.setVisibility(View.GONE);
    }
  }

  /**
   * Refills themes only when picture data exists and is marked successful; otherwise the current
   * list stays. Any exception is logged and swallowed, so the list keeps whatever state it
   * reached.
   */
  private void loadThemes() {
    try {
      pictureData = AppConfig.getInstance().getPictureData();
      if (pictureData != null) {

        if (pictureData.isSuccess) {
          themes.clear();
          themes.addAll(pictureData.Theme);
          adapter.notifyDataSetChanged();
        }
      }
    } catch (Exception e) {
      LogUtil.error("init Collections Error");
    }
  }

  /**
   * Runs only when isFeatureX is on. The stored unlock list is a JSON array of ids; the id is
   * appended only if absent and not purchased, and only then is the list saved and the current
   * time written under vip_access_album_daily. Example: stored list a plus unpurchased b gives a,
   * b; a second click on b changes nothing.
   */
  private void recordDailyAlbumAccess(String albumUuid) {
    if (AppConfig.getInstance().isFeatureX()) {
      String unlockList = AppConfig.getInstance().getUnlockCollections();
      // An empty stored value starts a fresh list, where the contains check is always false and
      // only purchase status decides.
      if (TextUtils.isEmpty(unlockList)) {
        List<String> list = new ArrayList<>();
        if (!list.contains(albumUuid) && !isAlbumUnlocked(albumUuid)) {
          list.add(albumUuid);
          AppConfig.getInstance().setUnlockCollections(new Gson().toJson(list));
          PrefsUtil.put(context, "vip_access_album_daily", System.currentTimeMillis());
        }
      } else {
        List<String> list = new Gson().fromJson(unlockList, new TypeToken<List<String>>() {
        }.getType());
        if (!list.contains(albumUuid) && !isAlbumUnlocked(albumUuid)) {
          list.add(albumUuid);
          AppConfig.getInstance().setUnlockCollections(new Gson().toJson(list));
          PrefsUtil.put(context, "vip_access_album_daily", System.currentTimeMillis());
        }
      }
    }
  }

  @Override
  protected void initView() {
    recyclerView = rootView.findViewById(R.id.recycler_view_theme_2);
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(manager);
    adapter = new ThemeAdapter(getContext(), themes);

    // The album is recorded before the activity starts, with the theme's ProductId as its id.
    adapter.setOnRecyclerViewItemClickListener((view, position) -> {

      recordDailyAlbumAccess(themes.get(position).ProductId);
      FeaturedContentActivity.start(getActivity(), themes.get(position));
    });
    recyclerView.setAdapter(adapter);
    // Set before loadThemes and the banner lookup; all three run in this one call, so later
    // visibility callbacks always find gifView assigned.
    initialized = true;
    loadThemes();

    gifView = rootView.findViewById(R.id.banner_sub);
    gifView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        openSubscription();
      }
    });
  }

  /**
   * VIP users get a toast; everyone else is sent to SubActivity.
   */
  public void openSubscription() {
    if (AppConfig.getInstance().getVip()) {
      ToastUtil.showShortToast(getContext(), getString(R.string.tip_vip_activated));
    } else {
      startActivity(new Intent(getContext(), SubActivity.class));
    }
  }

  @Override
  public void onResume() {
    // Rechecks VIP on every resume, so the banner follows a status change made while the fragment
    // was away.
    super.onResume();
    refreshGifBanner();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_theme_layout;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      if (initialized) {
        refreshGifBanner();
      }
    }
  }
}
