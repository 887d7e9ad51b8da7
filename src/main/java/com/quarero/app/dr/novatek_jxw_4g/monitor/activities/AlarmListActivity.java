/*
 * Shows a device's alarm records in a pull-to-refresh list that loads further pages as the user
 * scrolls. Refresh and load-more each start a background thread that calls fetchAlarms. That
 * method blocks on the server request, merges the results with alarms stored in the local
 * database, flags unread items and returns a copy, which updateList posts to the adapter on the
 * main thread. mLoadThread, mPendingDelete and mLoading gate these loads: a load is skipped while
 * another is running or while a delete dialog is open. Tapping a row marks it read and opens the
 * detail screen, and a long press deletes the record on the server and then locally.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.EndlessScrollListener;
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

public class AlarmListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{

    private static final String TAG = "AlarmListActivity";

    /**
     * Always this activity; bindView passes it to getAlarmTypeTxt for the type label.
     */
    private Activity mHostActivity;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private View mFooterView;
    private TextView mFooterTv;
    private View mEmptyView;
    private Handler mHandler;
    private ItemAdapter mAdapter;
    private TimaLoadingDialog mLoadingDialog;
    /**
     * True only while the delete confirmation dialog is up; startRefresh and loadData return early
     * while it is set.
     */
    private boolean mPendingDelete = false;
    /**
     * Set by a load-more thread when it starts and cleared in fetchAlarms's final locked block;
     * startRefresh refuses to run while it is true.
     */
    private boolean mLoading = false;

    /**
     * Items from every page fetched since the last refresh, plus merged database rows. Load
     * threads and the main thread both change it, so each access locks on the list itself.
     */
    private List<AlarmItem> mCurAlarmList = new ArrayList<>();

    /**
     * Non-null while a background load runs. The thread sets it back to null after updateList has
     * posted its UI work.
     */
    private Thread mLoadThread;
    private TimaMapKit mTimaMapKit;
    /**
     * Updated by fetchAlarms after each first-page or successful fetch; loadData stops paging once
     * it is false.
     */
    private boolean mHasMore = true;
    private long mLastAlarmId = 0;  // 上一次请求列表数据时，最后一条数据的 id;

    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Creates the dialog on first use and reuses it for later calls.
     */
    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new TimaLoadingDialog(this, null);
        }
        mLoadingDialog.show();
    }

    public void hideLoading() {
        // Once the activity is finishing, returns without touching the dialog.
        if (isFinishing()) {
            return;
        }
        Dialog dialog = mLoadingDialog;
        if (dialog != null && dialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 清空告警消息计数 */
        PushMsgKit.cleanAlarmMsg(this);

        mHostActivity = this;
        // Both caches are loaded before any load thread reads cached addresses or read flags from
        // them.
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);

        mHandler = new Handler();
        mTimaMapKit = TimaMapKit.getInstance(this);


        setContentView(R.layout.activity_alarm_list);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mListView = (ListView) findViewById(R.id.list_view);

        // add footer
        mFooterView = LayoutInflater.from(this).inflate(R.layout.list_footer_item, null, false);
        // The footer is added as not selectable, so taps on it are not passed to onItemClick. It
        // stays hidden until fetchAlarms finds at least one item.
        mFooterTv = (TextView) mFooterView.findViewById(R.id.footer_tv);
        mListView.addFooterView(mFooterView, null, false);
        setFooterVisible(false);

        mEmptyView = findViewById(R.id.empty_view);

        mAdapter = new ItemAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Every onLoadMore call goes through loadData, which ignores it while a load runs, when no
        // pages remain, or while a delete is pending.
        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int curPage) {
                loadData();
                return true;
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.list_refresh);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);

        // Setting refreshing from code does not call the OnRefreshListener, so this line only
        // shows the spinner and does not start startRefresh.
        showRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists the address cache and read flags gathered while the screen was open.
        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);
        AlarmDownloaderKit.setListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views and its footer cannot be clicked, so the position indexes
        // the adapter directly.
        AlarmItem item = mAdapter.getItem(position);
        item.newFlag = false;
        // markUnreadItems only checks whether a tag has an entry, so the value stored here is
        // never read there.
        ReadFlagCache.getInstance().put(item.tag, item.tag);
        // Redraws the rows so the new-badge on this item disappears at once.
        mAdapter.notifyDataSetChanged();

        // 打开详情页面
        EasyBridge.setAlarmItem(item);
        openDetailActivity();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Set before the dialog opens, so refresh and load-more stay blocked until either button,
        // or backing out of the dialog, clears it.
        mPendingDelete = true;
        AlarmItem item = mAdapter.getItem(position);
        if (item != null) {
            new TimaMsgDialog.Builder(this).setMsg("确定要删除此条告警信息？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPendingDelete = false;
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPendingDelete = false;
                            dialog.dismiss();
                            removeOnServer(item);
                        }
                    }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mPendingDelete = false;
                        }
                    });
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    private void openDetailActivity() {
        Intent intent = new Intent(this, AlarmDetailActivity.class);
        startActivity(intent);
    }

    // 异步请求：设置listview列表数据
    private void updateList(final List<AlarmItem> dataList) {
        // Called on a load thread. AlarmDownloaderKit receives the list on that thread, while the
        // adapter work goes through mHandler, which was created on the main thread in onCreate.
        AlarmDownloaderKit.updateAlarms(dataList);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The adapter is emptied and refilled because fetchAlarms returns every page
                // loaded since the refresh, not just the newest page. A null or empty list shows
                // the empty view instead.
                mAdapter.clear();
                if (dataList != null && dataList.size() > 0) {
                    hideEmptyView();
                    mAdapter.addAll(dataList);
                } else {
                    showEmptyView();
                }
                hideRefresh();
            }
        });
    }

    private synchronized void startRefresh() {
        // Does not start a second load, and does not load during a delete; the spinner the swipe
        // started is still stopped.
        if (mLoadThread != null || mPendingDelete || mLoading) {
            hideRefresh();
            return;
        }
        mAdapter.clear();
        mLoadThread = new Thread() {
            @Override
            public void run() {
                synchronized (mCurAlarmList) {
                    // Dropping earlier pages first means the cursor-0 fetch rebuilds the list from
                    // scratch, and fetchAlarms(0) also resets mHasMore and mLastAlarmId.
                    mCurAlarmList.clear();
                }
                List<AlarmItem> curAlarmList = fetchAlarms(0);

                // 更新地址
                if (curAlarmList != null) {
                    // Fills in addresses already cached for the raw coordinate strings. Rows still
                    // without one are geocoded later in bindView.
                    LocationCacheLong locateCache = LocationCacheLong.getInstance();
                    for (AlarmItem item : curAlarmList) {
                        if (item.alarm != null) {
                            String address = locateCache.get(item.alarm.latitude, item.alarm.longitude);
                            item.address = address;
                        }
                    }
                }
                updateList(curAlarmList);
                // Cleared only after the UI update has been posted, so the next refresh or page
                // load can begin; that posted update may not have run yet.
                mLoadThread = null;
            }
        };
        mLoadThread.start();
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }


    private synchronized void loadData() {
        // Uses mLastAlarmId, which the previous fetch left as its cursor, to request the next
        // page.
        if (mLoadThread != null) {
            return;
        }
        if (!mHasMore || mPendingDelete) {
            return;
        }

        mLoadThread = new Thread() {
            @Override
            public void run() {
                mLoading = true;
                List<AlarmItem> alarmList = fetchAlarms(mLastAlarmId);
                // 更新地址
                if (alarmList != null) {
                    LocationCacheLong locateCache = LocationCacheLong.getInstance();
                    for (AlarmItem item : alarmList) {
                        if (item.alarm != null) {
                            String address = locateCache.get(item.alarm.latitude, item.alarm.longitude);
                            item.address = address;
                        }
                    }
                }
                updateList(alarmList);
                mLoadThread = null;
            }
        };
        mLoadThread.start();
    }

    private void removeOnServer(final AlarmItem item) {
        ApiRequest.RemoveExceptionRecord req = new ApiRequest.RemoveExceptionRecord();
        // The server identifies the record by its numeric alarm id, sent as a string.
        req.id = String.valueOf(item.alarm.id);
        Api.getInstance().removeExceptionRecord(req, new ApiNewListener<ApiResponse.RemoveExceptionRecord>() {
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

            @Override
            public void onSuccess(ApiResponse.RemoveExceptionRecord result) {
                toast("删除成功！");
                hideLoading();
                // Local removal happens only after the server confirms the delete; on failure the
                // list is left unchanged.
                removeLocally(item);
            }
        });
    }

    // 删除本地对象
    private void removeLocally(AlarmItem alarmItem) {
        // 先删除 db
        ApiCache cache = ApiCache.getInstance();
        // Local alarms are stored per device series number, so the stored list is reloaded for the
        // current device.
        String seriesNo = cache.getDeviceSeriesNo();
        List<AlarmItem> itemList = loadAlarmsFromDb(seriesNo);
        // The DB list is rewritten and the temp file deleted only when the item is found in it by
        // equals(). The in-memory and adapter entries are removed in either case.
        synchronized (mCurAlarmList) {
            mCurAlarmList.remove(alarmItem);
        }
        if (itemList.remove(alarmItem)) {
            DBKit dbKit = DBKit.getInstance();
            dbKit.saveAlarms(itemList, seriesNo);

            // delete file
            Utils.deleteAlarmTmpFile(alarmItem);
        }
        // 刷新列表
        mAdapter.remove(alarmItem);

        // Shows the empty view when this delete took out the last row.
        if (mAdapter.getCount() == 0) {
            showEmptyView();
        }
    }

    /**
     * Built with resource id 0 because getView inflates list_item itself instead of using
     * ArrayAdapter's default row.
     */
    public class ItemAdapter extends ArrayAdapter<AlarmItem>
    {
        private LayoutInflater inflater;

        public class ViewHolder
        {
            public TextView dateText;
            public TextView infoText;
            public ImageView newImage;
            public TextView addressText;
        }

        public ItemAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            // Using the position as the id means the id passed to the click callbacks equals the
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so the child views are found only
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.item_date);
                holder.infoText = (TextView) convertView.findViewById(R.id.item_info);
                holder.newImage = (ImageView) convertView.findViewById(R.id.item_new);
                holder.addressText = (TextView) convertView.findViewById(R.id.item_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AlarmItem item = getItem(position);
            bindView(item, holder);
            return convertView;
        }

        private void bindView(AlarmItem item, ViewHolder holder) {
            // The info line is the type label, a full-width colon, the count and the media type
            // text, with the count's drawable placed at its start.
            String info = item.alarm.getAlarmTypeTxt(AlarmListActivity.this.mHostActivity) +
                    "：" + item.alarm.getCounts() + item.getMediaTypeTxt();
            holder.infoText.setText(info);
            holder.infoText.setCompoundDrawablesWithIntrinsicBounds(item.alarm.getCountsDrawable
                    (AlarmListActivity.this), null, null, null);

            // The timestamp string is parsed to a long and formatted by Utils.date.
            long time = Utils.parseLong(item.alarm.timestamp);
            String date = Utils.date(time);
            holder.dateText.setText(date);

            holder.newImage.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);

            // An empty address shows a placeholder and starts a reverse-geocode request for that
            // row.
            if (TextUtils.isEmpty(item.address)) {
                holder.addressText.setText("未知位置");
                holder.addressText.setTag(item);

                double latitude = Utils.parseDouble(item.alarm.latitude);
                double longitude = Utils.parseDouble(item.alarm.longitude);
                // Coordinates are converted by MapUtils before geocoding. The cache below is still
                // keyed by the raw strings, matching the lookups in startRefresh and loadData.
                Location log = MapUtils.convertCoordinate(latitude, longitude);

                mTimaMapKit.getRegeoAddress(log.getLatitude(),
                        log.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String address) {
                        // An empty answer still stores the placeholder on the item, so later binds
                        // display it without sending another request.
                        if (TextUtils.isEmpty(address)) {
                            item.address = "未知位置";
                        } else {
                            item.address = address;
                        }
                        LocationCacheLong cache = LocationCacheLong.getInstance();
                        cache.put(item.alarm.latitude, item.alarm.longitude, address);
                        // Redraws all rows so the row that asked shows its new address.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.addressText.setText(item.address);
            }
        }

        /**
         * Linear search by tag over the current adapter contents; returns null when no item has
         * that tag.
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
    }

    private void setFooterText(final String text) {
        // Called from load threads through fetchAlarms, so the change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                mFooterTv.setText(text);
            }
        });
    }

    private void setFooterVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            public void run() {
                mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void hideRefresh() {
        // Posted through the view so the load thread can call it directly.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void showRefresh() {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
    }


    /**
     * Blocks on await(), so it must run off the main thread. alarmId is the paging cursor: 0 asks
     * for the first page, otherwise the id of the last alarm from the previous full page. Every
     * fetched item is also appended to mCurAlarmList, so the returned copy of it covers all pages
     * loaded since the last refresh, merged with the local DB rows.
     */
    private List<AlarmItem> fetchAlarms(long alarmId) {
        LogUtils.d(TAG, "loadAlarmList()");

        final List<AlarmItem> result = new ArrayList<AlarmItem>();

        ApiRequest.GetExceptionsRecordList request = new ApiRequest.GetExceptionsRecordList();
        // The cursor is sent as a decimal string, "0" for the first page.
        request.cursorId = String.valueOf(alarmId);

        ApiNewConcurrent<ApiResponse.GetExceptionsRecordList> apiNewConcurrent = Api.getInstance()
                .getExceptionsRecordList(
                        request, null);

        // Waits until the request completes, which is why callers run this on their own threads.
        apiNewConcurrent.await();

        if (apiNewConcurrent.isSuccessful()) {
            ApiResponse.GetExceptionsRecordList list = apiNewConcurrent.response;
            LogUtils.d(TAG, "loadAlarmList(), list:" + list);
            if (list != null && list.returnSuccess == true) {
                if (list.exceptionRecordList != null) {
                    for (final ApiResponse.Alarm alarm : list.exceptionRecordList) {
                        final AlarmItem item = AlarmItem.fromNetwork(alarm);
                        result.add(item);
                        synchronized (mCurAlarmList) {
                            mCurAlarmList.add(item);
                        }
                    }
                }
            }
        } else {
            // On failure the result stays empty and ApiErrorKit handles the error response.
            ApiErrorKit.handleError(apiNewConcurrent.response, null);
        }

        boolean hasMore;
        int listSize = result.size();
        // A page of exactly 10 items means more may follow. Anything shorter, including an empty
        // or failed first page, ends paging; a failed load-more leaves paging as it was. For
        // example, 10 items whose last id is 12345 set the cursor to 12345, while 7 items set
        // mHasMore false and the cursor back to 0.
        if (alarmId == 0 || apiNewConcurrent.isSuccessful()) {
            if (listSize == 10) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            mHasMore = hasMore;
            mLastAlarmId = hasMore ? result.get(listSize - 1).alarm.id : 0;

            // 设置Listview底部
            setFooterText(mHasMore ? "数据加载中..." : "没有更多了");
        }

        // 将本地数据合并到结果中
        List<AlarmItem> items = mCurAlarmList;

        ApiCache cache = ApiCache.getInstance();
        String seriesNo = cache.getDeviceSeriesNo();
        List<AlarmItem> localItems = loadAlarmsFromDb(seriesNo);
        synchronized (mCurAlarmList) {
            // A database row whose tag matches a fetched item copies its iStatus onto that item.
            // Database rows that match no item are appended.
            for (AlarmItem local : localItems) {
                boolean found = false;
                for (AlarmItem server : items) {
                    if (server.tag.equals(local.tag)) {
                        server.iStatus = local.iStatus;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    items.add(local);
                }
            }
            mLoading = false;

            // Duplicates are removed from the shared list itself, so the next merge starts without
            // them.
            Utils.removeDuplicate(items);
            // The footer is shown whenever any items exist, with the text set above.
            setFooterVisible(items.size() != 0);

            markUnreadItems(items);

            // A copy is returned so the adapter does not share the list that later load threads
            // keep changing.
            return new ArrayList<>(items);
        }
    }

    private List<AlarmItem> loadAlarmsFromDb(String seriesNo) {
        return DBKit.getInstance().loadAlarms(seriesNo);
    }

    private void markUnreadItems(List<AlarmItem> items) {
        // Sorts the list in place using AlarmItem's natural order, then flags as new each item
        // whose tag has no read entry.
        Collections.sort(items);
        ReadFlagCache readFlag = ReadFlagCache.getInstance();
        for (AlarmItem item : items) {
            item.newFlag = readFlag.get(item.tag) == null;
        }
    }

    private void toast(final String text) {
        // Posted to the UI thread so the delete callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AlarmListActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
