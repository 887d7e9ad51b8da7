/*
 * Shows the device's remote monitoring history as a paged list with pull to refresh, and lets the
 * user open or delete entries. A refresh or a page load starts a worker thread stored in
 * mLoadThread. That thread fetches one page from the server, merges it with locally stored monitor
 * records in the shared mMonitorItems list, and hands the list to updateList, which fills the
 * adapter on the main thread. Read flags and cached addresses come from two caches that are loaded
 * in onCreate and saved in onDestroy. Deleting asks for confirmation, calls the server, then
 * removes the entry from the local store and the adapter.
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
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.EndlessScrollListener;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.MonitorDownloaderKit;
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
 * Acts as the list's click and long-click listener: a tap opens the detail screen and a long press
 * offers deletion.
 */
public class MonitorListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "MonitorListActivity";

    private Activity mActivity;
    private View mFooterView;
    private TextView mFooterText;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private View mEmptyView;

    private ItemAdapter mAdapter;
    private TimaMapKit mapKit;
    private Handler mHandler;
    private Thread mLoadThread;
    /**
     * True while the delete dialog is open. While it is set, both refreshAsync and loadPageAsync
     * refuse to start.
     */
    private boolean mLongPressing = false;
    /**
     * Set at the start of a page-load thread and cleared inside loadMonitorList after the local
     * merge. refreshAsync refuses to start while it is true.
     */
    private boolean mLoading = false;
    /**
     * Holds every page fetched so far plus the merged local records. loadMonitorList returns this
     * same list, so each update hands the adapter all loaded pages, not only the newest one.
     */
    private List<MonitorItem> mMonitorItems = new ArrayList<>();
    /**
     * Recomputed after each fetch as whether the page held exactly 10 items: 10 gives true, and 7
     * or 0 gives false, which stops further loadPageAsync calls.
     */
    private boolean mHasMore = true; // 是否还有更多页

    private TimaLoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushMsgKit.cleanMonitorMsg(this);

        mActivity = this;

        // Both caches must be loaded before any list load, because markNewFlags and the address
        // lookup read them.
        LocationCacheLong.getInstance().load(this);
        ReadFlagCache.getInstance().load(this);

        mHandler = new Handler();
        mapKit = TimaMapKit.getInstance(this);

        setContentView(R.layout.activity_monitor_list);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);

        mListView = (ListView) findViewById(R.id.list_view);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.list_footer_item, null, false);
        mFooterText = (TextView) mFooterView.findViewById(R.id.footer_tv);
        // The last argument makes the footer unselectable, so item clicks only come from adapter
        // rows.
        mListView.addFooterView(mFooterView, null, false);

        // The footer stays hidden until a load ends with at least one item in the list.
        setFooterVisible(false);

        mEmptyView = findViewById(R.id.empty_view);

        // 设置Adapter.
        mAdapter = new ItemAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // 加载更多.
        mListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(final int page) {
                // The request may be dropped silently if a load is running, no pages remain, or
                // the delete dialog is open.
                loadPageAsync(page);
                return true;
            }
        });

        // 刷新.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAsync();
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.list_refresh);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.list_refresh_bg);
        // Calling setRefreshing(true) from code does not invoke the refresh listener, so this line
        // only shows the spinner.
        showRefresh();
    }

    public void clickBack(View v) {
        onBackPressed();
    }

    public void showLoading() {
        // The dialog is created on first use and reused for every later delete.
        if (loadingDialog == null) {
            loadingDialog = new TimaLoadingDialog(this, null);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Skips dismissing once the activity is finishing, because remote callbacks can arrive
        // late.
        if (isFinishing()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Writes back the read flags and geocoded addresses gathered during this session.
        LocationCacheLong.getInstance().save(this);
        ReadFlagCache.getInstance().save(this);
    }

    /**
     * Sends the remote delete for the item's monitor id. In every callback the loading dialog is
     * hidden, and success or failure both lead to the local removal.
     */
    private void deleteRemote(final MonitorItem item) {
        ApiRequest.RemoveRemoteHistory params = new ApiRequest.RemoveRemoteHistory();
        params.id = String.valueOf(item.monitor.id);

        Api.getInstance().removeRemoteHistory(params, new ApiNewListener<ApiResponse.RemoveRemoteHistory>() {
            @Override
            public void onSuccess(ApiResponse.RemoveRemoteHistory data) {
                toast("删除成功！");
                hideLoading();
                deleteLocal(item);
            }

            @Override
            public void onCancel() {
                hideLoading();
            }

            @Override
            public void onFailure(ApiResponse.BaseResponse baseResponse) {
                // The local record is removed even when the server call fails.
                deleteLocal(item);
                hideLoading();
                // The error code CARNET_0001 only changes the toast text. Any other failure,
                // including a null response, goes to ApiErrorKit.
                if (baseResponse != null && "CARNET_0001".equals(baseResponse.returnErrCode)) {
                    toast("本地记录删除成功!");
                } else {
                    ApiErrorKit.handleError(baseResponse, null);
                }
            }

            @Override
            public void onStart() {
                showLoading();
            }
        });
    }

    /**
     * Reloads the stored list for the current device and drops the item both from it and from the
     * in-memory list and adapter.
     */
    private void deleteLocal(MonitorItem item) {
        String deviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        List<MonitorItem> items = loadLocalMonitors(deviceSeriesNo);
        mMonitorItems.remove(item);
        // The store is rewritten and temp files deleted only when the stored list actually
        // contained the item. A server-only entry just leaves the adapter.
        boolean deleted = items.remove(item);
        if (deleted) {
            DBKit.getInstance().saveMonitors(items, deviceSeriesNo);
            Utils.deleteMonitorTmpFile(item);
        }
        mAdapter.remove(item);
        if (mAdapter.getCount() == 0) {
            showEmptyView();
        }
    }

    private void toast(final String msg) {
        // Posts to the UI thread because callers may run on non-UI threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MonitorListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Blocks refreshAsync and loadPageAsync until one of the dialog buttons, or backing out of
        // the dialog, clears the flag again.
        mLongPressing = true;

        final MonitorItem item = mAdapter.getItem(position);
        if (item != null) {
            new TimaMsgDialog.Builder(this)
                    .setMsg("确定删除此条远程监控信息？ (已下载的照片、视频请前往本地相册查看)")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mLongPressing = false;
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mLongPressing = false;
                            dialog.dismiss();
                            deleteRemote(item);
                        }
                    }).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            mLongPressing = false;
                        }
                    });
        }

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MonitorItem item = mAdapter.getItem(position);
        // Clears the flag now and records the tag, so markNewFlags treats the item as read on
        // later loads too.
        item.newFlag = false;

        ReadFlagCache.getInstance().put(item.tag, item.tag);
        mAdapter.notifyDataSetChanged();

        // The detail screen receives the item through EasyBridge rather than intent extras, so it
        // must be set before startActivity.
        EasyBridge.setMonitorItem(item);
        openDetail();
    }

    private void openDetail() {
        Intent intent = new Intent(this, MonitorDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 进入异步加载状态.
     */
    private void showRefresh() {
        // Posting lets the worker thread call this, and it also lets the call work before the
        // layout has been laid out.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * 加载完毕.
     */
    private void hideRefresh() {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 排序并标记已读状态.
     */
    private void markNewFlags(List<MonitorItem> items) {
        // Sorting uses MonitorItem's natural ordering, and it changes the list passed in, which
        // here is mMonitorItems itself.
        Collections.sort(items);
        for (MonitorItem item : items) {
            // An item counts as new when its tag has no read-cache entry, meaning it was never
            // opened.
            item.newFlag = ReadFlagCache.getInstance().get(item.tag) == null;
        }
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 从第一页重新加载列表.
     */
    private synchronized void refreshAsync() {
        // When the refresh is refused, the spinner the user pulled down is still hidden so it does
        // not spin forever.
        if (mLoadThread != null || mLongPressing || mLoading) {
            hideRefresh();
            return;
        }

        // Cleared on the main thread before the worker starts, so stale rows vanish at once.
        mAdapter.clear();

        mLoadThread = new Thread() {
            public void run() {
                // Runs on the worker thread. loadMonitorList appends into this shared list and
                // returns it, so a refresh must empty it first or the old pages would be merged in
                // again.
                mMonitorItems.clear();
                List<MonitorItem> items = loadMonitorList(1);

                if (items != null) {
                    // 从缓存读取地址.
                    LocationCacheLong lc = LocationCacheLong.getInstance();
                    for (MonitorItem item : items) {
                        ApiResponse.Monitor monitor = item.monitor;
                        if (monitor != null) {
                            // Fills addresses cached under the raw coordinates. Items still
                            // without one are geocoded later in bindView.
                            item.address = lc.get(monitor.latitude, monitor.longitude);
                        }
                    }
                }

                updateList(items);

                // Clearing the reference lets the next refresh or page load start.
                mLoadThread = null;
            }
        };
        mLoadThread.start();
    }

    private synchronized void loadPageAsync(final int page) {
        // Unlike refreshAsync, this guard does not check mLoading, and it does not hide the
        // spinner when it returns early.
        if (mLoadThread != null || !mHasMore || mLongPressing) {
            // 正在加载、没有更多或处于长按状态时不加载.
            return;
        }

        mLoadThread = new Thread() {
            public void run() {
                // Cleared again inside loadMonitorList once merging is done. This blocks
                // refreshAsync while a page is still being fetched.
                mLoading = true;
                List<MonitorItem> items = loadMonitorList(page);

                if (items != null) {
                    // 从缓存读取地址.
                    LocationCacheLong lc = LocationCacheLong.getInstance();
                    for (MonitorItem item : items) {
                        ApiResponse.Monitor monitor = item.monitor;
                        if (monitor != null) {
                            item.address = lc.get(monitor.latitude, monitor.longitude);
                        }
                    }
                }

                updateList(items);

                mLoadThread = null;
            }
        };
        mLoadThread.start();
    }

    /**
     * 加载所有的监控项：分页加载
     */
    private List<MonitorItem> loadMonitorList(int page) {
        // Runs on a worker thread. It blocks on the network call and reads and writes the shared
        // mMonitorItems list.
        LogUtils.d(TAG, "loadMonitorList()");

        List<MonitorItem> remoteMonitors = new ArrayList<>();

        ApiRequest.GetRemoteHistoryList params = new ApiRequest.GetRemoteHistoryList();
        params.currPage = String.valueOf(page);

        ApiNewConcurrent<ApiResponse.GetRemoteHistoryList> cc = Api.getInstance().getRemoteHistoryList(params, null);
        // await blocks until the request completes, which is why callers run this off the main
        // thread.
        cc.await();
        if (cc.isSuccessful()) {
            ApiResponse.GetRemoteHistoryList list = cc.response;

            LogUtils.d(TAG, "loadMonitorList(), list:" + list);

            if (list != null && list.returnSuccess) {
                List<ApiResponse.Monitor> monitors = list.realTimeTaskList;
                for (ApiResponse.Monitor monitor : monitors) {
                    MonitorItem item = MonitorItem.fromNetwork(monitor);
                    remoteMonitors.add(item);
                    // Each item goes into remoteMonitors, which counts this page for the page-size
                    // check, and into the shared list shown to the user.
                    mMonitorItems.add(item);
                }
            }
        } else {
            // On failure nothing is added, so remoteMonitors stays empty and mHasMore becomes
            // false.
            ApiErrorKit.handleError(cc.response, null);
        }

        // 判断是否有下一页 (每页10条).
        mHasMore = remoteMonitors.size() == 10;

        // 设置Footer文字.
        setFooterText(mHasMore ? "数据加载中..." : "没有更多了");

        //获取本地监控请求的缓存
        String currentDeviceSeriesNo = ApiCache.getInstance().getDeviceSeriesNo();
        // Local records are fetched for the current device serial number after every page, so they
        // are merged again each time.
        List<MonitorItem> localMonitors = loadLocalMonitors(currentDeviceSeriesNo);

        // 合并本地缓存: 已在列表中则同步状态, 否则加入列表.
        List<MonitorItem> tmpList = mMonitorItems;
        // A local record whose tag matches an item already listed only passes on its iStatus. For
        // example, a server item with tag A plus a local record A keeps one entry with the local
        // status, while a local-only record B is appended.
        for (MonitorItem localMonitor : localMonitors) {
            if (localMonitor == null) continue;

            boolean found = false;
            for (MonitorItem item : tmpList) {
                if (item.tag.equals(localMonitor.tag)) {
                    found = true;
                    // 使用本地的状态.
                    item.iStatus = localMonitor.iStatus;
                    break;
                }
            }

            if (!found) {
                mMonitorItems.add(localMonitor);
            }
        }

        // 加载结束.
        mLoading = false;

        // The removal runs after the merge, because appended local records can repeat entries
        // already in the list.
        Utils.removeDuplicate(mMonitorItems);

        // 标记新.
        markNewFlags(mMonitorItems);

        // For example, a result of zero items hides the footer, so the empty view stands alone.
        setFooterVisible(mMonitorItems.size() != 0);

        // This returns the shared field itself, not a copy, so later loads change the list the UI
        // was given.
        return mMonitorItems;
    }

    private List<MonitorItem> loadLocalMonitors(String currentDeviceSeriesNo) {
        return DBKit.getInstance().loadMonitors(currentDeviceSeriesNo);
    }

    /**
     * 持久化并在主线程更新列表.
     */
    private void updateList(final List<MonitorItem> param) {
        // 持久化.
        MonitorDownloaderKit.updateMonitors(param);

        // mHandler was created in onCreate on the main thread, so the adapter changes here run
        // there. The updateMonitors call above runs first, on the worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.clear();
                // A null or empty list clears the rows and shows the empty view. In both cases the
                // spinner is then hidden.
                if (param != null && param.size() > 0) {
                    // UI切换
                    hideEmptyView();
                    mAdapter.addAll(param);
                } else {
                    // UI切换
                    showEmptyView();
                }
                hideRefresh();
            }
        });
    }

    /*
     * 设置Footer文字内容.
     * */
    private void setFooterText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFooterText.setText(text);
            }
        });
    }

    /*
     * 设置Footer可见与不可见.
     * */
    private void setFooterVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * ListView Adapter实现.
     */
    public class ItemAdapter extends ArrayAdapter<MonitorItem> {
        private LayoutInflater inflater;

        public ItemAdapter(Context context) {
            // Resource id 0 is passed because getView inflates the row layout itself.
            super(context, 0);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Linear search by tag through the current adapter contents. It returns null when no row
         * has that tag.
         */
        public MonitorItem getItem(String tag) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                MonitorItem item = getItem(i);
                if (item.tag.equals(tag))
                    return item;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated once and their child views cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.item_date);
                holder.infoText = (TextView) convertView.findViewById(R.id.item_info);
                holder.newIcon  = (ImageView) convertView.findViewById(R.id.item_new);
                holder.addressText = (TextView) convertView.findViewById(R.id.item_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MonitorItem item = getItem(position);

            bindView(item, holder);

            return convertView;
        }

        /**
         * 更新条目显示.
         */
        private void bindView(final MonitorItem item, ViewHolder holder) {
            // Builds text such as the monitor type text, a full-width colon, the count, then the
            // media type text.
            StringBuilder sb = new StringBuilder();

            sb.append(item.getMonitorTypeTxt())
                    .append("：")
                    .append(item.monitor.getCounts())
                    .append(item.getMediaTypeTxt());

            holder.infoText.setText(sb.toString());
            Drawable drawable = item.monitor.getCountsDrawable(MonitorListActivity.this);
            holder.infoText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            // The timestamp string is parsed to a long before formatting.
            long dateValue = Utils.parseLong(item.monitor.timestamp);
            holder.dateText.setText(Utils.date(dateValue));
            holder.newIcon.setVisibility(item.newFlag ? View.VISIBLE : View.INVISIBLE);

            // With no address yet, a placeholder is shown at once and a reverse geocode is
            // requested for the converted coordinates.
            if (TextUtils.isEmpty(item.address)) {
                holder.addressText.setText("未知位置");
                holder.addressText.setTag(item);

                //进行转换
                Location location = MapUtils.convertCoordinate(
                        Utils.parseDouble(item.monitor.latitude),
                        Utils.parseDouble(item.monitor.longitude));

                mapKit.getRegeoAddress(location.getLatitude(), location.getLongitude(), new TimaMapKit.RegeocodeListener() {
                    @Override
                    public void onRegeoCodeGet(String addr) {
                        // An empty result still stores the placeholder in item.address. The item
                        // is then non-empty, so the rebind from notifyDataSetChanged does not
                        // request again. The cache is keyed by the raw coordinates, which
                        // refreshAsync and loadPageAsync look up.
                        if (TextUtils.isEmpty(addr)) {
                            item.address = "未知位置";
                        } else {
                            item.address = addr;
                        }
                        // 缓存地址, 并刷新.
                        LocationCacheLong.getInstance().put(item.monitor.latitude, item.monitor.longitude, addr);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                holder.addressText.setText(item.address);
            }
        }

        /**
         * Caches the four views of one row between getView calls.
         */
        public class ViewHolder {
            public TextView dateText;
            public TextView infoText;
            public ImageView newIcon;
            public TextView addressText;
        }
    }
}
