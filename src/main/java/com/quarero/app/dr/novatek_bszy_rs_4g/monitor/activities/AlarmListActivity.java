/*
 * Shows alarm records for the current device, fetched page by page from the remote API and merged
 * with alarms stored locally through DBKit, in a list with pull-to-refresh and load-on-scroll.
 * Both reload and loadData start one worker thread at a time; it runs fetchAlarmList, which blocks
 * on the request, appends the page to the shared alarmItems list, merges in the local alarms and
 * returns a copy that showAlarms posts to the adapter on the UI thread. Tapping a row records it
 * as read in ReadFlagCache and hands it to the detail screen. Long-pressing a row asks for
 * confirmation, then deletes it remotely, from memory, from the local store and from the adapter.
 * Row addresses come from LocationCacheLong or from reverse geocoding; both caches are loaded in
 * onCreate and saved in onDestroy.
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
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.EndlessScrollListener;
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

/**
 * 告警信息
 */
public class AlarmListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "AlarmListActivity";

    /**
     * Accumulates every page fetched since the last reload; a copy of it is handed to the
     * adapter. reload clears it, fetchAlarmList appends to it, and removeAlarm removes from it.
     */
    private List<AlarmItem> alarmItems = new ArrayList<>();
    /**
     * Used by bindView to reverse-geocode rows that have no address yet.
     */
    private TimaMapKit mapKit;
    private TimaLoadingDialog loadingDialog;

    /**
     * 删除命令不等于退出命令，所以需要区分是否使用了长按
     * 删除命令的执行是在弹出对话框之后异步的
     * 如果没有删除，就应该在cancel之后，将该标志置回{@code false}
     */
    private boolean itemLongPressed = false;
    /**
     * Set by loadData's worker thread and cleared in fetchAlarmList after the merge; reload skips
     * while it is true.
     */
    private boolean loadingMore = false;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    /** 使用addFooterView一定要在setAdapter之前 */
    private View footerView;
    private TextView footerText;
    private View emptyView;

    private ItemAdapter adapter;
    private Handler handler;

    /**
     * Cursor sent with the next load-more request: the id of the last item of the last full page,
     * or 0 once paging has ended.
     */
    private long cursorId = 0;
    /** 是否还有更多数据 */
    private boolean hasMore = true;

    /**
     * Context passed to getAlarmTypeTxt when rows are bound.
     */
    private Activity activity;

    /**
     * Non-null while a fetch thread runs; reload and loadData skip while it is set, and the thread
     * clears it as its last step.
     */
    private Thread loadThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushMsgKit.cleanAlarmMsg(this);

        activity = this;
        // Both caches must be loaded before rows bind: bindView and reload read addresses from
        // LocationCacheLong, and markNewFlags and onItemClick use ReadFlagCache.
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);

        handler = new Handler();
        mapKit = TimaMapKit.getInstance(this);
        setContentView(R.layout.activity_alarm_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        listView = (ListView) findViewById(R.id.list_view);

        /* loading view */
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_item, null, false);
        footerText = (TextView) footerView.findViewById(R.id.footer_tv);
        // Passing false makes the footer non-selectable, so taps on it do not reach onItemClick.
        listView.addFooterView(footerView, null, false);
        // Stays hidden until fetchAlarmList finds a non-empty merged list.
        setFooterVisible(false);

        /* empty view */
        emptyView = findViewById(R.id.empty_view);

        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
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
                reload();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);

        // Only the spinner is turned on here; showAlarms or a skipped reload turns it off again.
        showRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);

        AlarmDownloaderKit.setListener(null);
    }

    /**
     * Synchronized on the activity so the check and the assignment of loadThread are not
     * interleaved with loadData. When skipped, the spinner that the swipe gesture started is
     * hidden. Otherwise the adapter is emptied at once and the worker restarts paging from cursor
     * 0.
     */
    private synchronized void reload() {
        if (loadThread != null || itemLongPressed || loadingMore) {
            hideRefresh();
            return;
        }

        adapter.clear();
        loadThread = new Thread() {
            @Override
            public void run() {
                // Locked because fetchAlarmList and removeAlarm also change this list; clearing it
                // makes the result hold only the first page plus local alarms.
                synchronized (alarmItems) {
                    alarmItems.clear();
                }
                List<AlarmItem> items = fetchAlarmList(0L);
                if (items != null) {
                    // Fills addresses from cached coordinates so bindView only reverse-geocodes
                    // positions it has not seen before.
                    LocationCacheLong cache = LocationCacheLong.getInstance();
                    for (AlarmItem item : items) {
                        ApiResponse.Alarm alarm = item.alarm;
                        if (alarm != null) {
                            item.address = cache.get(alarm.latitude, alarm.longitude);
                        }
                    }
                }

                showAlarms(items);

                loadThread = null;
            }
        };
        loadThread.start();
    }

    /**
     * Unlike reload, this keeps alarmItems, so the new page is added to the earlier ones and
     * showAlarms replaces the adapter contents with the whole accumulated list.
     */
    private synchronized void loadData() {
        if (loadThread != null || !hasMore || itemLongPressed) {
            return;
        }

        loadThread = new Thread() {
            @Override
            public void run() {
                loadingMore = true;

                // cursorId is the last id of the previous full page; a request with 0 would return
                // the first page again.
                List<AlarmItem> items = fetchAlarmList(cursorId);
                if (items != null) {
                    LocationCacheLong cache = LocationCacheLong.getInstance();
                    for (AlarmItem item : items) {
                        ApiResponse.Alarm alarm = item.alarm;
                        if (alarm != null) {
                            item.address = cache.get(alarm.latitude, alarm.longitude);
                        }
                    }
                }

                showAlarms(items);

                loadThread = null;
            }
        };
        loadThread.start();
    }

    /**
     * Posted to the UI thread because fetchAlarmList calls this from the worker thread.
     */
    private void setFooterVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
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
     * Sorts in place using AlarmItem's ordering; because it is called with alarmItems itself, the
     * shared list is reordered too. A row is new when ReadFlagCache holds no value for its tag.
     */
    private void markNewFlags(final List<AlarmItem> items) {
        Collections.sort(items); // 设置标志之前先排一下序
        for (AlarmItem item : items) {
            item.newFlag = ReadFlagCache.getInstance().get(item.tag) == null;
        }
    }

    /**
     * Posting to the layout lets both this and showRefresh be called from any thread.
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
     * Must run on the UI thread; the shown callers are the handler post in showAlarms and
     * removeAlarm, which is reached from the delete success callback.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Sends the record's id as a string. onStart opens the loading dialog and every outcome closes
     * it; only onSuccess removes the row locally, while a failure is passed on to ApiErrorKit.
     */
    private void deleteAlarm(final AlarmItem item) {
        ApiRequest.RemoveExceptionRecord request = new ApiRequest.RemoveExceptionRecord();
        request.id = String.valueOf(item.alarm.id);
        Api.getInstance().removeExceptionRecord(request, new ApiNewListener<ApiResponse.RemoveExceptionRecord>() {
            @Override
            public void onSuccess(ApiResponse.RemoveExceptionRecord result) {
                toast("删除成功！");
                hideLoading();

                removeAlarm(item);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse response) {
                toast("删除失败！");
                hideLoading();

                ApiErrorKit.handleError(response, null);
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * Removes the item from the shared list, from the locally stored list and from the adapter.
     * The store is rewritten and the temporary file deleted only when List.remove reports that an
     * equal item was stored locally.
     */
    private void removeAlarm(AlarmItem item) {
        String deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();

        List<AlarmItem> items = loadLocalAlarms(deviceSeriesNo);
        synchronized (alarmItems) {
            alarmItems.remove(item);
        }
        if (items.remove(item)) {
            DBKit.getInstance().saveAlarms(items, deviceSeriesNo);
            Utils.deleteAlarmTmpFile(item);
        }

        adapter.remove(item);

        // getCount counts only adapter items, not the footer, so the empty view appears once the
        // last alarm is gone.
        if (adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    /**
     * Runs on a worker thread and blocks on await(). It returns a copy of alarmItems, holding all
     * pages so far merged with the local alarms, not just this page.
     */
    private List<AlarmItem> fetchAlarmList(long offset) {
        LogUtils.d(TAG, "loadAlarmList()");
        List<AlarmItem> items = new ArrayList<>();

        // load online alarm list
        ApiRequest.GetExceptionsRecordList request = new ApiRequest.GetExceptionsRecordList();
        request.cursorId = String.valueOf(offset);

        ApiNewConcurrent concurrent = Api.getInstance().getExceptionsRecordList(request, null);
        concurrent.await();
        if (concurrent.isSuccessful()) {
            ApiResponse.GetExceptionsRecordList list = (ApiResponse.GetExceptionsRecordList) concurrent.response;
            LogUtils.d(TAG, "loadAlarmList(), list:" + list);
            if (list != null && list.returnSuccess) {
                List<ApiResponse.Alarm> alarms = list.exceptionRecordList;
                if (alarms != null) {
                    for (ApiResponse.Alarm alarm : alarms) {
                        AlarmItem item = AlarmItem.fromNetwork(alarm);
                        items.add(item);
                        // Also appended to the shared list, a copy of which gets returned.
                        synchronized (alarmItems) {
                            alarmItems.add(item);
                        }
                    }
                }
            }
        } else {
            // On failure the response is cast and handed to ApiErrorKit; items stays empty, so
            // only local alarms can appear.
            ApiErrorKit.handleError((ApiResponse.BaseResponse) concurrent.response, null);
        }

        int size = items.size();
        // A page of exactly 10 means more may follow; fewer ends paging unless a load-more request
        // failed. For example, 10 items
        // with last id 812 set cursorId to 812. 7 items set hasMore to false and cursorId to 0.
        // With 0 items, get() is never reached.
        if (offset == 0L || concurrent.isSuccessful()) {
            hasMore = size == 10;

            // reset cursor to '0' if there no more items
            cursorId = hasMore ? items.get(size - 1).alarm.id : 0L;

            // update footer text
            setFooterText(hasMore ? "数据加载中..." : "没有更多了");
        }

        // An alias, not a copy: local alarms appended below go into alarmItems itself and stay
        // there for later pages.
        List<AlarmItem> answer = alarmItems;

        // load cached alarm list
        String deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        List<AlarmItem> cached = loadLocalAlarms(deviceSeriesNo);
        synchronized (alarmItems) {
            for (AlarmItem src : cached) {
                boolean found = false;
                for (AlarmItem dst : answer) {
                    // Matching by tag: a local alarm already present keeps the network item but
                    // gives it its own iStatus; an unmatched one is appended. On later pages,
                    // local alarms added earlier match themselves and are not added twice.
                    if (dst.tag.equals(src.tag)) {
                        dst.iStatus = src.iStatus;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    answer.add(src);
                }
            }

            // Cleared here, before the result is posted, so a reload is possible again as soon as
            // the merge is done.
            loadingMore = false;

            Utils.removeDuplicate(answer);

            setFooterVisible(answer.size() != 0);
            markNewFlags(answer);

            // The copy gives the adapter a list that later changes to alarmItems on the worker
            // thread do not touch.
            return new ArrayList<>(answer);
        }
    }

    private void showAlarms(final List<AlarmItem> items) {
        // Called on the worker thread with the full merged list, before the UI update is posted.
        AlarmDownloaderKit.updateAlarms(items); // 更新
        // handler was created on the UI thread in onCreate, so this runs there. The adapter is
        // always replaced in full; a null or empty list shows the empty view instead.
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

    private void openDetail() {
        // No extras are attached; onItemClick must call EasyBridge.setAlarmItem before this.
        Intent intent = new Intent(this, AlarmDetailActivity.class);
        startActivity(intent);
    }

    private List<AlarmItem> loadLocalAlarms(String vehicleNo) {
        // Callers pass the device series number from ApiCache as the key.
        return DBKit.getInstance().loadAlarms(vehicleNo);
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Storing the tag under itself marks the row as read: markNewFlags only checks for a
        // non-null value.
        AlarmItem item = adapter.getItem(position);
        item.newFlag = false;

        ReadFlagCache cache = ReadFlagCache.getInstance();
        cache.put(item.tag, item.tag);

        adapter.notifyDataSetChanged();

        // 第一步，传递数据
        EasyBridge.setAlarmItem(item);

        // 第二步，打开Detail页面
        openDetail();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
        // Stays true while the dialog is open, so reload and loadData skip. Both buttons and
        // backing out of the dialog set it back.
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
     * Posted to the UI thread so it can be called from any thread.
     */
    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AlarmListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading() {
        // Created once on first use and reused for later deletes.
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Skipped while the activity is finishing; otherwise it dismisses only a dialog that is
        // currently showing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * array adapter.
     */
    public class ItemAdapter extends ArrayAdapter<AlarmItem> {
        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            // Resource id 0 is passed because getView inflates list_item itself.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.item_date);
                viewHolder.infoText = (TextView) convertView.findViewById(R.id.item_info);
                viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.item_new);
                viewHolder.addressText = (TextView) convertView.findViewById(R.id.item_address);
                convertView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) convertView.getTag();

            AlarmItem item = getItem(position);
            bindView(item, viewHolder);

            return convertView;
        }

        /**
         * Linear search by tag over the adapter items; returns null when no item has that tag.
         */
        public AlarmItem getItem(String tag) {
            AlarmItem answer = null;

            final int count = getCount();
            for (int i = 0; i < count; i++) {
                AlarmItem item = getItem(i);
                if (item.tag.equals(tag)) {
                    answer = item;
                    break;
                }
            }

            return answer;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which is the id onItemLongClick receives.
            return position;
        }

        private void bindView(final AlarmItem item, ViewHolder viewHolder) {
            /* 1, info */
            String info = item.alarm.getAlarmTypeTxt(activity) + "：" + item.alarm.getCounts() + item.getMediaTypeTxt();
            viewHolder.infoText.setText(info);
            viewHolder.infoText.setCompoundDrawablesWithIntrinsicBounds(item.alarm.getCountsDrawable(AlarmListActivity.this), null, null, null);

            /* 2, date */
            long timeMillis = Utils.parseLong(item.alarm.timestamp);
            viewHolder.dateText.setText(Utils.date(timeMillis));

            /* 3, icon new */
            viewHolder.newIcon.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);

            /* 4, address */
            if (TextUtils.isEmpty(item.address)) {
                viewHolder.addressText.setText("未知位置");
                viewHolder.addressText.setTag(item);
                // Coordinates are converted before the lookup, while the cache stays keyed by the
                // alarm's unconverted latitude and longitude strings.
                Location location = MapUtils.convertCoordinate(Utils.parseDouble(item.alarm.latitude), Utils.parseDouble(item.alarm.longitude));
                mapKit.getRegeoAddress(location.getLatitude(), location.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String address) {
                        if (TextUtils.isEmpty(address)) {
                            item.address = "未知位置";
                        } else {
                            item.address = address;
                        }

                        LocationCacheLong cache = LocationCacheLong.getInstance();
                        // The cache receives the raw result, so an empty lookup is stored empty
                        // even though the item shows the placeholder.
                        cache.put(item.alarm.latitude, item.alarm.longitude, address);

                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                viewHolder.addressText.setText(item.address);
            }
        }

        /**
         * Holds the row's views; it is attached to the row with setTag and read back in getView.
         */
        public class ViewHolder {
            public TextView dateText;
            public TextView infoText;
            public ImageView newIcon;
            public TextView addressText;
        }
    }
}
