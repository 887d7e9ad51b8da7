/*
 * Shows a paged, pull-to-refresh list of alarm records for the current device, merging records
 * fetched from the server with alarms stored in the local database. A pull or a scroll to the end
 * starts a background thread that calls fetchAlarmList, which blocks on the request, merges local
 * alarms into the shared alarms list, sorts it and marks unread entries. updateList then posts a
 * copy of that list to the adapter on the main thread. The loadThread, loading, itemLongPressed
 * and hasMore fields decide whether a new load may start. Tapping a row marks it read and opens
 * the detail screen, while a long press offers to delete the alarm on the server and then locally.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.EndlessScrollListener;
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

/**
 * The activity is its own click and long-click listener for the list rows.
 */
public class AlarmListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "AlarmListActivity";

    /**
     * 是否有长按事件（删除提醒）
     */
    private boolean itemLongPressed = false;

    // 是否正在加载
    private boolean loading = false;

    /**
     * Same object as this; the inner adapter passes it to the alarm type text lookup.
     */
    private Activity activity;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Footer row under the list; its text switches between the loading and no-more messages, and
     * it is shown only when the list has items.
     */
    private View footerView;
    private TextView footerText;
    /**
     * Shown instead of rows when a load or a delete leaves nothing to display.
     */
    private View emptyView;

    /**
     * Used by bindView to reverse-geocode rows whose address is not yet cached.
     */
    private TimaMapKit mapKit;
    private TimaLoadingDialog loadingDialog;

    private ItemAdapter adapter;

    /**
     * Accumulates every page loaded since the last refresh plus the merged local alarms;
     * background threads and deletes change it, so all access is synchronized on the list itself.
     */
    private List<AlarmItem> alarms = new ArrayList<>();
    /**
     * Created in onCreate, so it posts to the main thread; updateList uses it to change the
     * adapter from a load thread.
     */
    private Handler handler;

    /**
     * 列表项，用于分页请求
     */
    private long cursorId = 0;

    /**
     * 是否可以分页请求更多数据
     */
    private boolean hasMore = true;

    /**
     * Both caches are loaded before any load thread starts, so the address lookups in those
     * threads and the read flags in sortAndMarkNew see saved entries.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 清除警告推送通知
        PushMsgKit.cleanAlarmMsg(this);

        this.activity = this;
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);

        this.handler = new Handler();

        this.mapKit = TimaMapKit.getInstance(this);

        setContentView(R.layout.activity_alarm_list);

        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        this.listView = (ListView) findViewById(R.id.list_view);
        // Inflated without a parent and added as a non-selectable footer before setAdapter, as
        // older platform versions require, so tapping it never reaches onItemClick.
        this.footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_item, null, false);
        this.footerText = this.footerView.findViewById(R.id.footer_tv);
        this.listView.addFooterView(this.footerView, null, false);
        setFooterVisible(false);
        this.emptyView = findViewById(R.id.empty_view);
        this.adapter = new ItemAdapter(this);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        // Reaching the end of the list asks for the next page; loadData ignores the call while a
        // load is running or no pages are left.
        this.listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page) {
                loadData();
                return true;
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        this.refreshLayout.setColorSchemeResources(R.color.list_refresh);
        this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);

        // Only shows the spinner through a posted call; setting the refresh state from code does
        // not invoke the refresh listener.
        showRefresh();
    }

    /**
     * Saving here keeps geocoded addresses and read flags for the next visit; the downloader
     * listener is cleared so it no longer holds on to this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);
        AlarmDownloaderKit.setListener(null);
    }

    /**
     * Synchronized with loadData so checking and setting loadThread cannot interleave between the
     * two. A pull while a load runs or the delete dialog is open is dropped rather than queued,
     * and the spinner is simply hidden.
     */
    private synchronized void refreshData() {
        if (this.loadThread != null || itemLongPressed || loading) {
            hideRefresh();
            return;
        }
        adapter.clear();
        loadThread = new Thread() {
            @Override
            public void run() {
                // Emptied first because fetchAlarmList appends the new first page to this shared
                // list.
                synchronized (alarms) {
                    alarms.clear();
                }
                // Cursor 0 asks for the first page; fetchAlarmList also resets hasMore and
                // cursorId from its result.
                List<AlarmItem> list = fetchAlarmList(0);

                // load regeo data
                if (list != null) {
                    // Rows whose coordinates are not in the cache keep an empty address, which
                    // makes bindView request it from the map service.
                    LocationCacheLong cache = LocationCacheLong.getInstance();
                    for (AlarmItem item : list) {
                        if (item.alarm != null) {
                            item.address = cache.get(item.alarm.latitude, item.alarm.longitude);
                        }
                    }
                }

                updateList(list);
                // Cleared only after the result is posted, which is what lets the next refresh or
                // page load start.
                loadThread = null;
            }
        };
        loadThread.start();
    }

    private Thread loadThread;

    /**
     * Skips when another load runs, the last page had fewer than 10 items, or the delete dialog is
     * open.
     */
    private synchronized void loadData() {
        if (loadThread != null || !hasMore || itemLongPressed) {
            return;
        }
        loadThread = new Thread() {
            @Override
            public void run() {
                // Set on this thread; fetchAlarmList clears it again under the alarms lock after
                // merging.
                loading = true;
                List<AlarmItem> list = fetchAlarmList(cursorId);

                // load regeo data
                if (list != null) {
                    LocationCacheLong cache = LocationCacheLong.getInstance();
                    for (AlarmItem item : list) {
                        if (item.alarm != null) {
                            item.address = cache.get(item.alarm.latitude, item.alarm.longitude);
                        }
                    }
                }
                // Replaces the adapter contents with the whole accumulated list, not just the new
                // page.
                updateList(list);
                loadThread = null;
            }
        };
        loadThread.start();
    }

    /**
     * Posting through the view lets this run from any thread and after the layout is attached.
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

    /**
     * Runs on the load thread: the downloader flags are updated there, and only the adapter change
     * is posted to the main thread. A null or empty list shows the empty view, and the spinner is
     * hidden either way.
     */
    private void updateList(final List<AlarmItem> items) {
        // update the downloaded flag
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
     * Called from the load thread, so the text change is moved to the main thread.
     */
    private void setFooterText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerText.setText(text);
            }
        });
    }

    private void setFooterVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Runs on a load thread, since await blocks until the request finishes. Each record of a
     * successful response goes both into this page and into the shared alarms list, and the result
     * is the merged, sorted list, not just this page.
     */
    private List<AlarmItem> fetchAlarmList(long cursor) {
        LogUtils.d("AlarmListActivity", "loadAlarmList()");
        List<AlarmItem> alarmItems = new ArrayList<>();

        ApiRequest.GetExceptionsRecordList request = new ApiRequest.GetExceptionsRecordList();
        request.cursorId = String.valueOf(cursor);
        ApiNewConcurrent resp = Api.getInstance().getExceptionsRecordList(request, null);
        resp.await();

        if (resp.isSuccessful()) {
            ApiResponse.GetExceptionsRecordList list = (ApiResponse.GetExceptionsRecordList) resp.response;
            LogUtils.d(TAG, "loadAlarmList(), list:" + list);
            if (list != null) {
                if (list.returnSuccess && list.exceptionRecordList != null) {
                    for (ApiResponse.Alarm alarm : list.exceptionRecordList) {
                        AlarmItem item = AlarmItem.fromNetwork(alarm);
                        alarmItems.add(item);
                        synchronized (this.alarms) {
                            this.alarms.add(item);
                        }
                    }
                }
            }
        } else {
            // 处理错误
            ApiErrorKit.handleError((ApiResponse.BaseResponse) resp.response, null);
        }

        int size = alarmItems.size();
        // The cursor for the next page is the id of the last item in this page, so 10 items ending
        // with id 57 make the next request send "57". A short page, including an empty or failed
        // first one, resets the cursor to 0 and stops further paging; a failed load-more leaves
        // paging as it was.
        if (cursor == 0 || resp.isSuccessful()) {
            // a full page of 10 means there may be more to load
            this.hasMore = size == 10;
            // get(size - 1) is safe because hasMore is only true when this page holds exactly 10
            // items; merged local alarms are not counted.
            this.cursorId = this.hasMore ? alarmItems.get(size - 1).alarm.id : 0;
            setFooterText(this.hasMore ? "数据加载中..." : "没有更多了");
        }

        // This is the shared alarms list; a copy of it is returned. Local database alarms with a
        // matching tag only give their iStatus to the network item. Those without a match are
        // appended.
        List<AlarmItem> list = this.alarms;
        // Local alarms are read and merged on every page load as well as on refresh.
        List<AlarmItem> cached = loadLocalAlarms(ApiCache.getInstance().getDeviceSeriesNo());
        synchronized (this.alarms) {
            for (AlarmItem item : cached) {
                boolean found = false;
                for (AlarmItem alarm : list) {
                    // Matching is by tag; the network item stays in place and only takes the
                    // stored status.
                    if (alarm.tag.equals(item.tag)) {
                        alarm.iStatus = item.iStatus;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    list.add(item);
                }
            }
            // Cleared here, inside the lock, so loadData can start again once the thread sets
            // loadThread to null.
            loading = false;
            Utils.removeDuplicate(list);
            // The footer stays visible whenever the merged list has anything, including local-only
            // alarms.
            setFooterVisible(list.size() != 0);
            sortAndMarkNew(list);
            // Returns a copy taken under the lock, so the caller never iterates the shared list
            // while another thread changes it.
            return new ArrayList<>(list);
        }
    }


    private List<AlarmItem> loadLocalAlarms(String deviceSeries) {
        return DBKit.getInstance().loadAlarms(deviceSeries);
    }

    /**
     * Orders by AlarmItem's own comparison; an item counts as new when its tag has no entry in
     * ReadFlagCache.
     */
    private void sortAndMarkNew(List<AlarmItem> list) {
        Collections.sort(list);
        for (AlarmItem alarm : list) {
            alarm.newFlag = ReadFlagCache.getInstance().get(alarm.tag) == null;
        }
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Passes no extras; the detail screen gets the item that onItemClick stored in EasyBridge just
     * before.
     */
    private void openDetail() {
        Intent intent = new Intent(this, AlarmDetailActivity.class);
        startActivity(intent);
    }

    /**
     * The tag is stored in ReadFlagCache so later loads keep the row unmarked, and the item goes
     * into EasyBridge before the detail screen starts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmItem item = adapter.getItem(position);
        item.newFlag = false;
        ReadFlagCache.getInstance().put(item.tag, item.tag);
        adapter.notifyDataSetChanged();
        EasyBridge.setAlarmItem(item);
        openDetail();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Set before the dialog opens, this blocks refresh and paging until one of the buttons,
        // or backing out of the dialog, clears it. Returning true consumes the long press, so
        // onItemClick does not also fire.
        itemLongPressed = true;
        final AlarmItem item = adapter.getItem(position);
        if (item != null) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("确定要删除此条告警信息？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            itemLongPressed = false;
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            itemLongPressed = false;
                            dialog.dismiss();
                            deleteAlarm(item);
                        }
                    })
                    .show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            itemLongPressed = false;
                        }
                    });
        }
        return true;
    }

    /**
     * Deletes on the server by alarm id; the local copies are removed only in onSuccess, so a
     * failure or cancel leaves the list unchanged.
     */
    private void deleteAlarm(final AlarmItem item) {
        ApiRequest.RemoveExceptionRecord request = new ApiRequest.RemoveExceptionRecord();
        request.id = String.valueOf(item.alarm.id);
        Api.getInstance().removeExceptionRecord(request, new ApiNewListener<ApiResponse.RemoveExceptionRecord>() {

            @Override
            public void onSuccess(ApiResponse.RemoveExceptionRecord rem) {
                toast("删除成功！");
                hideLoading();
                removeAlarmLocal(item);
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

            // The loading dialog opens when the request starts and closes in each of the other
            // three callbacks.
            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * Moves the toast to the main thread, so the request callbacks may call it from any thread.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AlarmListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removal matches by AlarmItem equality. The database and the temp file change only when the
     * item is among the stored local alarms. The in-memory list and the adapter entry are changed
     * either way.
     */
    private void removeAlarmLocal(AlarmItem item) {
        String deviceSeries = ApiCache.getInstance().getDeviceSeriesNo();
        List<AlarmItem> localAlarmList = loadLocalAlarms(deviceSeries);
        synchronized (alarms) {
            // Locked because a load thread may be appending to the shared list at the same time.
            alarms.remove(item);
        }
        if (localAlarmList.remove(item)) {
            DBKit.getInstance().saveAlarms(localAlarmList, deviceSeries);
            Utils.deleteAlarmTmpFile(item);
        }
        // Changing the adapter directly shows the removal without another load; the empty view
        // appears once the last row is gone.
        adapter.remove(item);
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    /**
     * One dialog is created lazily and reused for every delete.
     */
    public void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new TimaLoadingDialog(this, null);
        }
        this.loadingDialog.show();
    }

    public void hideLoading() {
        // Nothing is dismissed once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    private void showEmptyView() {
        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        this.emptyView.setVisibility(View.GONE);
    }

    /**
     * Passes 0 as the layout resource because getView inflates the row layout itself; item ids are
     * simply positions.
     */
    public class ItemAdapter extends ArrayAdapter<AlarmItem> {

        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            super(context, 0);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // New rows cache their child views in a holder kept in the view's tag; recycled rows
            // reuse it and skip the lookups.
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.dateText = (TextView) view.findViewById(R.id.item_date);
                holder.infoText = (TextView) view.findViewById(R.id.item_info);
                holder.newIcon = (ImageView) view.findViewById(R.id.item_new);
                holder.addressText = (TextView) view.findViewById(R.id.item_address);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            bindView(getItem(position), holder);
            return view;
        }

        /**
         * Linear scan by tag that returns the first match, or null when no row has that tag.
         */
        public AlarmItem getItem(String tag) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                AlarmItem item = getItem(i);
                if (item.tag.equals(tag)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * The info line is the alarm type text, a full-width colon, the count and the media type
         * text, with the count drawable on the left. The timestamp string is parsed as a long and
         * formatted as the date.
         */
        private void bindView(AlarmItem item, ViewHolder holder) {
            String text = item.alarm.getAlarmTypeTxt(activity) + "：" + item.alarm.getCounts() + item.getMediaTypeTxt();
            holder.infoText.setText(text);

            holder.infoText.setCompoundDrawablesWithIntrinsicBounds(
                    item.alarm.getCountsDrawable(AlarmListActivity.this), null, null, null);

            long time = Utils.parseLong(item.alarm.timestamp);
            holder.dateText.setText(Utils.date(time));
            holder.newIcon.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);

            // Without an address the row shows the unknown-location text and requests a reverse
            // geocode from coordinates converted by MapUtils.
            if (TextUtils.isEmpty(item.address)) {
                holder.addressText.setText("未知位置");
                holder.addressText.setTag(item);
                Location gcjLoc = MapUtils.convertCoordinate(Utils.parseDouble(item.alarm.latitude), Utils.parseDouble(item.alarm.longitude));
                mapKit.getRegeoAddress(gcjLoc.getLatitude(), gcjLoc.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String addr) {
                        if (TextUtils.isEmpty(addr)) {
                            // An empty result still sets the placeholder, so this item is not
                            // geocoded again the next time its row is bound.
                            item.address = "未知位置";
                        } else {
                            item.address = addr;
                        }
                        // The raw result is cached by the original coordinates, and notifying the
                        // adapter rebinds the row so it shows the new address.
                        LocationCacheLong.getInstance().put(item.alarm.latitude, item.alarm.longitude, addr);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.addressText.setText(item.address);
            }
        }

        /**
         * Holds the row's child views so a recycled row needs no findViewById calls.
         */
        public class ViewHolder {
            public TextView addressText;
            public TextView dateText;
            public TextView infoText;
            public ImageView newIcon;
        }
    }
}
