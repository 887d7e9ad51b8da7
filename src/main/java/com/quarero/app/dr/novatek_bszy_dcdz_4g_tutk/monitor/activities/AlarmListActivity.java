/*
 * Shows a paged list of alarm records for the current device, with server pages merged into alarms
 * kept in local storage. Loading runs on a background thread kept in loadThread. A pull-to-refresh
 * starts again from cursor 0, and scrolling to the end continues from the saved cursorId. Each
 * load waits for a server page, adds it to the shared alarmItems list, and merges in local
 * records. It then removes duplicates, sorts, and marks unread items before updateList hands a
 * copy to the adapter on the UI thread. A long press confirms and deletes an alarm on the server,
 * then removes it from memory, local storage and the adapter; the address and read-flag caches are
 * loaded in onCreate and saved in onDestroy.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.Api;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiCache;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiErrorKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewConcurrent;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiNewListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiRequest;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.api.ApiResponse;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.dao.DBKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.EndlessScrollListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;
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
 * Listens for both clicks on its own list rows: a short click opens the detail screen, and a long
 * click offers deletion.
 */
public class AlarmListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "AlarmListActivity";
    private Activity activity;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;
    private View footerView;
    private TextView footerText;
    private ItemAdapter adapter;
    private Handler handler;
    /**
     * Non-null while a load thread runs. refreshAlarms and loadData both refuse to start another
     * load while it is set, and each thread clears it when done.
     */
    private Thread loadThread;
    /**
     * While true, refreshAlarms and loadData return at once, so the list cannot be replaced under
     * the confirmation dialog.
     */
    private boolean deleteDialogShowing = false;

    private TimaMapKit mapKit;
    /**
     * Set by the load-more thread and cleared inside loadAlarmList after the merge. refreshAlarms
     * refuses to run while it is true.
     */
    private boolean loading = false;
    /**
     * Alarms collected across all loaded pages plus local records. It is also the lock for access
     * from the load thread and the UI thread.
     */
    private List<AlarmItem> alarmItems = new ArrayList<>();
    /**
     * Id of the last server record in the previous full page. 0 asks for the first page.
     */
    private long cursorId = 0;
    /**
     * When false, loadData does nothing until a refresh or load resets paging.
     */
    private boolean hasMore = true;
    /**
     * Created on first use in showLoading and reused after that.
     */
    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushMsgKit.cleanAlarmMsg(this);

        activity = this;
        // Both caches must be loaded before rows are bound, since bindView and the load threads
        // read addresses and read flags from them.
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);
        handler = new Handler();
        mapKit = TimaMapKit.getInstance(this);

        setContentView(R.layout.activity_alarm_list);
        refreshLayout = findViewById(R.id.swipe);
        listView = findViewById(R.id.list_view);

        // Inflated with no parent. It is added below as a non-selectable footer, so taps on it do
        // not reach onItemClick.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_item, null, false);
        footerText = footerView.findViewById(R.id.footer_tv);

        listView.addFooterView(footerView, null, false);
        // Stays hidden until loadAlarmList finds at least one alarm.
        setFooterVisible(false);

        emptyView = findViewById(R.id.empty_view);
        adapter = new ItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The page number is ignored. loadData pages by cursorId instead, and it checks its own
        // guards.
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
        refreshLayout.setColorSchemeResources(R.color.list_refresh);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);
        // Only turns the spinner on. hideRefresh, which updateList posts after a load, turns it
        // off again.
        showRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Writes the caches back so the next onCreate can reload them.
        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);

        // Unsets AlarmDownloaderKit's listener as the activity goes away.
        AlarmDownloaderKit.setListener(null);
    }

    /**
     * Synchronized on the activity, like loadData, so checking and setting loadThread cannot
     * interleave between the two. When busy it still hides the spinner, so a swipe does not leave
     * it spinning.
     */
    private synchronized void refreshAlarms() {
        if (loadThread != null || deleteDialogShowing || loading) {
            hideRefresh();
            return;
        }

        // Empties the adapter at once on the UI thread; the background thread then clears the
        // accumulated list under its lock.
        adapter.clear();
        loadThread = new Thread() {
            @Override
            public void run() {
                synchronized (alarmItems) {
                    alarmItems.clear();
                }
                // Cursor 0 requests the first page, which resets paging inside loadAlarmList.
                List<AlarmItem> list = loadAlarmList(0);
                if (list != null) {
                    LocationCacheLong cache = LocationCacheLong.getInstance();
                    for (AlarmItem alarm : list) {
                        if (alarm.alarm != null) {
                            // Looks up the address cached for these exact coordinate strings. On a
                            // miss the address stays empty, and bindView asks for a reverse
                            // geocode.
                            alarm.address = cache.get(alarm.alarm.latitude, alarm.alarm.longitude);
                        }
                    }
                }
                updateList(list);
                // Cleared only after updateList has posted the results, so the next load can
                // start.
                loadThread = null;
            }
        };
        loadThread.start();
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
     * Also refuses when hasMore is false. It does not check loading, because a running load
     * already keeps loadThread set.
     */
    private synchronized void loadData() {
        if (loadThread != null || !hasMore || deleteDialogShowing) {
            return;
        }

        loadThread = new Thread() {
            @Override
            public void run() {
                loading = true;
                // Receives the whole merged list, not just the new page, so updateList replaces
                // the adapter content rather than appending to it.
                List<AlarmItem> list = loadAlarmList(cursorId);
                if (list != null) {
                    LocationCacheLong cache = LocationCacheLong.getInstance();
                    for (AlarmItem alarm : list) {
                        if (alarm.alarm != null) {
                            alarm.address = cache.get(alarm.alarm.latitude, alarm.alarm.longitude);
                        }
                    }
                }
                updateList(list);
                loadThread = null;
            }
        };
        loadThread.start();
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The footer, toast and footer text helpers post to the UI thread because loadAlarmList calls
     * them from the load thread.
     */
    private void setFooterVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            public void run() {
                footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void toast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AlarmListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setFooterText(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                footerText.setText(text);
            }
        });
    }

    private void openDetail() {
        Intent intent = new Intent(this, AlarmDetailActivity.class);
        startActivity(intent);
    }

    private void updateList(final List<AlarmItem> list) {
        // The downloader kit gets the list on the calling load thread. Adapter changes are posted
        // to the UI thread through the handler.
        AlarmDownloaderKit.updateAlarms(list);
        handler.post(new Runnable() {
            public void run() {
                adapter.clear();
                // A null or empty list shows the empty view in place of rows.
                if (list != null && list.size() > 0) {
                    hideEmptyView();
                    adapter.addAll(list);
                } else {
                    showEmptyView();
                }
                hideRefresh();
            }
        });
    }

    private void sortAndMarkNew(List<AlarmItem> list) {
        // Uses AlarmItem's own ordering. Then an alarm counts as new when the read-flag cache has
        // no entry for its tag.
        Collections.sort(list);
        for (AlarmItem alarm : list) {
            alarm.newFlag = ReadFlagCache.getInstance().get(alarm.tag) == null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmItem alarm = adapter.getItem(position);
        // Marks the row read in memory and in the cache. The tag is stored as both key and value,
        // and onDestroy persists it.
        alarm.newFlag = false;

        ReadFlagCache cache = ReadFlagCache.getInstance();
        String tag = alarm.tag;
        cache.put(tag, tag);

        adapter.notifyDataSetChanged();

        // The detail screen gets the chosen alarm through EasyBridge rather than through Intent
        // extras.
        EasyBridge.setAlarmItem(alarm);
        openDetail();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The flag is set before the dialog so loads cannot replace the list while the user
        // decides. The two buttons and backing out of the dialog clear it.
        deleteDialogShowing = true;
        final AlarmItem alarm = adapter.getItem(position);
        if (alarm != null) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("确定要删除此条告警信息？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteDialogShowing = false;
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteDialogShowing = false;
                            dialogInterface.dismiss();
                            deleteAlarmRemote(alarm);
                        }
                    })
                    .show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            deleteDialogShowing = false;
                        }
                    });
        }
        // Returning true consumes the long press, so onItemClick does not fire as well.
        return true;
    }

    private void deleteAlarmRemote(final AlarmItem alarm) {
        ApiRequest.RemoveExceptionRecord request = new ApiRequest.RemoveExceptionRecord();
        // The server identifies the record by the alarm's numeric id sent as a string.
        request.id = String.valueOf(alarm.alarm.id);

        Api.getInstance().removeExceptionRecord(request, new ApiNewListener<ApiResponse.RemoveExceptionRecord>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiResponse.RemoveExceptionRecord res) {
                toast("删除成功！");
                hideLoading();

                // Removes the alarm locally only after the server confirms.
                removeAlarmLocal(alarm);
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse res) {
                // Local removal also happens on failure. With that specific error code the toast
                // reports a local-only deletion; other errors go to ApiErrorKit.
                removeAlarmLocal(alarm);
                hideLoading();

                if (res != null && "CARNET_0001".equals(res.returnErrCode)) {
                    toast("本地记录删除成功!");
                } else {
                    ApiErrorKit.handleError(res, null);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled request only hides the spinner and leaves the alarm in place.
                hideLoading();
            }
        });
    }

    private void removeAlarmLocal(AlarmItem alarm) {
        ApiCache ac = ApiCache.getInstance();
        // Local alarms are stored per device serial number, so the same key must be used to load
        // and to save them.
        String serialNo = ac.getDeviceSeriesNo();

        List<AlarmItem> list = loadLocalAlarms(serialNo);
        // The local store is rewritten and the temp file deleted only if the item was in the
        // stored list. The in-memory and adapter entries are removed in either case.
        synchronized (this.alarmItems) {
            this.alarmItems.remove(alarm);
        }
        // List.remove depends on AlarmItem's equals to match the stored copy.
        if (list.remove(alarm)) {
            DBKit.getInstance().saveAlarms(list, serialNo);

            Utils.deleteAlarmTmpFile(alarm);
        }

        this.adapter.remove(alarm);
        // Removing the last row brings back the empty view.
        if (this.adapter.getCount() == 0) {
            showEmptyView();
        }
    }

    public class ItemAdapter extends ArrayAdapter<AlarmItem> {

        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // New rows get their child views looked up once and kept in a holder tag. Recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder = new ItemHolder();
                holder.dateText = convertView.findViewById(R.id.item_date);
                holder.infoText = convertView.findViewById(R.id.item_info);
                holder.newIcon = convertView.findViewById(R.id.item_new);
                holder.addressText = convertView.findViewById(R.id.item_address);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            AlarmItem item = getItem(position);
            bindView(item, holder);
            return convertView;
        }

        private void bindView(final AlarmItem item, ItemHolder holder) {
            // Row text is the alarm type text, a full-width colon, the count, and then the media
            // type text.
            String info = item.alarm.getAlarmTypeTxt(activity) + "：" + item.alarm.getCounts() + item.getMediaTypeTxt();
            holder.infoText.setText(info);

            Drawable drawable = item.alarm.getCountsDrawable(AlarmListActivity.this);
            holder.infoText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // The timestamp string is parsed to a long before Utils.date formats it.
            long originTime = Utils.parseLong(item.alarm.timestamp);
            holder.dateText.setText(Utils.date(originTime));

            holder.newIcon.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);

            // With no address, a placeholder is shown and a reverse geocode is requested, using
            // coordinates first converted by MapUtils.
            if (TextUtils.isEmpty(item.address)) {
                holder.addressText.setText("未知位置");
                holder.addressText.setTag(item);

                Location location = MapUtils.convertCoordinate(Utils.parseDouble(item.alarm.latitude), Utils.parseDouble(item.alarm.longitude));
                mapKit.getRegeoAddress(location.getLatitude(), location.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    public void onRegeoCodeGet(String address) {
                        if (TextUtils.isEmpty(address)) {
                            // An empty result stores the placeholder in the item. The address is
                            // then no longer empty, so rebinding does not ask again.
                            item.address = "未知位置";
                        } else {
                            item.address = address;
                        }

                        LocationCacheLong cache = LocationCacheLong.getInstance();
                        // The cache is keyed by the original unconverted coordinate strings, which
                        // are the same keys the load threads use. It stores the raw result, even
                        // an empty one.
                        cache.put(item.alarm.latitude, item.alarm.longitude, address);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.addressText.setText(item.address);
            }
        }

        /**
         * Searches linearly by tag and returns null when no row matches.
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

        public class ItemHolder {
            public TextView dateText;
            public TextView infoText;
            public TextView addressText;
            public ImageView newIcon;
        }
    }

    /**
     * 基于App服务端获取数据
     *
     * @param cursorId 根据根据数据里面cursorId查询下一页的数据
     */
    private List<AlarmItem> loadAlarmList(long cursorId) {
        // Runs on the load thread and blocks until the server answers.
        LogUtils.d(TAG, "loadAlarmList()");

        final List<AlarmItem> list = new ArrayList<>();

        ApiRequest.GetExceptionsRecordList request = new ApiRequest.GetExceptionsRecordList();
        request.cursorId = String.valueOf(cursorId);

        // No listener is passed; the result is read from the concurrent object after await
        // returns.
        ApiNewConcurrent concurrent = Api.getInstance().getExceptionsRecordList(request, null);
        concurrent.await();

        if (concurrent.isSuccessful()) {
            ApiResponse.GetExceptionsRecordList response = (ApiResponse.GetExceptionsRecordList) concurrent.response;
            LogUtils.d(TAG, "loadAlarmList(), list:" + response);
            if (response != null && response.returnSuccess) {
                List<ApiResponse.Alarm> datas = response.exceptionRecordList;
                if (datas != null) {
                    for (ApiResponse.Alarm data : datas) {
                        AlarmItem alarm = AlarmItem.fromNetwork(data);
                        list.add(alarm);
                        // Each server alarm is also appended to the shared list under its lock, so
                        // pages add up across load-more calls.
                        synchronized (this.alarmItems) {
                            this.alarmItems.add(alarm);
                        }
                    }
                }
            }
        } else {
            // On failure the error goes to ApiErrorKit, and the page list stays empty.
            ApiErrorKit.handleError((ApiResponse.BaseResponse) concurrent.response, null);
        }

        int size = list.size();
        // A page of exactly 10 records means more may follow, so the id of the last server record
        // becomes the cursor for the next page. Any other count ends paging and resets the cursor
        // to 0. This includes an empty result after a failed first page; a failed load-more leaves
        // paging as it was.
        if (cursorId == 0 || concurrent.isSuccessful()) {
            if (size == 10) {
                this.hasMore = true;
                // For example, ten records whose last id is 57 set cursorId to 57. The footer then
                // says more data is loading.
                this.cursorId = list.get(size - 1).alarm.id;
            } else {
                this.hasMore = false;
                this.cursorId = 0;
            }
            setFooterText(this.hasMore ? "数据加载中..." : "没有更多了");
        }

        // 读取本地记录，与服务端数据合并
        List<AlarmItem> cache = this.alarmItems;

        // Each local alarm is matched by tag. A match only takes the local iStatus, while an
        // unmatched local alarm is appended. For example, local tags A and B against server tag A
        // update A's status and add B.
        List<AlarmItem> aliveList = loadLocalAlarms(ApiCache.getInstance().getDeviceSeriesNo());
        synchronized (this.alarmItems) {
            for (AlarmItem it : aliveList) {
                boolean found = false;
                for (AlarmItem o : cache) {
                    if (o.tag.equals(it.tag)) {
                        o.iStatus = it.iStatus;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    cache.add(it);
                }
            }

            // Cleared inside the lock and before returning, so refreshAlarms may run again once
            // loadThread is also cleared.
            this.loading = false;

            // 去重复
            Utils.removeDuplicate(cache);

            //show the footerView
            setFooterVisible(cache.size() != 0);

            sortAndMarkNew(cache);
            // Returns a copy, so the adapter and downloader hold a snapshot that later appends to
            // alarmItems do not change.
            return new ArrayList<>(cache);
        }
    }

    /**
     * Reads the alarms that DBKit has stored for this device id.
     */
    private List<AlarmItem> loadLocalAlarms(String deviceId) {
        return DBKit.getInstance().loadAlarms(deviceId);
    }

    public void clickBack(View v) {
        // Behaves the same as the back key.
        onBackPressed();
    }

    public void showLoading() {
        // Created once and shown again on later deletes.
        if (this.loadingDialog == null) {
            this.loadingDialog = new TimaLoadingDialog(this, null);
        }

        this.loadingDialog.show();
    }

    public void hideLoading() {
        // Skips dismissing while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Dismisses only a dialog that exists and is showing, so a cancel before any show does
        // nothing.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }
}
