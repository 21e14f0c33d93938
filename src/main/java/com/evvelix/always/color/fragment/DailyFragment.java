/*
 * Shows a two-column grid of daily items grouped under month title rows, each item paired with the
 * user's saved record for it. onViewCreated builds the adapter, the spacing and the span lookup,
 * then setupDailyData turns the item list from AppConfig into title and item rows.
 * refreshDailyList reloads records off the main thread and hands item–record pairs to the adapter.
 * It runs again on resume and whenever the page becomes visible. clickedPosition is shared between
 * the click handler and the refresh: when it is set, the next refresh redraws only that row.
 */
package com.evvelix.always.color.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvelix.always.color.AppConfig;
import com.evvelix.always.color.R;
import com.evvelix.always.color.adapter.DailyAdapter;
import com.evvelix.always.color.adapter.OnItemClickListener;
import com.evvelix.always.color.bean.DailySortItem;
import com.evvelix.always.color.bean.ItemInfo;
import com.evvelix.always.color.storage.RecordRepository;
import com.evvelix.always.color.storage.model.RecordEntity;
import com.evvelix.always.color.util.ResourceApi;
import com.evvelix.always.color.util.UnlockItemHelper;
import com.evvelix.color.common.util.DisplayUtils;
import com.evvelix.color.common.util.LogUtil;
import com.evvelix.color.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyFragment extends Fragment {

  private RecyclerView recyclerView;
  private DailyAdapter adapter;
  private List<RecordEntity> records;
  private List<DailySortItem> dailyItems;
  private UnlockItemHelper itemOpener;
  /**
   * Adapter position of the last accepted click, or -1; a set value makes the next refresh redraw
   * only that row, and the refresh then resets it to -1.
   */
  private int clickedPosition = -1;

  /**
   * Time in ms of the last accepted click, used for the two-second debounce; it starts at 0, so
   * the first click always passes.
   */
  private long lastClickTime = 0;

  /**
   * Linear scan of the cached records for the first whose uuid matches ignoring case; returns null
   * when records is null or empty or nothing matches, and that row then has no record.
   */
  private RecordEntity findRecordWithUuid(String uuid) {
    if (records != null && records.size() > 0) {
      for (RecordEntity recordEntity : records) {
        if (recordEntity.getUuid().equalsIgnoreCase(uuid)) {
          return recordEntity;
        }
      }
    }
    return null;
  }

  /**
   * Replaces the cached records with the repository's list ordered by modified time; it is called
   * inside doInBackground, off the main thread.
   */
  private void loadRecords() {
    records = RecordRepository.getInstance().getRecordsByModifiedTime();
  }


  /**
   * Builds dailyItems by inserting a title row wherever the year or month differs from the
   * previous item, so same-month items must be adjacent in the loaded list to share one title.
   * When the list is null or empty nothing is built, dailyItems stays null and refreshDailyList
   * does nothing.
   */
  private void setupDailyData() {
    List<ItemInfo> list = AppConfig.getInstance().loadDailyItems();
    if (list != null && list.size() > 0) {
      LogUtil.debug("setupDailyData: " + list.size());
      this.dailyItems = new ArrayList<>();
      Calendar calendar = Calendar.getInstance();
      Calendar calendarLastItem = Calendar.getInstance();
      // Starts at 0, the epoch, so the first item is compared with the epoch's month and normally
      // gets a title row, which is removed after the loop.
      long lastItemTimestamp = 0;
      for (int i = 0; i < list.size(); i++) {
        ItemInfo itemInfo = list.get(i);
        // The stored timestamp is in seconds; multiplying by 1000 gives the milliseconds Calendar
        // expects.
        long timestamp = itemInfo.Timestamp * 1000L;
        calendar.setTimeInMillis(timestamp);
        calendarLastItem.setTimeInMillis(lastItemTimestamp);
        // A new month starts a new title row
        if ((calendar.get(Calendar.YEAR) == calendarLastItem.get(Calendar.YEAR)) && (calendar.get(Calendar.MONTH) == calendarLastItem.get(Calendar.MONTH))) {
          this.dailyItems.add(new DailySortItem(itemInfo));
        } else {
          this.dailyItems.add(new DailySortItem(timestamp));
          this.dailyItems.add(new DailySortItem(itemInfo));
        }
        lastItemTimestamp = timestamp;
      }

      // Drops a leading title so the first month has no header. Example: items in March, March and
      // April give title, a, b, title, c, which becomes a, b, title, c.
      if (this.dailyItems.get(0).isTitle()) {
        this.dailyItems.remove(0);
      }
      LogUtil.debug("Actual size: " + this.dailyItems.size());
      refreshDailyList();
    }
  }

  @SuppressLint("StaticFieldLeak")
  private void refreshDailyList() {
    if (this.dailyItems == null) {
      return;
    }
    // Runs on the thread pool instead of the serial default, so this load does not queue behind
    // other AsyncTasks.
    new AsyncTask<Void, Void, List<Pair<DailySortItem, RecordEntity>>>() {
      @Override
      protected List<Pair<DailySortItem, RecordEntity>> doInBackground(Void... voids) {
        loadRecords();
        List<Pair<DailySortItem, RecordEntity>> temp = new ArrayList<>();
        // Title rows are paired with null; each item row gets its matching record, or null when
        // none exists.
        for (DailySortItem dailySortItem : dailyItems) {
          if (dailySortItem.isTitle()) {
            temp.add(new Pair<>(dailySortItem, null));
            continue;
          }
          String uuid = dailySortItem.getDailyItem().Uuid;
          RecordEntity recordEntity = findRecordWithUuid(uuid);
          temp.add(new Pair<>(dailySortItem, recordEntity));
        }
        return temp;
      }

      @Override
      protected void onPostExecute(List<Pair<DailySortItem, RecordEntity>> list) {
        super.onPostExecute(list);

        // Runs on the main thread. adapter is set here because dailyItems, checked above, is only
        // filled by onViewCreated after the adapter is created.
        adapter.setItems(list);
        if (clickedPosition > -1) {
          LogUtil.debug("Daily Fragment updateItem: " + clickedPosition);
          adapter.refreshItem(clickedPosition);
        } else {
          LogUtil.debug("Daily Fragment notifyDataSetChanged");
          adapter.notifyDataSetChanged();
        }
        // Reset so a later refresh that no click caused redraws the whole list.
        clickedPosition = -1;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState
  ) {
    return inflater.inflate(R.layout.fragment_daily, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    LogUtil.infoTagged("luck", "daily onResume ");
    // Built once and then kept for later resumes.
    if (itemOpener == null) {
      itemOpener = new UnlockItemHelper(getActivity());
    }
    // Only a visible page refreshes here; a hidden page refreshes when setUserVisibleHint reports
    // it visible.
    if (getUserVisibleHint()) {
      refreshDailyList();
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    recyclerView = view.findViewById(R.id.recycler_view_list);
    adapter = new DailyAdapter(getContext());
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(int position, ItemInfo itemInfo, RecordEntity recordEntity) {

        if (position < 0) return;
        if (itemInfo == null) return;
        long currentTime = System.currentTimeMillis();
        // Ignore repeated clicks within two seconds
        if ((currentTime - lastClickTime) < 2000) {
          return;
        }
        // Time and position are stored before the network check, so a click stopped by the network
        // toast still starts the two-second window and still marks this row for the next refresh.
        lastClickTime = currentTime;
        clickedPosition = position;

        if (!ResourceApi.isNetworkAvailable(getContext())) {
          ToastUtil.showAppToast(getString(R.string.tip_network_error), Toast.LENGTH_SHORT);
          return;
        }

        // itemOpener is null until the first onResume, and a click before then does nothing.
        if (itemOpener != null) itemOpener.onItemClickedWithCount(itemInfo, recordEntity,
            position);
      }
    });

    GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
    recyclerView.setLayoutManager(manager);
    // Both spacings are 12dp; inner sides get half, so the gaps between cells add up to the same
    // 12dp as the outer edges.
    int defaultSpace = DisplayUtils.dp2px(getContext(), 12);
    int verticalSpace = DisplayUtils.dp2px(getContext(), 12);

    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(
          @NonNull Rect outRect,
          @NonNull View view,
          @NonNull RecyclerView parent,
          @NonNull RecyclerView.State state
      ) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // The adapter's title offset is subtracted before the parity test, and an even result gets
        // the left-column insets: 12dp outside and 6dp inside, while an odd result gets 6dp inside
        // and 12dp outside. Two facing cells therefore leave a 12dp gap, and 6dp top and bottom
        // give 12dp between rows.
        if (adapter.getItemViewType(position) == 2) {
          int realPosition = position - adapter.getTitleOffset(position);
          boolean isLeft = (realPosition % 2) == 0;
          outRect.left = isLeft ? defaultSpace : defaultSpace / 2;
          outRect.right = isLeft ? defaultSpace / 2 : defaultSpace;
          outRect.top = verticalSpace / 2;
          outRect.bottom = verticalSpace / 2;
        } else if (adapter.getItemViewType(position) == 5) {
          outRect.left = defaultSpace;
          outRect.right = defaultSpace;
          outRect.top = verticalSpace / 2;
          outRect.bottom = verticalSpace / 2;
        }

      }
    });
    recyclerView.setAdapter(adapter);
    // Each position's span count, out of the two columns, comes from the adapter.
    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int i) {
        return adapter.getSpanSize(i);
      }
    });
    // Runs last, once the adapter and layout manager are attached, because its refresh writes into
    // the adapter.
    setupDailyData();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      refreshDailyList();
    }
  }
}
