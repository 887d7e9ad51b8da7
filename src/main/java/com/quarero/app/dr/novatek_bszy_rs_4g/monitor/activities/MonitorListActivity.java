/*
 * Lists remote monitoring records for the current device, merging each server page with records
 * saved locally in DBKit, and lets the user refresh, page, open or delete them. Swipe refresh and
 * the endless scroll listener start one worker thread at a time, which calls fetchPage, fills
 * addresses from LocationCacheLong and hands the list to refreshItems, which rebuilds the adapter
 * on the main thread. monitorItems holds every row fetched since the last refresh and is what the
 * adapter shows; loadThread, loadRunning, hasMore and itemLocked gate new loads. The location and
 * read-flag caches are loaded in onCreate and saved in onDestroy.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.EndlessScrollListener;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.push.PushMsgKit;
import com.quarero.lib.dr.res.utils.LocationCacheLong;
import com.quarero.lib.dr.res.utils.ReadFlagCache;
import com.quarero.location.TimaMapKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonitorListActivity extends BaseActivity
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = "MonitorListActivity";
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView footerText;
    private View emptyView;
    private View footerView;
    private ItemAdapter adapter;
    private Handler handler;
    private TimaMapKit mapKit;
    private Activity activity;
    private TimaLoadingDialog loadingDialog;
    /**
     * True while the delete confirmation dialog is open; both load methods refuse to start while
     * it is set.
     */
    private boolean itemLocked = false;
    /**
     * Non-null while a worker load is in flight; each worker sets it back to null as its last
     * step, which lets the next load start.
     */
    private Thread loadThread;
    /**
     * Set true at the start of a paging worker and false inside fetchPage after the network and
     * merge phase; refreshAsync also refuses to run while it is true.
     */
    private boolean loadRunning = false;
    /**
     * Every row fetched since the last refresh plus merged local records; fetchPage appends to it
     * and returns this same list, so each rebuild shows all rows, not just the newest page.
     */
    private List<MonitorItem> monitorItems = new ArrayList<MonitorItem>();
    /**
     * Cleared when a page returns fewer than 10 server rows; loadPageAsync then starts no more
     * page loads until a refresh fetches a full first page again.
     */
    private boolean hasMore = true;

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts to the UI thread because fetchPage calls it from the worker thread.
     */
    private void setFooterVisible(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void openDetail() {
        startActivity(new Intent(this, MonitorDetailActivity.class));
    }

    /**
     * Called on the worker thread: the downloader kit receives the list there, while the adapter
     * update is posted to the main-thread handler created in onCreate. The adapter is cleared and
     * refilled with the whole list each time; a null or empty list shows the empty view instead,
     * and either way the refresh spinner stops.
     */
    private void refreshItems(final List<MonitorItem> items) {
        MonitorDownloaderKit.updateMonitors(items);
        handler.post(new Runnable() {
            public void run() {
                adapter.clear();
                if (items != null && items.size() > 0) {
                    hideEmptyView();
                    adapter.addAll(items);
                } else {
                    showEmptyView();
                }
                hideRefresh();
            }
        });
    }

    /**
     * Like setFooterVisible, hops to the UI thread because fetchPage runs off it.
     */
    private void setFooterText(final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                footerText.setText(text);
            }
        });
    }

    /**
     * Sorts the list in place by MonitorItem's natural order, then flags as new every item whose
     * tag has no entry in ReadFlagCache; onItemClick writes that entry, so a tapped row stays read
     * across launches once the cache is saved.
     */
    private void markNewFlags(List<MonitorItem> items) {
        Collections.sort(items);
        for (MonitorItem item : items) {
            String read = ReadFlagCache.getInstance().get(item.tag);
            item.newFlag = read == null;
        }
    }

    private void hideRefresh() {
        refreshLayout.post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showRefresh() {
        refreshLayout.post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Sends the server delete for the row's monitor id; the loading dialog is shown on start and
     * hidden on success, failure or cancel. Only success removes the row from the list and local
     * storage, while a failure leaves it in place and passes the error to ApiErrorKit.
     */
    private void deleteMonitor(final MonitorItem item) {
        ApiRequest.RemoveRemoteHistory request = new
                ApiRequest.RemoveRemoteHistory();
        request.id = String.valueOf(item.monitor.id);
        Api.getInstance().removeRemoteHistory(request, new ApiNewListener<ApiResponse.RemoveRemoteHistory>() {

            @Override
            public void onSuccess(ApiResponse.RemoveRemoteHistory response) {
                toast("删除成功！");
                hideLoading();
                removeLocally(item);
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse errorMsg) {
                toast("删除失败！");
                hideLoading();
                ApiErrorKit.handleError(errorMsg, null);
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
    }

    /**
     * Wrapped in runOnUiThread so callers need not be on the UI thread.
     */
    private void toast(final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The per-device DB list and temp files are changed only when the item was stored locally,
     * matched by equals. The row leaves monitorItems and the adapter in every case, and the empty
     * view appears when no rows remain.
     */
    private void removeLocally(MonitorItem item) {
        String code = ApiCache.getInstance().getDeviceSeriesNo();
        List<MonitorItem> local = loadLocalMonitors(code);
        monitorItems.remove(item);
        if (local.remove(item)) {
            DBKit.getInstance().saveMonitors(local, code);
            Utils.deleteMonitorTmpFile(item);
        }
        adapter.remove(item);
        if (adapter.getCount() == 0) showEmptyView();
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Starts a page load only when no other load is running, more pages remain and no delete
     * dialog is open; synchronized keeps two scroll callbacks from both seeing loadThread as null.
     * The worker fetches the page, copies any cached address for each item's coordinates, then
     * rebuilds the list through refreshItems. A call that fails the check is simply dropped.
     */
    private synchronized void loadPageAsync(final int page) {
        if (loadThread == null && hasMore && !itemLocked) {
            loadThread = new Thread() {
                public void run() {
                    loadRunning = true;
                    List<MonitorItem> items = fetchPage(page);
                    if (items != null) {
                        LocationCacheLong cache = LocationCacheLong.getInstance();
                        for (MonitorItem item : items) {
                            if (item.monitor != null) {
                                String address = cache.get(item.monitor.latitude, item.monitor.longitude);
                                item.address = address;
                            }
                        }
                    }
                    refreshItems(items);
                    loadThread = null;
                }
            };
            loadThread.start();
        }
    }

    private List<MonitorItem> loadLocalMonitors(String code) {
        return DBKit.getInstance().loadMonitors(code);
    }

    /**
     * Blocks on the network call through future.await, so it must run off the main thread.
     */
    private List<MonitorItem> fetchPage(int page) {
        LogUtils.d(TAG, "loadMonitorList()");
        // Collects only this page's server rows, used for the hasMore count; each row is also
        // appended to the shared monitorItems.
        List<MonitorItem> items = new ArrayList<MonitorItem>();
        ApiRequest.GetRemoteHistoryList request = new ApiRequest.GetRemoteHistoryList();
        request.currPage = String.valueOf(page);
        ApiNewConcurrent future = Api.getInstance().getRemoteHistoryList(request, null);
        future.await();
        if (future.isSuccessful()) {
            ApiResponse.GetRemoteHistoryList list = (ApiResponse.GetRemoteHistoryList) future.response;
            LogUtils.d(TAG, "loadMonitorList(), list:" + list);
            if (list != null && list.returnSuccess) {
                for (ApiResponse.Monitor monitor : list.realTimeTaskList) {
                    MonitorItem item = MonitorItem.fromNetwork(monitor);
                    items.add(item);
                    monitorItems.add(item);
                }
            }
        } else {
            ApiErrorKit.handleError((ApiResponse.BaseResponse) future.response, null);
        }
        // A full page of 10 means more pages may follow
        hasMore = items.size() == 10;
        setFooterText(hasMore ? "数据加载中..." : "没有更多了");
        // Merges locally stored records by tag. Example: server rows A and B with local rows B and
        // C leave B with the local iStatus and append C, giving A, B, C before dedup and sorting.
        List<MonitorItem> monitors = monitorItems;
        String code = ApiCache.getInstance().getDeviceSeriesNo();
        List<MonitorItem> local = loadLocalMonitors(code);
        for (MonitorItem item : local) {
            if (item == null) continue;
            boolean exists = false;
            for (MonitorItem monitor : monitors) {
                if (monitor.tag.equals(item.tag)) {
                    monitor.iStatus = item.iStatus;
                    exists = true;
                    break;
                }
            }
            if (!exists) monitors.add(item);
        }
        // Marks the network and merge phase finished for refreshAsync's check.
        loadRunning = false;
        Utils.removeDuplicate(monitors);
        markNewFlags(monitors);
        // The footer stays hidden until there is at least one row to sit under.
        setFooterVisible(monitors.size() != 0);
        // Returns the shared monitorItems list itself, not a copy.
        return monitors;
    }

    /**
     * Unlike paging, ignores hasMore and restarts from page 1: the adapter is cleared right away
     * on the calling thread, and the worker empties monitorItems before fetching so old rows do
     * not carry over. When a load is running or the dialog is open, the spinner is just stopped so
     * the swipe does not leave it spinning.
     */
    private synchronized void refreshAsync() {
        if (loadThread == null && !itemLocked && !loadRunning) {
            adapter.clear();
            loadThread = new Thread() {
                public void run() {
                    monitorItems.clear();
                    List<MonitorItem> items = fetchPage(1);
                    if (items != null) {
                        LocationCacheLong cache = LocationCacheLong.getInstance();
                        for (MonitorItem item : items) {
                            if (item.monitor != null) {
                                String address = cache.get(item.monitor.latitude, item.monitor.longitude);
                                item.address = address;
                            }
                        }
                    }
                    refreshItems(items);
                    loadThread = null;
                }
            };
            loadThread.start();
        } else {
            hideRefresh();
        }
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * Does nothing while the activity is finishing, so the dialog is not dismissed on a window
     * that is going away.
     */
    public void hideLoading() {
        if (isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        PushMsgKit.cleanMonitorMsg(this);
        activity = this;
        // Both caches are loaded before any worker reads them for addresses or new flags.
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);
        // Created on the main thread, so the runnables refreshItems posts run there.
        handler = new Handler();
        mapKit = TimaMapKit.getInstance(this);

        setContentView(R.layout.activity_monitor_list);

        refreshLayout = findViewById(R.id.swipe);
        listView = findViewById(R.id.list_view);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_item, null, false);
        footerText = footerView.findViewById(R.id.footer_tv);
        // Added as a non-selectable footer; it starts hidden and fetchPage shows it once rows
        // exist.
        listView.addFooterView(footerView, null, false);
        setFooterVisible(false);
        emptyView = findViewById(R.id.empty_view);
        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Hands each load-more request to loadPageAsync, which drops it if a load is running, no
        // more pages remain or a delete dialog is open.
        listView.setOnScrollListener(new EndlessScrollListener() {
            public boolean onLoadMore(int page) {
                loadPageAsync(page);
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshAsync();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);
        // Only shows the spinner; setRefreshing does not call the refresh listener, so this does
        // not itself start a load.
        showRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists what this screen added to the caches: addresses from reverse geocoding and read
        // flags from taps.
        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);
    }

    /**
     * Marks the row read both on the item and in ReadFlagCache, redraws so the badge disappears,
     * and passes the item to the detail screen through EasyBridge because the Intent carries no
     * extras.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MonitorItem item = adapter.getItem(position);
        item.newFlag = false;
        ReadFlagCache.getInstance().put(item.tag, item.tag);
        adapter.notifyDataSetChanged();
        EasyBridge.setMonitorItem(item);
        openDetail();
    }

    /**
     * itemLocked blocks paging and refresh while the confirm dialog is open; both buttons and
     * backing out of the dialog clear it. Returning true consumes the long press, so onItemClick
     * does not also fire.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        itemLocked = true;
        final MonitorItem item = adapter.getItem(position);
        if (item != null) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("确定删除此条远程监控信息？ (已下载的照片、视频请前往本地相册查看)")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            itemLocked = false;
                            dialog.dismiss();
                        }

                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    itemLocked = false;
                    dialog.dismiss();
                    deleteMonitor(item);
                }
            }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    itemLocked = false;
                }
            });
        }
        return true;
    }

    /**
     * Creates the dialog once and reuses it on later deletes.
     */
    public void showLoading() {
        if (loadingDialog == null) loadingDialog = new TimaLoadingDialog(this, null);
        loadingDialog.show();
    }

    /**
     * Holds the rows handed over in refreshItems; each row is drawn by bindView through a recycled
     * ViewHolder.
     */
    public class ItemAdapter extends ArrayAdapter<MonitorItem> {

        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Builds the info line from type text, count and media text, shows the parsed timestamp
         * and the new badge. Without a known address it shows the placeholder, converts the
         * coordinates with MapUtils and asks TimaMapKit to reverse geocode them.
         */
        private void bindView(final MonitorItem item, ViewHolder holder) {
            StringBuilder b = new StringBuilder();
            b.append(item.getMonitorTypeTxt()).append("：");
            b.append(item.monitor.getCounts()).append(item.getMediaTypeTxt());
            holder.infoText.setText(b.toString());
            holder.infoText.setCompoundDrawablesWithIntrinsicBounds(item.monitor.getCountsDrawable(activity), null, null, null);
            long date = Utils.parseLong(item.monitor.timestamp);
            holder.dateText.setText(Utils.date(date));
            holder.newBadge.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);
            if (TextUtils.isEmpty(item.address)) {
                holder.addressText.setText("未知位置");
                holder.addressText.setTag(item);
                Location coord = MapUtils.convertCoordinate(Utils.parseDouble(item.monitor.latitude),
                        Utils.parseDouble(item.monitor.longitude));
                mapKit.getRegeoAddress(coord.getLatitude(), coord.getLongitude(), new TimaMapKit.RegeocodeListener() {

                    // Stores the placeholder when nothing comes back, so the next bind sees a
                    // non-empty address and does not ask again. The cache key is the item's
                    // original string coordinates, matching the lookup in the load threads, and
                    // notifyDataSetChanged redraws the row with the new text.
                    public void onRegeoCodeGet(String address) {
                        if (TextUtils.isEmpty(address)) {
                            item.address = "未知位置";
                        } else {
                            item.address = address;
                        }
                        LocationCacheLong.getInstance().put(item.monitor.latitude, item.monitor.longitude, address);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.addressText.setText(item.address);
            }
        }

        /**
         * Linear search by tag over the adapter's rows; returns the first match or null.
         */
        public MonitorItem getItem(String tag) {
            int size = getCount();
            MonitorItem temp = null;
            for (int i = 0; i < size; i++) {
                temp = getItem(i);
                if (temp.tag.equals(tag)) return temp;
            }
            return null;
        }

        /**
         * Uses the position as the id, so ids change whenever rows are added, removed or
         * re-sorted.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and looks up the four child views only for new rows; recycled rows reuse the
         * holder stored in the view's tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.dateText = convertView.findViewById(R.id.item_date);
                holder.infoText = convertView.findViewById(R.id.item_info);
                holder.newBadge = convertView.findViewById(R.id.item_new);
                holder.addressText = convertView.findViewById(R.id.item_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindView(getItem(position), holder);
            return convertView;
        }

        public class ViewHolder {

            public TextView dateText;
            public TextView infoText;
            public TextView addressText;
            public ImageView newBadge;

        }

    }

}
