/*
 * Shows a device's alarm records in a pull-to-refresh list that pages in more records as the user
 * scrolls. A refresh or a load-more starts a background thread that fetches one page from the
 * server by cursor, fills in addresses from a location cache, merges the page with alarms stored
 * in the local database, and posts the sorted result to the adapter through a Handler. The
 * alarmItems list gathers every fetched item across pages and is guarded by locking on itself,
 * while loadThread, loading and deleteMode keep a new load from starting while one is running or a
 * delete prompt is open. Tapping a row marks it read and opens the detail screen; a long press
 * asks to delete the alarm on the server and, on success, from the local store and the list.
 * onCreate creates the handler, adapter and views that the loaders use, so it must run before any
 * load.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.Api;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.EndlessScrollListener;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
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
import java.util.Iterator;
import java.util.List;

public class AlarmListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "AlarmListActivity";
    private ListView listView;
    private TextView footerText;
    private View footerView;
    private SwipeRefreshLayout refreshLayout;
    private ItemAdapter adapter;
    /**
     * Non-null while a fetch thread runs; each thread clears it when it ends, so a new refresh or
     * load-more can start.
     */
    private Thread loadThread;
    private Handler handler;
    /**
     * True while the delete prompt is open; both refreshAlarms and loadData refuse to start while
     * it is set.
     */
    private boolean deleteMode = false;
    /**
     * Set by the load-more thread and cleared inside fetchAlarms after the merge; refreshAlarms
     * refuses to start while it is set, but a refresh does not set it itself.
     */
    private boolean loading = false;
    private View emptyView;
    private TimaMapKit mapKit;
    /**
     * Items gathered across all pages since the last refresh, plus merged local alarms; every
     * access locks on the list because loader threads write it.
     */
    private List<AlarmItem> alarmItems = new ArrayList<>();
    /**
     * Id of the last alarm on the last full page, sent as the cursor by the next load-more; 0 asks
     * for the first page.
     */
    private long nextCursor = 0;
    private boolean hasMore = true;
    private Activity activity;

    /**
     * Synchronized on the activity, so the check of loadThread and its assignment cannot
     * interleave with loadData. When a refresh is refused, the spinner the swipe gesture turned on
     * is still hidden.
     */
    private synchronized void refreshAlarms() {
        if (this.loadThread != null || this.deleteMode || this.loading) {
            hideRefresh();
            return;
        }

        // Runs on the UI thread before the fetch, so the list empties at once while the new data
        // loads.
        this.adapter.clear();

        this.loadThread = new Thread() {
            @Override
            public void run() {
                // Cleared under the lock because fetchAlarms adds to the same list; a refresh
                // starts the accumulated pages over.
                synchronized (alarmItems) {
                    alarmItems.clear();
                }
                // Cursor 0 asks for the first page and, in fetchAlarms, always updates hasMore and
                // nextCursor.
                List<AlarmItem> list = fetchAlarms(0);
                if (list != null) {
                    LocationCacheLong locationCache = LocationCacheLong.getInstance();
                    for (AlarmItem item : list) {
                        ApiResponse.Alarm alarm = item.alarm;
                        if (alarm != null) {
                            // Rows still without an address after this lookup are reverse-geocoded
                            // later in bindView, when their address is empty.
                            item.address = locationCache.get(alarm.latitude, alarm.longitude);
                        }
                    }
                }
                updateAlarmList(list);
                loadThread = null;
            }
        };
        this.loadThread.start();
    }

    private synchronized void loadData() {
        // Skips when a fetch is running, the last page was not full, or a delete prompt is open.
        if (this.loadThread != null || !hasMore || deleteMode) {
            return;
        }
        this.loadThread = new Thread() {
            @Override
            public void run() {
                // Blocks a pull-to-refresh until fetchAlarms clears the flag after merging this
                // page.
                loading = true;
                // nextCursor came from the previous full page, so this asks for the page after it.
                List<AlarmItem> list = fetchAlarms(nextCursor);
                if (list != null) {
                    LocationCacheLong locationCache = LocationCacheLong.getInstance();
                    for (AlarmItem item : list) {
                        ApiResponse.Alarm alarm = item.alarm;
                        if (alarm != null) {
                            item.address = locationCache.get(alarm.latitude, alarm.longitude);
                        }
                    }
                }
                updateAlarmList(list);
                loadThread = null;
            }
        };
        this.loadThread.start();
    }

    /**
     * Called on a loader thread. The list holds all accumulated items, not just the new page, so
     * the adapter is cleared and refilled as a whole on the UI thread; an empty list shows the
     * empty view instead.
     */
    private void updateAlarmList(final List<AlarmItem> items) {
        AlarmDownloaderKit.updateAlarms(items);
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

    /**
     * Posting through the view lets loader threads call this as well as the UI thread.
     */
    private void showRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    private void hideRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Called from the loader thread in fetchAlarms, so the change is moved to the UI thread.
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
        startActivity(new Intent(this, AlarmDetailActivity.class));
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    private void setFooterText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerText.setText(text);
            }
        });
    }

    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AlarmListActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes a deleted alarm from every place it appears: the accumulated list, the stored list
     * for the current device serial number, and the adapter.
     */
    private void removeAlarmLocally(AlarmItem item) {
        String serialNum = ApiCache.getInstance().getDeviceSeriesNo();
        List<AlarmItem> store = loadAlarmsFromDb(serialNum);
        // The database copy and the cached image are touched only if the item was stored locally.
        // The row is removed from the in-memory list and the adapter either way.
        //更新显示
        synchronized (alarmItems) {
            alarmItems.remove(item);
        }
        // Matching against the freshly loaded stored list relies on AlarmItem's equals.
        if (store.remove(item)) {
            DBKit.getInstance().saveAlarms(store, serialNum);
            //删除缓存图片
            Utils.deleteAlarmTmpFile(item);
        }
        adapter.remove(item);
        // With the last row gone the empty view replaces the list.
        if (adapter.getCount() == 0)
            showEmptyView();
    }

    private List<AlarmItem> loadAlarmsFromDb(String serialNo) {
        return DBKit.getInstance().loadAlarms(serialNo);
    }

    /**
     * Sorts by AlarmItem's natural order, then flags as new each item whose tag is absent from the
     * read-flag cache; onItemClick puts a tag there when a row is opened.
     */
    private void sortAndMarkNew(List<AlarmItem> list) {
        Collections.sort(list);
        for (AlarmItem info : list) {
            info.newFlag = ReadFlagCache.getInstance().get(info.tag) == null;
        }
    }

    /**
     * Blocks on await, so it must run off the UI thread. Each fetched item goes into two lists:
     * dataList holds only this page and decides paging, while alarmItems keeps everything fetched
     * since the last refresh. On a failed request the error is handed to ApiErrorKit and dataList
     * stays empty.
     */
    private List<AlarmItem> fetchAlarms(long currentId) {
        LogUtils.d(TAG, "loadAlarmList()");
        List<AlarmItem> dataList = new ArrayList<AlarmItem>();
        ApiRequest.GetExceptionsRecordList request = new ApiRequest.GetExceptionsRecordList();
        request.cursorId = String.valueOf(currentId);
        ApiNewConcurrent exceptionsRecordListApiConcurrent = Api.getInstance().getExceptionsRecordList(request, null);
        exceptionsRecordListApiConcurrent.await();
        if (exceptionsRecordListApiConcurrent.isSuccessful()) {
            ApiResponse.GetExceptionsRecordList response = (ApiResponse.GetExceptionsRecordList) exceptionsRecordListApiConcurrent.response;
            LogUtils.d(TAG, "loadAlarmList(), list:" + response);
            if (response != null && response.returnSuccess) {
                if (response.exceptionRecordList != null) {
                    for (ApiResponse.Alarm alarm : response.exceptionRecordList) {
                        AlarmItem item = AlarmItem.fromNetwork(alarm);
                        dataList.add(item);
                        synchronized (this.alarmItems) {
                            this.alarmItems.add(item);
                        }
                    }
                }
            }

        } else {
            ApiErrorKit.handleError((ApiResponse.BaseResponse) exceptionsRecordListApiConcurrent.response, null);
        }

        //
        // if there are more data available
        //
        int size = dataList.size();
        // The server pages by 10, so only a full page of 10 means more may follow. The cursor for
        // the next request is the id of the last item on this page: if the tenth alarm has id 57,
        // the next call sends cursorId "57". A short or empty page ends paging and resets the
        // cursor to 0, unless a load-more request failed.
        if (currentId == 0 || exceptionsRecordListApiConcurrent.isSuccessful()) {
            this.hasMore = (size == 10);
            if (this.hasMore) {
                // Safe to index here because hasMore means the page held exactly 10 items.
                this.nextCursor = dataList.get(size - 1).alarm.id;
            } else {
                this.nextCursor = 0;
            }
            // The footer text tells the user whether scrolling will load more.
            setFooterText(this.hasMore ? "数据加载中..." : "没有更多了");
        }
        //
        // merge with the alarms stored locally
        //
        List<AlarmItem> merged = alarmItems;

        String serialNo = ApiCache.getInstance().getDeviceSeriesNo();

        List<AlarmItem> store = loadAlarmsFromDb(serialNo);

        // For each stored alarm, a fetched item with the same tag takes the stored iStatus; stored
        // alarms with no match are appended. Example: fetched tags A and B, stored B and C gives
        // A, B with the stored status, and C. On later pages C is already present, so it is
        // matched by tag and not added again.
        synchronized (alarmItems) {
            for (AlarmItem item : store) {
                boolean update = false;
                Iterator<AlarmItem> it = merged.iterator();
                while (it.hasNext()) {
                    AlarmItem a = it.next();
                    if (a.tag.equals(item.tag)) {
                        a.iStatus = item.iStatus;
                        update = true;
                        break;
                    }
                }
                if (!update)
                    merged.add(item);
            }
            this.loading = false;
            Utils.removeDuplicate(merged);
            boolean hasAlarms = merged.size() != 0 ? true : false;
            // The footer appears only when there is at least one alarm, fetched or stored.
            setFooterVisible(hasAlarms);
            sortAndMarkNew(merged);
            // A copy is returned so the adapter does not share the list that later loads keep
            // changing.
            return new ArrayList<>(merged);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushMsgKit.cleanAlarmMsg(this);
        activity = this;
        // Both caches are loaded before any loader thread or bind reads them.
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);
        // Created on the main thread, so runnables posted from loader threads in updateAlarmList
        // run on the UI thread.
        this.handler = new Handler();
        mapKit = TimaMapKit.getInstance(this);

        setContentView(R.layout.activity_alarm_list);

        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        this.listView = (ListView) findViewById(R.id.list_view);
        this.footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_item, null, false);
        this.footerText = (TextView) footerView.findViewById(R.id.footer_tv);
        // The footer is added as not selectable, so item clicks and long presses do not fire on it
        // and list positions match adapter positions.
        this.listView.addFooterView(footerView, null, false);
        setFooterVisible(false);
        this.emptyView = findViewById(R.id.empty_view);

        this.adapter = new ItemAdapter(this);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Scrolling near the end asks for the next page; loadData ignores the request when no more
        // pages exist or a load is running.
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                loadData();
                return true;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAlarms();
            }
        });
        this.refreshLayout.setColorSchemeResources(R.color.list_refresh);
        this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);
        // Only shows the spinner; setting refreshing in code does not call the refresh listener.
        showRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists the address and read-flag caches filled during this screen's life.
        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);
        AlarmDownloaderKit.setListener(null);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions map straight to the adapter because the list has no header views.
        final AlarmItem item = adapter.getItem(i);
        item.newFlag = false;
        // Recording the tag keeps sortAndMarkNew from marking this alarm new on the next load.
        ReadFlagCache.getInstance().put(item.tag, item.tag);
        adapter.notifyDataSetChanged();
        // The item is passed through EasyBridge rather than the intent, then the detail screen
        // opens.
        EasyBridge.setAlarmItem(item);
        openDetail();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Set before the dialog opens, so loads are refused while the user decides. Both buttons
        // and backing out of the dialog clear it. Returning true stops a normal click from opening
        // the detail as well.
        deleteMode = true;
        final AlarmItem item = adapter.getItem(i);
        if (item != null) {
            // Deletion starts only from the confirm button; cancel and back-out just clear
            // deleteMode.
            new TimaMsgDialog.Builder(this).setMsg("确定要删除此条告警信息？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMode = false;
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteMode = false;
                    dialog.dismiss();
                    removeAlarmRecord(item);
                }
            }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    deleteMode = false;
                }
            });
        }
        return true;
    }

    /**
     * Deletes the alarm on the server by its id. The loading dialog shows on start and is hidden
     * on every outcome, but local removal happens only on success, so a failed delete leaves the
     * row in place.
     */
    private void removeAlarmRecord(final AlarmItem item) {
        ApiRequest.RemoveExceptionRecord removeRequest = new ApiRequest.RemoveExceptionRecord();
        removeRequest.id = String.valueOf(item.alarm.id);
        Api.getInstance().removeExceptionRecord(removeRequest, new ApiNewListener<ApiResponse.RemoveExceptionRecord>() {

            @Override
            public void onSuccess(ApiResponse.RemoveExceptionRecord response) {
                toast("删除成功！");
                hideLoading();
                removeAlarmLocally(item);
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

    public class ItemAdapter extends ArrayAdapter<AlarmItem> {

        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            super(context, 0);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Builds the row text as alarm type, a full-width colon, count and media type, with the
         * count drawable on the left.
         */
        private void bindView(final AlarmItem item, ViewHolder viewHolder) {
            StringBuilder sb = new StringBuilder();
            sb.append(item.alarm.getAlarmTypeTxt(AlarmListActivity.this.activity)).append("：")
                    .append(item.alarm.getCounts()).append(item.getMediaTypeTxt());

            String info = sb.toString();

            viewHolder.infoView.setText(info);
            viewHolder.infoView.setCompoundDrawablesWithIntrinsicBounds(item.alarm.getCountsDrawable(AlarmListActivity.this), null, null, null);

            long timestamp = Utils.parseLong(item.alarm.timestamp);
            viewHolder.dateView.setText(Utils.date(timestamp));

            viewHolder.newView.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);
            // With no address yet, the row shows a placeholder and asks for a reverse-geocode of
            // the converted coordinate. The callback stores the result on the item and in the
            // location cache under the raw coordinates, then notifies the adapter so the row
            // rebinds with the address.
            if (TextUtils.isEmpty(item.address)) {
                viewHolder.addressView.setText("未知位置");
                viewHolder.addressView.setTag(item);
                Location location = MapUtils.convertCoordinate(Utils.parseDouble(item.alarm.latitude), Utils.parseDouble(item.alarm.longitude));
                mapKit.getRegeoAddress(location.getLatitude(), location.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String address) {
                        if (TextUtils.isEmpty(address)) {
                            // An empty result is shown as the placeholder, while the cache
                            // receives the raw result.
                            item.address = "未知位置";
                        } else {
                            item.address = address;
                        }
                        LocationCacheLong.getInstance().put(item.alarm.latitude, item.alarm.longitude, address);
                        adapter.notifyDataSetChanged();
                    }
                });

            } else {
                viewHolder.addressView.setText(item.address);
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag instead of looking up the child
            // views again.
            if (view == null) {
                view = inflater.inflate(R.layout.list_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.dateView = (TextView) view.findViewById(R.id.item_date);
                viewHolder.infoView = (TextView) view.findViewById(R.id.item_info);
                viewHolder.newView = (ImageView) view.findViewById(R.id.item_new);
                viewHolder.addressView = (TextView) view.findViewById(R.id.item_address);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            AlarmItem alarmInfo = getItem(position);
            bindView(alarmInfo, viewHolder);

            return view;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not follow an alarm when rows move.
            return position;
        }

        public class ViewHolder {
            public TextView dateView;
            public TextView infoView;
            public ImageView newView;
            public TextView addressView;
        }

        /**
         * Linear scan by tag over the adapter's items; returns null when no item has that tag.
         */
        public AlarmItem getItem(String tag) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                AlarmItem item = getItem(i);
                if (item.tag.equals(tag)) return item;
            }
            return null;
        }

    }

    /////begin loading dialog
    private TimaLoadingDialog loadingDialog;

    /**
     * One dialog is created on first use and reused for later deletes.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Skips dismissing while the activity is finishing; otherwise it dismisses only a dialog
        // that exists and is showing.
        if (isFinishing()) return;
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    ///////end
}
