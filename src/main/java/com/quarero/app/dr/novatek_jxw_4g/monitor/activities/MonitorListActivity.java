/*
 * Shows a paged, pull-to-refresh list of remote monitoring records that merges server results with
 * records stored in the local database, and lets the user open or delete them. Page loads and
 * refreshes run on one background thread at a time, guarded by loadThread, actionPending and
 * fetching. Each run appends to the shared items list, merges in local records, marks unread ones
 * and hands the whole accumulated list to refreshList, which rebuilds the adapter on the UI
 * thread. The nested ItemAdapter binds rows and fills in missing addresses by reverse geocoding,
 * writing them into the location cache that onCreate loads and onDestroy saves. Deleting goes to
 * the server first and removes the record locally only on success.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.EndlessScrollListener;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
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

public class MonitorListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "MonitorListActivity";

    /**
     * Same object as this; assigned in onCreate.
     */
    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ItemAdapter adapter;
    private Handler handler;
    private View emptyView;
    private View footerView;
    private TextView footerText;
    private TimaMapKit mapKit;
    /**
     * Non-null while a page load or refresh thread is running; loadPage and startRefresh start
     * nothing new until the thread clears it at its end.
     */
    private Thread loadThread;
    private TimaLoadingDialog loadingDialog;
    /**
     * True while the delete prompt from a long press is open, which blocks new loads and
     * refreshes.
     */
    private boolean actionPending = false;
    /**
     * Set when a loadPage thread starts and cleared near the end of fetchPageItems; startRefresh
     * refuses to run while it is set.
     */
    private boolean fetching = false;
    /**
     * Every record gathered since the last refresh, across all pages plus merged local records;
     * fetchPageItems returns this same list, so each page load re-renders the whole list, not just
     * the new page.
     */
    private List<MonitorItem> items = new ArrayList<MonitorItem>();
    /**
     * Set by fetchPageItems from the size of the last page; once false, loadPage does nothing
     * until a refresh fetches page 1 again.
     */
    private boolean hasMore = true;

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the UI thread because fetchPageItems calls it from a background thread.
     */
    private void setFooterVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void openDetail() {
        Intent intent = new Intent(this, MonitorDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Hands the list to the downloader kit on the calling thread, then rebuilds the adapter on the
     * UI thread; the empty view shows for a null or empty list, and the refresh spinner is stopped
     * in both cases.
     */
    private void refreshList(final List<MonitorItem> items) {
        MonitorDownloaderKit.updateMonitors(items);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                if (items == null || items.size() <= 0) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                    adapter.addAll(items);
                }
                hideRefresh();
            }
        });
    }

    /**
     * Runs on the UI thread since fetchPageItems calls it from the loader thread.
     */
    private void setFooterText(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerText.setText(str);
            }
        });
    }

    /**
     * Sorts the list in place by MonitorItem's own ordering, then flags as new every item whose
     * tag has no entry in the read-flag cache; onItemClick adds that entry, so an opened item
     * stays unflagged on later loads.
     */
    private void markNewFlags(List<MonitorItem> monitorItems) {
        // 标记新的记录
        Collections.sort(monitorItems);
        for (MonitorItem monitorItem : monitorItems) {
            monitorItem.newFlag = ReadFlagCache.getInstance().get(monitorItem.tag) == null;
        }
    }

    /**
     * Appends the given page to the list on a background thread; ignored while another load runs,
     * after the last page, or while the delete prompt is open.
     */
    private synchronized void loadPage(final int page) {
        if (loadThread == null && hasMore && !actionPending) {
            loadThread = new Thread() {
                @Override
                public void run() {
                    fetching = true;
                    List<MonitorItem> list = fetchPageItems(page);
                    // Resolves each record's address from the coordinate cache before the adapter
                    // binds it, so rows already geocoded skip the reverse-geocode lookup in
                    // bindView.
                    if (list != null) {
                        LocationCacheLong cache = LocationCacheLong.getInstance();
                        for (MonitorItem item : list) {
                            if (item.monitor != null) {
                                item.address = cache.get(item.monitor.latitude, item.monitor.longitude);
                            }
                        }
                    }
                    refreshList(list);
                    loadThread = null;
                }
            };
            loadThread.start();
        }
    }

    /**
     * Posted to the refresh layout so it is safe to call from the loader thread.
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

    /**
     * Reloads from page 1 after a pull-down; if a load is running, a delete prompt is open or a
     * page fetch is in flight, it only stops the spinner so the gesture does not leave it
     * spinning.
     */
    private synchronized void startRefresh() {
        if (loadThread == null && !actionPending && !fetching) {
            adapter.clear();
            loadThread = new Thread() {
                @Override
                public void run() {
                    // Emptied on the loader thread before fetching, so page 1 becomes the start of
                    // a fresh accumulated list.
                    items.clear();
                    List<MonitorItem> list = fetchPageItems(1);
                    if (list != null) {
                        LocationCacheLong cache = LocationCacheLong.getInstance();
                        for (MonitorItem item : list) {
                            if (item.monitor != null) {
                                item.address = cache.get(item.monitor.latitude, item.monitor.longitude);
                            }
                        }
                    }
                    refreshList(list);
                    loadThread = null;
                }
            };
            loadThread.start();
        } else {
            hideRefresh();
        }
    }

    private List<MonitorItem> loadLocalMonitors(String userId) {
        return DBKit.getInstance().loadMonitors(userId);
    }

    /**
     * Runs on a background thread: blocks on the remote request, adds the page's records to both
     * the returned page and the shared items, updates paging state and footer, merges local
     * database records and returns the shared items list rather than the page alone.
     */
    private List<MonitorItem> fetchPageItems(int page) {
        LogUtils.d(TAG, "loadMonitorList()");

        List<MonitorItem> list = new ArrayList();
        ApiRequest.GetRemoteHistoryList request = new ApiRequest.GetRemoteHistoryList();
        request.currPage = String.valueOf(page);
        ApiNewConcurrent<ApiResponse.GetRemoteHistoryList> task;
        task = Api.getInstance().getRemoteHistoryList(request, null);
        // Waits for the request here, which is why callers run this off the UI thread.
        task.await();
        if (task.isSuccessful()) {
            ApiResponse.GetRemoteHistoryList history = task.response;
            LogUtils.d(TAG, "loadMonitorList(), list:" + history);
            if (history != null && history.returnSuccess) {
                for (ApiResponse.Monitor element : history.realTimeTaskList) {
                    MonitorItem item = MonitorItem.fromNetwork(element);
                    list.add(item);
                    items.add(item);
                }
            }
        } else {
            // On failure the page list stays empty, so hasMore becomes false below.
            ApiErrorKit.handleError(task.response, null);
        }

        // a full page of 10 means more pages may follow
        hasMore = list.size() == 10;
        setFooterText(hasMore ? "数据加载中..." : "没有更多了");

        // Local alias of the field, not a copy; local records merged below land in the shared
        // list.
        List<MonitorItem> items = this.items;
        List<MonitorItem> listLocal = loadLocalMonitors(ApiCache.getInstance().getDeviceSeriesNo());
        // A local record whose tag matches one already listed only passes its iStatus onto the
        // listed item; one with no match is appended, so records kept only on the device still
        // appear.
        for (MonitorItem local : listLocal) {
            if (local == null) {
                continue;
            }
            boolean exist = false;
            for (MonitorItem stored : items) {
                if (stored.tag.equals(local.tag)) {
                    stored.iStatus = local.iStatus;
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                items.add(local);
            }
        }
        fetching = false;
        // Clears fetching before the dedupe, sort and flag steps, so startRefresh can start while
        // this thread is still finishing.
        Utils.removeDuplicate(items);
        markNewFlags(items);
        // The footer is hidden when nothing at all is listed, leaving the empty view alone on
        // screen.
        setFooterVisible(items.size() != 0);
        return items;
    }

    /**
     * Posted to the UI thread so the delete callbacks can call it whatever thread they run on.
     */
    private void toast(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MonitorListActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes on the server by the record's monitor id; local removal happens only in onSuccess,
     * so a failed or cancelled request leaves the row in place.
     */
    private void deleteRemote(final MonitorItem item) {
        ApiRequest.RemoveRemoteHistory request = new ApiRequest.RemoveRemoteHistory();
        request.id = String.valueOf(item.monitor.id);
        Api.getInstance().removeRemoteHistory(request, new ApiNewListener<ApiResponse.RemoveRemoteHistory>() {
            @Override
            public void onSuccess(ApiResponse.RemoveRemoteHistory response) {
                toast("删除成功！");
                hideLoading();
                removeLocal(item);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse error) {
                toast("删除失败！");
                hideLoading();
                ApiErrorKit.handleError(error, null);
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * The database and temp files are touched only when the item is in the stored local list;
     * matching relies on MonitorItem equality. The row leaves items and the adapter either way.
     */
    private void removeLocal(MonitorItem item) {
        String userId = ApiCache.getInstance().getDeviceSeriesNo();
        List<MonitorItem> userItems = loadLocalMonitors(userId);
        // Removed from the in-memory list first so the next page load does not bring the row back
        // from items.
        items.remove(item);
        if (userItems.remove(item)) {
            DBKit.getInstance().saveMonitors(userItems, userId);
            Utils.deleteMonitorTmpFile(item);
        }
        adapter.remove(item);
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    /**
     * Skipped while the activity is finishing, as the delete callback can arrive after the user
     * has left.
     */
    public void hideLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears monitor push messages when the list opens, since the user is now viewing the
        // records.
        PushMsgKit.cleanMonitorMsg(this);
        activity = this;
        // Both caches are loaded before the list is built because loader threads and bindView read
        // them; onDestroy saves them.
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);
        handler = new Handler();
        mapKit = TimaMapKit.getInstance(this);
        setContentView(R.layout.activity_monitor_list);
        refreshLayout = findViewById(R.id.swipe);
        listView = findViewById(R.id.list_view);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_item, null, false);
        footerText = footerView.findViewById(R.id.footer_tv);
        // Added as not selectable, so taps on the footer do not reach onItemClick.
        listView.addFooterView(footerView, null, false);
        setFooterVisible(false);
        emptyView = findViewById(R.id.empty_view);
        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The scroll listener decides which page number to ask for; loadPage drops the call when a
        // load is running or no more pages remain.
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                loadPage(page);
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);
        // Only turns on the spinner; it stops when refreshList finishes a load or startRefresh
        // refuses one.
        showRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the record read both on the item and in the read-flag cache, so later loads keep
        // it unflagged.
        MonitorItem item = adapter.getItem(position);
        item.newFlag = false;
        ReadFlagCache.getInstance().put(item.tag, item.tag);
        adapter.notifyDataSetChanged();
        // Passes the item through EasyBridge before the detail screen starts, since the intent
        // carries no extras.
        EasyBridge.setMonitorItem(item);
        openDetail();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Blocks page loads and refreshes while the delete prompt is open. Either button, or
        // backing out of the prompt, clears it again.
        actionPending = true;
        final MonitorItem item = adapter.getItem(position);
        if (item != null) {
            new TimaMsgDialog.Builder(this).setMsg("确定删除此条远程监控信息？ (已下载的照片、视频请前往本地相册查看)").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actionPending = false;
                    dialog.dismiss();
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actionPending = false;
                    dialog.dismiss();
                    deleteRemote(item);
                }
            }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    actionPending = false;
                }
            });
        }
        // Returns true so the long press is consumed and no click opens the detail screen as well.
        return true;
    }

    /**
     * Backs the list with MonitorItem rows; refreshList clears and refills it with the full
     * accumulated list on each load.
     */
    public class ItemAdapter extends ArrayAdapter<MonitorItem> {

        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            super(context, 0);
            this.inflater = LayoutInflater.from(context);
        }

        public class ViewHolder {
            public TextView dateText;
            public TextView infoText;
            public ImageView newIcon;
            public TextView addressText;
        }

        /**
         * Fills one row; when the address is missing it shows a placeholder and starts an
         * asynchronous reverse geocode that fills it in later.
         */
        private void bindView(final MonitorItem item, ViewHolder holder) {
            String info = item.getMonitorTypeTxt() + "：" + item.monitor.getCounts() + item.getMediaTypeTxt();
            holder.infoText.setText(info);
            Drawable drawable = item.monitor.getCountsDrawable(MonitorListActivity.this);
            holder.infoText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            long time = Utils.parseLong(item.monitor.timestamp);
            holder.dateText.setText(Utils.date(time));
            holder.newIcon.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);
            if (TextUtils.isEmpty(item.address)) {
                holder.addressText.setText("未知位置");
                holder.addressText.setTag(item);
                // Coordinates are converted before geocoding, but the cache below is keyed by the
                // record's original latitude and longitude strings, matching the lookup in
                // loadPage.
                Location location = MapUtils.convertCoordinate(Utils.parseDouble(item.monitor.latitude), Utils.parseDouble(item.monitor.longitude));
                mapKit.getRegeoAddress(location.getLatitude(), location.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String address) {
                        if (TextUtils.isEmpty(address)) {
                            // An empty result still sets a placeholder on the item, so the rebind
                            // below shows it rather than starting another lookup for this row.
                            item.address = "未知位置";
                        } else {
                            item.address = address;
                        }
                        // Stores the raw result, which can be empty, while the item keeps its
                        // placeholder text.
                        LocationCacheLong.getInstance().put(item.monitor.latitude, item.monitor.longitude, address);
                        // Rebinds all visible rows; this row now has a non-empty address and shows
                        // it directly.
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.addressText.setText(item.address);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row's holder so the child views are looked up only when a row is
            // first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.dateText = convertView.findViewById(R.id.item_date);
                holder.infoText = convertView.findViewById(R.id.item_info);
                holder.newIcon = convertView.findViewById(R.id.item_new);
                holder.addressText = convertView.findViewById(R.id.item_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MonitorItem item = getItem(position);
            bindView(item, holder);
            return convertView;
        }

        /**
         * Linear search by tag returning the first match, or null when no row has that tag.
         */
        public MonitorItem getItem(String tag) {
            MonitorItem item;
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                item = getItem(i);
                if (item.tag.equals(tag)) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
