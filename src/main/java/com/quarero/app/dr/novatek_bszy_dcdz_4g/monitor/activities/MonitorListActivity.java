/*
 * Shows a paged, pull-to-refresh list of history records fetched from the server for the current
 * device, merged with records stored locally, and lets the user open or delete an entry. Scrolling
 * to the end calls startLoading and pulling down calls startReload; each starts a background
 * thread that runs requestPage, fills in cached addresses, and then hands the list to
 * applyMonitors, which posts it to the adapter on the main thread. The shared monitorItems list
 * holds every page fetched since the last reload. The loadThread, loading and longPressing fields
 * keep loads from overlapping and pause them while a delete dialog is open. Read flags and
 * resolved addresses live in singleton caches that onCreate loads and onDestroy saves.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

import android.app.Activity;
import android.app.Dialog;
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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.EndlessScrollListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;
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

public class MonitorListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = "MonitorListActivity";
    private ListView listView;
    private ItemAdapter adapter;
    private View emptyView;
    /**
     * Set true when a background load begins and false inside requestPage once the merge is done;
     * startReload refuses to run while it is true, but startLoading does not check it.
     */
    private boolean loading = false;
    /**
     * Non-null while a background load runs, and both start methods return early in that case; the
     * thread clears it itself after handing its result to applyMonitors.
     */
    private Thread loadThread;
    /**
     * Cumulative list of all rows since the last reload. requestPage appends each page's network
     * items and unmatched local items to it and returns this same list, so the adapter always
     * receives the whole list rather than just one page.
     */
    private List<MonitorItem> monitorItems = new ArrayList<>();
    /**
     * Recomputed after every request: true only when the last page held exactly 10 items.
     */
    private boolean hasMore = true;
    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private TextView footerText;
    private Handler handler;
    /**
     * True while the delete confirmation dialog is open; both load methods bail out while it is
     * set.
     */
    private boolean longPressing = false;
    private TimaLoadingDialog loadingDialog;
    private TimaMapKit mapKit;
    private Activity hostActivity;

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the UI thread because requestPage calls this from the load thread.
     */
    private void setFooterVisible(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void openDetail() {
        startActivity(new Intent(this, MonitorDetailActivity.class));
    }

    /**
     * The downloader kit gets the list on the calling (background) thread, while the adapter is
     * updated inside the posted runnable. clear followed by addAll replaces every row, which
     * matches requestPage returning the full cumulative list; a null or empty list shows the empty
     * view instead.
     */
    private void applyMonitors(final List<MonitorItem> items) {
        MonitorDownloaderKit.updateMonitors(items);
        handler.post(new Runnable() {
            @Override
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

    private void setFooterText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerText.setText(text);
            }
        });
    }

    /**
     * Sorts using MonitorItem's own ordering, then flags an item as new when ReadFlagCache has no
     * entry for its tag; onItemClick writes that entry, so an item stays new only until its first
     * tap.
     */
    private void markNewItems(List<MonitorItem> items) {
        Collections.sort(items);
        for (MonitorItem item : items) {
            String val = ReadFlagCache.getInstance().get(item.tag);
            item.newFlag = val == null;
        }
    }

    /**
     * Posted through the view so it can be called from the load thread as well as from the main
     * thread.
     */
    private void hideRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushMsgKit.cleanMonitorMsg(this);
        hostActivity = this;
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);
        handler = new Handler();
        mapKit = TimaMapKit.getInstance(this);
        setContentView(R.layout.activity_monitor_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        listView = (ListView) findViewById(R.id.list_view);
        LayoutInflater inflater = LayoutInflater.from(this);

        // 初始化底部加载提示view
        footerView = inflater.inflate(R.layout.list_footer_item, null, false);
        footerText = (TextView) footerView.findViewById(R.id.footer_tv);
        // The footer is added before setAdapter, which older ListView versions require; passing
        // false for isSelectable keeps taps on it from reaching onItemClick.
        listView.addFooterView(footerView, null, false);
        // Hidden until requestPage shows it once the list is non-empty.
        setFooterVisible(false);
        emptyView = findViewById(R.id.empty_view);
        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // 初始化数据滚动到底部自动加载更多的监听
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                // Paging requests beyond the last page, during a running load or during a long
                // press are dropped inside startLoading.
                startLoading(page);
                return true;
            }
        });
        // 构造下拉刷新监听
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startReload();
            }
        });
        // 设置下拉刷新进度的颜色
        refreshLayout.setColorSchemeResources(R.color.list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);
        // 显示刷新
        showRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * synchronized together with startReload, so the check and assignment of loadThread cannot
     * interleave between the two methods.
     */
    private synchronized void startLoading(final int page) {
        if (loadThread != null || !hasMore || longPressing) {
            return;
        }
        loadThread = new Thread() {
            public void run() {
                loading = true;
                List<MonitorItem> monitors = requestPage(page);
                if (monitors != null) {
                    LocationCacheLong cache = LocationCacheLong.getInstance();
                    for (MonitorItem monitor : monitors) {
                        ApiResponse.Monitor monitorData = monitor.monitor;
                        if (monitorData != null) {
                            // Fills addresses from the cache keyed by raw latitude and longitude;
                            // rows still without an address get reverse-geocoded later in
                            // bindView.
                            monitor.address = cache.get(monitorData.latitude, monitorData.longitude);
                        }
                    }
                }
                applyMonitors(monitors);
                // Cleared after applyMonitors only posts the UI update, so a new load may start
                // before that update has run.
                loadThread = null;
            }
        };
        loadThread.start();
    }

    private List<MonitorItem> loadLocalMonitors(String deviceNo) {
        return DBKit.getInstance().loadMonitors(deviceNo);
    }

    /**
     * Blocks on concurrent.await(), so it must run off the main thread. It fetches one page,
     * merges in local rows, removes duplicates and marks unread items, and it returns the shared
     * cumulative list, not a fresh page.
     */
    private List<MonitorItem> requestPage(int queryPage) {
        LogUtils.d(TAG, "loadMonitorList()");
        List<MonitorItem> monitors = new ArrayList<>();
        // 请求远程服务器数据
        ApiRequest.GetRemoteHistoryList request = new ApiRequest.GetRemoteHistoryList();
        request.currPage = String.valueOf(queryPage);
        ApiNewConcurrent concurrent = Api.getInstance().getRemoteHistoryList(request, null);
        concurrent.await();
        if (concurrent.isSuccessful()) {
            ApiResponse.GetRemoteHistoryList list = (ApiResponse.GetRemoteHistoryList) concurrent.response;
            LogUtils.d(TAG, "loadMonitorList(), list:" + list);
            if (list != null && list.returnSuccess) {
                for (ApiResponse.Monitor realTimeTask : list.realTimeTaskList) {
                    MonitorItem item = MonitorItem.fromNetwork(realTimeTask);
                    monitors.add(item);
                    // Each network item goes into both the page list, which is used only to count
                    // the page size, and the cumulative list.
                    monitorItems.add(item);
                }
            }
        } else {
            // On failure no items are added, so the size check below sets hasMore to false and
            // paging stops until a reload.
            ApiErrorKit.handleError((ApiResponse.BaseResponse) concurrent.response, null);
        }
        // a full page means more pages may follow
        hasMore = monitors.size() == 10;
        // For example, a page of 7 items sets hasMore to false and the footer to "no more", and
        // startLoading then ignores any further scroll events.
        setFooterText(hasMore ? "数据加载中..." : "没有更多了");
        // An alias of the field rather than a copy, so the merge below changes the shared list.
        List<MonitorItem> allItems = monitorItems;
        String seriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // Local rows for the device are matched to rows already in the list by tag: a match only
        // copies the local iStatus onto the listed row, and a local row with no match is appended.
        // Every call scans the whole local list against the whole cumulative list.
        List<MonitorItem> dbItems = loadLocalMonitors(seriesNo);
        for (MonitorItem item : dbItems) {
            if (item == null) {
                continue;
            }
            boolean find = false;
            for (final MonitorItem monitorItem : allItems) {
                if (monitorItem.tag.equals(item.tag)) {
                    monitorItem.iStatus = item.iStatus;
                    find = true;
                    break;
                }
            }
            if (!find) {
                allItems.add(item);
            }
        }
        loading = false;
        Utils.removeDuplicate(allItems);
        markNewItems(allItems);
        // The footer is shown only when there is at least one row, so an empty list shows just the
        // empty view.
        setFooterVisible(allItems.size() != 0);
        return allItems;
    }

    /**
     * Unlike startLoading, this ignores hasMore, so a reload still works after paging has ended,
     * and page 1 sets hasMore again. When a reload is refused, the spinner that the pull gesture
     * started is hidden here.
     */
    private synchronized void startReload() {
        if (loadThread != null || longPressing || loading) {
            hideRefresh();
            return;
        }
        // Clears the rows on the main thread at once; the cumulative list is cleared inside the
        // thread before page 1 is requested.
        adapter.clear();
        loadThread = new Thread() {
            public void run() {
                monitorItems.clear();
                List<MonitorItem> monitors = requestPage(1);
                if (monitors != null) {
                    LocationCacheLong cache = LocationCacheLong.getInstance();
                    for (MonitorItem monitor : monitors) {
                        ApiResponse.Monitor monitorData = monitor.monitor;
                        if (monitorData != null) {
                            monitor.address = cache.get(monitorData.latitude, monitorData.longitude);
                        }
                    }
                }
                applyMonitors(monitors);
                loadThread = null;
            }
        };
        loadThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions line up with adapter rows because the list has only a footer and no header.
        MonitorItem item = adapter.getItem(position);
        item.newFlag = false;
        // Storing any value under the tag marks the item as read for markNewItems.
        ReadFlagCache.getInstance().put(item.tag, item.tag);
        adapter.notifyDataSetChanged();
        // The tapped item is handed to EasyBridge before the detail screen starts.
        EasyBridge.setMonitorItem(item);
        openDetail();
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Blocks paging and reloads while the confirm dialog is open; both buttons and backing out
        // of the dialog clear the flag.
        longPressing = true;
        final MonitorItem item = adapter.getItem(position);
        if (item != null) {
            new TimaMsgDialog.Builder(this).setMsg(
                    "确定删除此条远程监控信息？ (已下载的照片、视频请前往本地相册查看)")
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    longPressing = false;
                                    dialogInterface.dismiss();
                                }
                            })
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    longPressing = false;
                                    dialogInterface.dismiss();
                                    deleteRemote(item);
                                }
                            }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    longPressing = false;
                                }
                            });
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * A single loading dialog is created lazily and reused for every delete.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Skipped while the activity is finishing, so it does not dismiss a dialog whose window is
        // going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Deletes on the server by the record's numeric id. The loading dialog opens in onStart and
     * closes on success, cancel or failure, and only success removes the row locally.
     */
    private void deleteRemote(final MonitorItem item) {
        ApiRequest.RemoveRemoteHistory request = new ApiRequest.RemoveRemoteHistory();
        request.id = String.valueOf(item.monitor.id);
        Api.getInstance().removeRemoteHistory(request, new ApiNewListener<ApiResponse.RemoveRemoteHistory>() {
            @Override
            public void onSuccess(ApiResponse.RemoveRemoteHistory response) {
                toast("删除成功！");
                hideLoading();
                removeItem(item);
            }

            @Override
            public void onCancel() {
                hideLoading();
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
        });
    }

    /**
     * Posted to the UI thread so the delete callbacks can call it whatever thread they arrive on.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MonitorListActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * DB storage and temporary files are touched only when the item was found in the stored list
     * (matched by equals). The row is removed from the cumulative list and the adapter either way.
     */
    private void removeItem(MonitorItem item) {
        String seriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // This local list shadows the field: the field is the displayed cumulative list, and this
        // one is the copy stored for the device.
        List<MonitorItem> monitorItems = loadLocalMonitors(seriesNo);
        this.monitorItems.remove(item);
        boolean success = monitorItems.remove(item);
        if (success) {
            // Writes the shortened list back under the same series number it was read from.
            DBKit.getInstance().saveMonitors(monitorItems, seriesNo);
            Utils.deleteMonitorTmpFile(item);
        }
        adapter.remove(item);
        // Shows the empty view once the last row has been deleted.
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    /**
     * Built with resource 0 because getView inflates its own row layout instead of relying on the
     * default one.
     */
    public class ItemAdapter extends ArrayAdapter<MonitorItem> {
        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        /**
         * An item with an empty address shows "未知位置" and triggers a reverse-geocode lookup on
         * converted coordinates. The callback stores the address on the item, or the placeholder
         * when the result is empty, so later rebinds do not query again. It also caches the raw
         * result under the unconverted coordinates and refreshes the list.
         */
        private void bindView(final MonitorItem item, ViewHolder holder) {
            String info = item.getMonitorTypeTxt() + "：" + item.monitor.getCounts() + item.getMediaTypeTxt();
            holder.infoText.setText(info);
            holder.infoText.setCompoundDrawablesWithIntrinsicBounds(
                    item.monitor.getCountsDrawable(MonitorListActivity.this),
                    null, null, null);
            long date = Utils.parseLong(item.monitor.timestamp);
            holder.dateText.setText(Utils.date(date));
            holder.newIcon.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);
            if (TextUtils.isEmpty(item.address)) {
                holder.addressText.setText("未知位置");
                holder.addressText.setTag(item);
                Location location = MapUtils.convertCoordinate(
                        Utils.parseDouble(item.monitor.latitude),
                        Utils.parseDouble(item.monitor.longitude));
                mapKit.getRegeoAddress(location.getLatitude(), location.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String address) {
                        if (TextUtils.isEmpty(address)) {
                            item.address = "未知位置";
                        } else {
                            item.address = address;
                        }
                        LocationCacheLong.getInstance().put(item.monitor.latitude,
                                item.monitor.longitude, address);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.addressText.setText(item.address);
            }
        }

        /**
         * Linear search by tag; returns null when no row matches.
         */
        public MonitorItem getItem(String tag) {
            for (int i = 0, len = getCount(); i < len; i++) {
                MonitorItem item = getItem(i);
                if (item.tag.equals(tag)) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.dateText = (TextView) view.findViewById(R.id.item_date);
                holder.infoText = (TextView) view.findViewById(R.id.item_info);
                holder.newIcon = (ImageView) view.findViewById(R.id.item_new);
                holder.addressText = (TextView) view.findViewById(R.id.item_address);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            bindView(getItem(pos), holder);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView dateText;
            public TextView infoText;
            public ImageView newIcon;
            public TextView addressText;
        }
    }

}
