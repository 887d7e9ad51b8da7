/*
 * Shows one media sub-tab, local or remote and video or photo, as a RecyclerView list that is
 * grouped by day under header rows. Items come from MediaDataAccess. Remote lists can be paged,
 * with a footer row that loads the next page. Local broadcasts switch selection ("checking") mode
 * on and off, and the selected items can be deleted, locked, unlocked or downloaded. Each of these
 * four actions uses its own listener class, which reads the adapter, cancelled and currentTask
 * fields of this fragment. Clicking an item opens a video or photo plugin activity, and local
 * videos may first offer a trace map. The time filter and the layout switch rebuild the adapter's
 * display list from its full item list.
 */
package com.quarero.app.common.dr.medialist.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.connect.ConnectLauncher;
import com.quarero.app.common.dr.medialist.MediaListActivity;
import com.quarero.app.common.dr.medialist.TimeFilterActivity;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.VideoUtil;
import com.quarero.lib.dr.res.devices.hisilicon.device.ApiCallback;
import com.quarero.lib.dr.res.devices.hisilicon.device.DeviceApi;
import com.quarero.lib.dr.res.devices.hisilicon.device.beans.FileInfoResponse;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.config.HotStatus;
import com.quarero.lib.dr.res.medialist.config.MediaConfig;
import com.quarero.lib.dr.res.medialist.config.MediaTab;
import com.quarero.lib.dr.res.medialist.config.SubMediaTab;
import com.quarero.lib.dr.res.medialist.dao.Cancelable;
import com.quarero.lib.dr.res.medialist.dao.MediaDataAccess;
import com.quarero.lib.dr.res.medialist.map.Poi;
import com.quarero.lib.dr.res.medialist.util.LoadFilesActionListener;
import com.quarero.lib.dr.res.medialist.util.MediaUtils;
import com.quarero.lib.dr.res.utils.DrHelper;
import com.quarero.lib.dr.res.utils.ErrorStrings;
import com.quarero.lib.dr.res.views.aspectration.AspectRatioImageView;
import com.quarero.trace.core.TraceDBKit;
import com.quarero.trace.core.TraceLoc;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.quarero.carnet.m.main.fake.Small;

public class MediaListFragment extends Fragment implements View.OnClickListener, MediaItemCallback {

    /**
     * Package-visible so that the file-action listeners can remove items and read the display
     * count.
     */
    MediaAdapter adapter;
    protected int groupIndex, subIndex;
    /**
     * Kept for Glide.with calls made inside the view holder.
     */
    private MediaListFragment self;
    protected MediaTab mediaTab;
    protected SubMediaTab subTab;
    protected String pageKey;
    protected Activity activity;
    /**
     * Set by a file-action listener in onPreAction and cleared by its cancel paths. If it is still
     * set when the fragment is destroyed, onDestroy cancels it.
     */
    Cancelable currentTask;
    protected Handler handler;
    /**
     * Set once by loadIfVisible and never reset here, so the automatic first load runs at most
     * once per fragment.
     */
    boolean loaded;
    /**
     * Reset to false before each file action and set to true by any cancel. The listeners read it
     * to choose between the cancellation and the failure messages.
     */
    boolean cancelled;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyView;
    private TextView emptyMessage;
    private View actionPanel;
    private Button deleteButton, lockButton, unlockButton, downloadButton;
    private View extPanel;
    private ImageButton filterButton, filterCloseButton, layoutButton;
    private TextView filterText;
    private SimpleDateFormat monthDayFormat, dateTimeFormat, dayFormat;
    private SimpleDateFormat rangeFormat;
    /**
     * Scratch Date reused by every formatting helper, so that formatting allocates no new Date.
     */
    private Date tempDate;
    private FilterRange filterRange;
    private StaggeredGridLayoutManager layoutManager;
    private TimaLoadingDialog loadingDialog;
    private Thread loadThread;
    /**
     * Normal pull-to-refresh distance in pixels. Filtering and checking mode replace it with
     * 99999999, which in effect turns pulling off.
     */
    private int refreshTriggerDistance;
    private BroadcastReceiver actionReceiver;
    private BroadcastReceiver groupChangedReceiver;
    private BroadcastReceiver layoutSwitchReceiver;
    /**
     * Name of the item last played in a player activity. restoreLastPlayed marks it, and a manual
     * refresh or the first load clears it.
     */
    private String lastPlayedName;
    /**
     * First visible adapter position saved before a player opens. restoreLastPlayed scrolls back
     * to it once and then resets it to 0.
     */
    private int firstVisiblePosition;

    private MediaDataAccess mediaDataAccess;

    private String mediaPath;

    /**
     * View types returned by getItemViewType. Grid and list share MediaItemViewHolder but inflate
     * different layouts.
     */
    private final int viewTypeHeader = 0, viewTypeGrid = 1, viewTypeList = 2, viewTypeFooter = 3;
    /**
     * Day label for today, computed once in onCreate; header rows equal to it show the today text
     * instead.
     */
    private String todayLabel;
    private boolean gridLayout = true;
    /**
     * Every remote item loaded so far in paged mode. Each new page is appended here, and the
     * adapter is rebuilt from the whole list.
     */
    private List<MediaItem> remoteItems = new ArrayList<>();
    /**
     * Page size from DrHelper; a value above 0 turns on paged loading.
     */
    private int pageSize = -1;
    private boolean paged = false;
    /**
     * Single footer row, shared across pages. Its name is also its state: empty means hidden, and
     * the other values are the load-more, loading and error labels.
     */
    private MediaItem footerItem = MediaItem.newFooterItem();
    /**
     * Number of remote items whose camId is not 8. It is passed with frontCount to loadRemoteFiles
     * so the next page continues after the items already held.
     */
    private int otherCount;
    private int frontCount;

    /**
     * Stores the group and sub-tab indexes as arguments; onCreate reads them back to find the
     * MediaTab and SubMediaTab.
     */
    public static MediaListFragment newInstance(int Idx, int subIdx) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_IDX", Idx);
        args.putInt("ARG_SUB_IDX", subIdx);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.self = this;
        this.activity = getActivity();
        if (activity instanceof MediaListActivity) {
            gridLayout = ((MediaListActivity) activity).isGridLayout();
        }

        // This receiver is registered in onCreate and unregistered in onDestroy. The other
        // receivers follow the view lifecycle instead.
        this.layoutSwitchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                refreshLayoutMode();
            }
        };
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(layoutSwitchReceiver, new IntentFilter("com.quarero.app.common.dr.medialist.ACTION_SWITCH_LAYOUT"));

        MediaConfig mediaConfig = MediaConfig.getInstance();
        if (mediaConfig == null) {
            Toast.makeText(activity, "MediaConfig is gone!", Toast.LENGTH_SHORT).show();
            return;
        }

        this.mediaDataAccess = MediaDataAccess.getInstance();
        if (mediaDataAccess == null) {
            Toast.makeText(activity, "MediaDataAccess is gone!", Toast.LENGTH_SHORT).show();
            return;
        }

        this.monthDayFormat = new SimpleDateFormat("MM月dd日E");
        this.dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        this.dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.rangeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        this.tempDate = new Date();
        this.todayLabel = formatDayLabel(System.currentTimeMillis());

        Bundle bundle = getArguments();
        // The indexes select the tab and sub-tab from MediaConfig; subTab then decides local or
        // remote, video or photo, and the action buttons shown.
        this.groupIndex = bundle.getInt("ARG_IDX");
        this.subIndex = bundle.getInt("ARG_SUB_IDX");
        this.mediaTab = mediaConfig.getMediaTabs().getTab(groupIndex);
        this.subTab = mediaTab.getSub(subIndex);
        this.mediaPath = subTab.video ? mediaConfig.getVideoPath() : mediaConfig.getPhotoPath();
        // Example: a remote sub-tab with group 1 and sub 0 gives REMOTE:PAGE:1:0. loadRemoteAll
        // marks this key as loaded in HotStatus.
        this.pageKey = (subTab.local ? "LOCAL" : "REMOTE") + ":PAGE:" + groupIndex + ":" + subIndex;

        this.pageSize = DrHelper.get().mediaPageSize();
        this.paged = pageSize > 0;
        // An empty footer name is the hidden state, which initLoadMore and loadRemote both test.
        footerItem.name = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.layoutSwitchReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(layoutSwitchReceiver);
            this.layoutSwitchReceiver = null;
        }
        // A task still running is cancelled, with cancelled set first so its listener reports a
        // cancellation instead of a failure.
        try {
            if (currentTask != null) {
                cancelled = true;
                currentTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_list, container, false);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recycleView);
        this.actionPanel = v.findViewById(R.id.action_panel);
        this.emptyView = v.findViewById(R.id.empty_view);
        this.emptyMessage = (TextView) v.findViewById(R.id.empty_view_message);
        // Taps are ignored during a refresh or while a time filter is active. For a local tab the
        // connect page opens and the activity finishes; for a remote tab the list reloads.
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRefreshing() || filterRange != null) {
                    return;
                }
                if (subTab.local) {
                    ConnectLauncher.launchConnectPage(activity);
                    activity.finish();
                } else {
                    loadData(true);
                }
            }
        });
        // 64 dp in pixels; at density 3 this is 192 px.
        this.refreshTriggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
        this.swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        this.swipeRefresh.setColorSchemeResources(R.color.primary);
        this.adapter = new MediaAdapter(activity, recyclerView, this);
        this.handler = new Handler();
        // The span count depends on gridLayout and the media type; refreshLayoutMode changes it
        // later without creating a new layout manager.
        this.layoutManager = new StaggeredGridLayoutManager(spanCount(), StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(layoutManager);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastPlayedName = null;
                loadData(true);
            }
        });
        // Most selection broadcasts reach every fragment, so each one acts only if its own group
        // is visible. The pause and resume actions toggle the shared load-cancel flag whatever the
        // visibility.
        this.actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                String action = data.getAction();
                boolean visible = isGroupVisible();
                switch (action) {
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING":
                        if (visible) {
                            // With nothing to select, a toast is shown and checking mode is exited
                            // again at once instead of being entered.
                            if (adapter.isEmpty()) {
                                if (subTab.local) {
                                    showToastRes(emptyLocalMessageRes);
                                } else {
                                    showToastRes(R.string.no_data_remote);
                                }
                                MediaUtils.doExitChecking(getContext());
                                return;
                            }
                            enterCheckingMode();
                            sendCheckingBroadcast();
                        }
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING":
                        if (visible) {
                            exitCheckingMode();
                        }
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL":
                        if (visible) {
                            toggleCheckAll();
                        }
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE":
                        DrHelper.get().setLoadCancel(true);
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME":
                        DrHelper.get().setLoadCancel(false);
                        break;
                }
            }
        };

        // Reacts only when the broadcast index equals this fragment's group. The default of -1 for
        // a missing extra is ignored. It starts the first load if needed, redraws the rows and
        // reports an analytics event.
        this.groupChangedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent data) {
                switch (data.getAction()) {
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION":
                        int idx = data.getIntExtra("idx", -1);
                        if (idx != -1 && idx == groupIndex) {
                            loadIfVisible();
                            adapter.notifyDataSetChanged();
                            reportClickEvent();
                        }
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE");
        filter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME");
        filter.setPriority(2);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(actionReceiver, filter);

        IntentFilter groupChangedFilter = new IntentFilter("com.quarero.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(groupChangedReceiver, groupChangedFilter);

        initActionButtons(v);
        initExtPanel(v);
        initLoadMore();

        // Shows the loading text before any data arrives; loadIfVisible then starts loading only
        // if this group is visible.
        showEmptyMessage(R.string.data_loading);

        loadIfVisible();

        return v;
    }

    /**
     * Load-more on scroll applies only in paged mode; the footer's own click handler also loads
     * the next page.
     */
    private void initLoadMore() {
        if (!paged) return;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Fires when scrolling stops while the footer shows the load-more label. If any span's
            // last visible position is the footer, the next page is requested once.
            public void onScrollStateChanged(RecyclerView ignore, int newState) {
                // Load more if we have reached the end to the recyclerView
                if (newState != RecyclerView.SCROLL_STATE_IDLE || "点击加载更多" != footerItem.name) return;

                int[] positions = layoutManager.findLastVisibleItemPositions(null);
                for (int position : positions) {
                    if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == viewTypeFooter) {
                        loadRemote(false);
                        return;
                    }
                }
            }
        });
    }

    /**
     * A group that has no entry in the shared visibility map counts as not visible.
     */
    public boolean isGroupVisible() {
        Boolean visible = MediaUtils.GROUP_VISIBLE_MAP.get(groupIndex);
        if (visible == null) {
            return false;
        }
        return visible;
    }

    /**
     * Example: with tab name Video and 3 checked items the message is Video(3). Nothing is sent
     * outside checking mode.
     */
    private void sendCheckingBroadcast() {
        if (adapter.isChecking()) {
            int n = adapter.getCheckedItems().size();
            String msg = mediaTab.name + "(" + n + ")";
            LocalBroadcastManager.getInstance(getContext())
                    .sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM").putExtra("msg", msg));
        }
    }

    /**
     * Shared with the file-action listeners, which show it when a local list becomes empty.
     */
    static int emptyLocalMessageRes = R.string.no_data_local;

    /**
     * Grid layout uses 2 columns for video and 3 for photos; list layout uses 1.
     */
    private int spanCount() {
        return gridLayout ? (subTab.video ? 2 : 3) : 1;
    }

    /**
     * Only remote tabs report an event. Tab types 0 to 3 each have their own event name, and other
     * types report nothing.
     */
    private void reportClickEvent() {
        if (!subTab.local) {
            switch (mediaTab.type) {
                case 0:
                    MobclickAgent.onEvent(getContext(), "click_general_video");
                    break;
                case 1:
                    MobclickAgent.onEvent(getContext(), "click_urgency_video");
                    break;
                case 2:
                    MobclickAgent.onEvent(getContext(), "click_parking_video");
                    break;
                case 3:
                    MobclickAgent.onEvent(getContext(), "click_photo_list");
                    break;
            }
        }
    }

    private void loadIfVisible() {
        // The loaded flag makes a later visibility broadcast a no-op once data has been requested.
        if (!isGroupVisible() || loaded) return;

        loaded = true;
        lastPlayedName = null;
        loadData(false);
    }

    private void initExtPanel(View v) {
        extPanel = v.findViewById(R.id.ext_panel);
        filterButton = (ImageButton) v.findViewById(R.id.media_filter);
        filterText = (TextView) v.findViewById(R.id.media_filter_text);
        filterCloseButton = (ImageButton) v.findViewById(R.id.media_filter_close);
        layoutButton = (ImageButton) v.findViewById(R.id.media_list_layout);
        filterButton.setOnClickListener(this);
        filterCloseButton.setOnClickListener(this);
        layoutButton.setOnClickListener(this);
        // Sets the initial state of the filter views and the refresh distance, and resets the
        // adapter's display list.
        clearTimeFilter();
    }

    /**
     * Passes the day keys of the current headers and, if a filter is active, its range to
     * TimeFilterActivity. The result comes back to onActivityResult under request code 123.
     */
    private void openTimeFilter() {
        if (this.activity instanceof MediaListActivity) {
            ((MediaListActivity) this.activity).homeWatcher.setNextHomeEvent(false);
        }
        ArrayList<String> times = new ArrayList<>();
        for (MediaItem item : groupByDay(adapter.getAllItems())) {
            if (item.header) {
                times.add(dayKey(item.time));
            }
        }
        Intent intent = new Intent(getContext(), TimeFilterActivity.class);
        intent.putStringArrayListExtra("times", times);
        if (filterRange != null) {
            intent.putExtra("start", filterRange.start);
            intent.putExtra("end", filterRange.end);
        }
        startActivityForResult(intent, 123);
        MobclickAgent.onEvent(getContext(), "click_screen");
    }

    /**
     * Formats the time as a calendar day and parses it back, so any time within a day gives that
     * day's midnight in the default time zone as a millisecond string. If parsing fails, the raw
     * time is returned instead.
     */
    private String dayKey(long time) {
        tempDate.setTime(time);
        String day = dayFormat.format(tempDate);
        String key;
        try {
            key = String.valueOf(dayFormat.parse(day).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            key = String.valueOf(time);
        }
        return key;
    }

    /**
     * Pull-to-refresh is disabled while the filter is active. filterRange is stored so that a
     * later successful load applies the filter again. The label shows both ends in the range
     * format, and the empty view reflects whether anything matched.
     */
    private void applyTimeFilter(long start, long end) {
        swipeRefresh.setDistanceToTriggerSync(99999999);
        swipeRefresh.setEnabled(false);
        this.filterRange = new FilterRange(start, end);
        adapter.filterByTime(start, end);
        tempDate.setTime(start);
        String startText = rangeFormat.format(tempDate);
        tempDate.setTime(end);
        String endText = rangeFormat.format(tempDate);
        filterText.setText(startText + "-" + endText);
        filterText.setVisibility(View.VISIBLE);
        filterCloseButton.setVisibility(View.VISIBLE);
        if (adapter.getDisplayCount() > 0) {
            hideEmptyView();
        } else {
            showEmptyMessage(R.string.filter_no_result);
        }
    }

    /**
     * Restores pull-to-refresh, hides the filter label and rebuilds the full day-grouped list. The
     * empty message depends on whether the tab is local or remote.
     */
    private void clearTimeFilter() {
        swipeRefresh.setDistanceToTriggerSync(refreshTriggerDistance);
        swipeRefresh.setEnabled(true);
        filterText.setVisibility(View.INVISIBLE);
        filterCloseButton.setVisibility(View.INVISIBLE);
        this.filterRange = null;
        adapter.resetFilter();
        if (adapter.getDisplayCount() > 0) {
            hideEmptyView();
        } else {
            if (subTab.local) {
                showEmptyMessage(emptyLocalMessageRes);
            } else {
                showEmptyMessage(R.string.no_data_remote);
            }
        }
    }

    /**
     * Only the activity's state changes here; refreshLayoutMode applies the new mode when the
     * layout-switch broadcast arrives.
     */
    private void switchLayout() {
        if (activity instanceof MediaListActivity) {
            ((MediaListActivity) activity).toggleLayout();
        }
    }

    /**
     * Reads the mode back from the activity, swaps the button icon, sets the span count and
     * redraws. getItemViewType then chooses grid or list rows.
     */
    private void refreshLayoutMode() {
        if (activity.isFinishing()) return;
        if (activity instanceof MediaListActivity) {
            gridLayout = ((MediaListActivity) activity).isGridLayout();
        }
        layoutButton.setImageResource(gridLayout ? R.drawable.media_list_grid : R.drawable.media_list_list);
        layoutManager.setSpanCount(spanCount());
        adapter.notifyDataSetChanged();
    }

    private void initActionButtons(View v) {
        this.deleteButton = (Button) v.findViewById(R.id.action_delete);
        this.lockButton = (Button) v.findViewById(R.id.action_lock);
        this.unlockButton = (Button) v.findViewById(R.id.action_unlock);
        this.downloadButton = (Button) v.findViewById(R.id.action_download);
        // Each button appears only if the sub-tab's action set allows it; a hidden button still
        // gets the click listener.
        deleteButton.setVisibility(subTab.action.hasDelete() ? View.VISIBLE : View.GONE);
        lockButton.setVisibility(subTab.action.hasLock() ? View.VISIBLE : View.GONE);
        unlockButton.setVisibility(subTab.action.hasUnlock() ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(subTab.action.hasDownload() ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        unlockButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Pull-to-refresh is turned off so a swipe cannot reload the list while items are selected.
     */
    private void enterCheckingMode() {
        swipeRefresh.setDistanceToTriggerSync(99999999);
        swipeRefresh.setEnabled(false);
        adapter.enterChecking();
        updateActionButtons();
        updateExtPanelVisibility();
    }

    private void updateExtPanelVisibility() {
        extPanel.setVisibility(adapter.isChecking() ? View.GONE : View.VISIBLE);
    }

    private void exitCheckingMode() {
        swipeRefresh.setDistanceToTriggerSync(refreshTriggerDistance);
        swipeRefresh.setEnabled(true);
        // Resets the all-checked state without a broadcast, while exitChecking unchecks every
        // item.
        allChecked = false;
        adapter.exitChecking();
        updateActionButtons();
        updateExtPanelVisibility();
    }

    /**
     * Toggles between all selected and none selected. updateAllCheckedState then broadcasts a
     * change of the all-checked state, if there is one.
     */
    private void toggleCheckAll() {
        if (adapter.isAllChecked()) {
            adapter.uncheckAll();
            MobclickAgent.onEvent(getContext(), "click_cancel_all_select");
        } else {
            adapter.checkAll();
            MobclickAgent.onEvent(getContext(), "click_all_select");
        }
        updateAllCheckedState();
        updateActionButtons();
        sendCheckingBroadcast();
    }

    private void loadData(boolean refresh) {
        if (subTab.local) {
            loadLocal();
        } else {
            loadRemote(refresh);
        }
    }

    /**
     * Runs only when a last-played name is known. It marks the one matching content row and clears
     * the mark on the others, then restores the saved scroll position once.
     */
    private void restoreLastPlayed() {
        if (!TextUtils.isEmpty(lastPlayedName)) {
            List<MediaItem> values = adapter.getDisplayItems();
            for (int i = 0; i < values.size(); i++) {
                MediaItem item = values.get(i);
                if (item.header || item.footer) {
                    continue;
                }
                if (item.name.equals(lastPlayedName)) {
                    item.isLastPlayed = true;
                } else {
                    item.isLastPlayed = false;
                }
            }
            adapter.notifyDataSetChanged();
            if (firstVisiblePosition > 0) {
                layoutManager.scrollToPosition(firstVisiblePosition);
                firstVisiblePosition = 0;
            }
        }
    }

    private void loadLocal() {
        // The local load clears the adapter before the result and again when it arrives, so rows
        // are never appended to old ones.
        mediaDataAccess.loadLocalFiles(subTab.video, new LoadFilesActionListener(handler) {
            @Override
            public void onPreAction() {
                showRefreshing();
                adapter.clearItems();
                showEmptyMessage(R.string.data_loading);
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                if (items.size() > 0) {
                    hideEmptyView();
                    adapter.clearItems();
                    adapter.setItems(items);
                    // A filter that was active is applied to the new items.
                    if (filterRange != null) {
                        applyTimeFilter(filterRange.start, filterRange.end);
                    }
                    restoreLastPlayed();
                } else {
                    adapter.clearItems();
                    // An empty result also drops the time filter, because there is nothing to
                    // filter.
                    if (filterRange != null) {
                        clearTimeFilter();
                    }
                    if (subTab.local) {
                        showEmptyMessage(emptyLocalMessageRes);
                    } else {
                        showEmptyMessage(R.string.no_data_remote);
                    }
                }
            }

            @Override
            public void onActionFailed(final String msg) {
                // The toast is posted to the UI thread; the empty view is set directly after it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                    }
                });
                showEmptyMessage(R.string.data_load_failed);
            }

            @Override
            public void onActionDone() {
                hideRefreshing();
            }
        });

    }

    /**
     * A refresh in paged mode drops every page and the camera counts and starts from the first
     * page. A load-more is skipped while the footer already shows the loading label, which blocks
     * duplicate page requests. Each path clears the load-cancel flag that the pause broadcast
     * sets.
     */
    private void loadRemote(boolean refresh) {
        if (paged) {
            if (refresh) {
                frontCount = 0;
                otherCount = 0;
                adapter.clearItems();
                remoteItems.clear();
                showEmptyMessage(R.string.data_loading);
                // Clear cancel flag
                DrHelper.get().setLoadCancel(false);
                loadRemotePage();
            } else if ("加载中..." != footerItem.name) {
                footerItem.name = "加载中...";
                adapter.notifyDataSetChanged();
                // Clear cancel flag
                DrHelper.get().setLoadCancel(false);
                loadRemotePage();
            }
        } else {
            // Clear cancel flag
            DrHelper.get().setLoadCancel(false);
            loadRemoteAll();
        }
    }

    /**
     * Example: camIds 8, 8 and 2 give frontCount 2 and otherCount 1. Both counts are the offsets
     * of the next page request.
     */
    private void countCameras() {
        frontCount = 0;
        otherCount = 0;
        for (MediaItem item : remoteItems) {
            if (item.camId == 8) {
                frontCount++;
            } else {
                otherCount++;
            }
        }
    }


    private void loadRemotePage() {
        // Errors gathered during the load are saved under a fixed tag in onActionDone.
        ErrorStrings.clear();
        mediaDataAccess.loadRemoteFiles(mediaTab.type, frontCount, otherCount, pageSize, new LoadFilesActionListener(handler) {
            @Override
            public void onPreAction() {
                showRefreshing();
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                if (items.size() > 0) {
                    // The new page is appended and the counts recomputed, and the adapter is
                    // rebuilt from every page loaded so far.
                    remoteItems.addAll(items);
                    countCameras();
                    hideEmptyView();
                    adapter.clearItems();
                    adapter.setItems(remoteItems);
                    if (filterRange != null) {
                        applyTimeFilter(filterRange.start, filterRange.end);
                    }
                    restoreLastPlayed();
                    // A page shorter than the page size means the end was reached. Example: page
                    // size 20 and 12 items received hide the footer; 20 received show the
                    // load-more label.
                    if (items.size() < DrHelper.get().mediaPageSize()) {
                        adapter.hideFooter();
                    } else {
                        adapter.showFooter("点击加载更多");
                    }
                    // Rows of the new page start unchecked, so the all-checked state may have
                    // changed.
                    if (adapter.isChecking()) {
                        updateAllCheckedState();
                    }
                } else {
                    adapter.hideFooter();
                    // An empty page keeps the pages already loaded on screen and only hides the
                    // footer.
                    if (remoteItems.size() > 0) {
                        hideEmptyView();
                    } else {
                        showEmptyMessage(R.string.no_data_remote);
                    }
                }
            }

            @Override
            public void onActionFailed(String msg) {
                // An unexpected end of stream gets its own footer label and empty message. Other
                // errors show the retry label, or the generic failure message when no page is
                // loaded yet.
                if (msg != null && msg.startsWith("unexpected end of stream")) {
                    if (remoteItems.size() > 0) {
                        adapter.showFooter("加载中，请稍后再试");
                    } else {
                        adapter.hideFooter();
                        showEmptyMessage(R.string.data_load_failed_eof);
                    }
                } else {
                    if (remoteItems.size() > 0) {
                        adapter.showFooter("加载失败，请重试");
                    } else {
                        adapter.hideFooter();
                        showEmptyMessage(R.string.data_load_failed);
                    }
                }
                ErrorStrings.add(msg);
            }

            public void onActionDone() {
                hideRefreshing();
                ErrorStrings.save("doLoadFromRemoteWithPagenation");
            }
        });
    }

    /**
     * Loads the whole remote list at once when paging is off.
     */
    private void loadRemoteAll() {
        ErrorStrings.clear();
        mediaDataAccess.loadRemoteFiles(mediaTab.type, new LoadFilesActionListener(handler) {
            @Override
            public void onPreAction() {
                showRefreshing();
                adapter.clearItems();
                showEmptyMessage(R.string.data_loading);
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                // Records in HotStatus that this page key has had a successful load.
                if (!HotStatus.isLoaded(pageKey)) {
                    HotStatus.markLoaded(pageKey);
                }
                if (items.size() > 0) {
                    hideEmptyView();
                    adapter.clearItems();
                    adapter.setItems(items);
                    if (filterRange != null) {
                        applyTimeFilter(filterRange.start, filterRange.end);
                    }
                    restoreLastPlayed();
                } else {
                    adapter.clearItems();
                    if (filterRange != null) {
                        clearTimeFilter();
                    }
                    if (subTab.local) {
                        showEmptyMessage(emptyLocalMessageRes);
                    } else {
                        showEmptyMessage(R.string.no_data_remote);
                    }
                }
            }

            @Override
            public void onActionFailed(String msg) {
                showEmptyMessage(R.string.data_load_failed);
                ErrorStrings.add(msg);
            }

            @Override
            public void onActionDone() {
                hideRefreshing();
                ErrorStrings.save("doLoadFromRemoteFull");
            }
        });
    }

    /**
     * Posted to the view so the change runs after any pending layout, on the view's thread.
     */
    private void showRefreshing() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    private boolean isRefreshing() {
        return swipeRefresh.isRefreshing();
    }

    private void hideRefreshing() {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Public so the file-action listeners can show the empty view.
     */
    public void showEmptyMessage(int messageRes) {
        emptyMessage.setText(messageRes);
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private String formatDayLabel(long time) {
        tempDate.setTime(time);
        return monthDayFormat.format(tempDate);
    }

    public String formatDateTime(long time) {
        tempDate.setTime(time);
        return dateTimeFormat.format(tempDate);
    }

    /**
     * In checking mode a click toggles the item. For remote tabs without multi-select, every other
     * item is unchecked first, so at most one stays selected; clicking the one already selected
     * keeps it selected. Outside checking mode, videos go to playVideo and photos to playItem.
     */
    @Override
    public void onItemClicked(MediaItem item, int pos) {
        if (adapter.isChecking()) {
            if (!subTab.local && !DrHelper.get().enableMultiSelect()) {
                adapter.uncheckAll();
            }
            item.checked = !item.checked;
            adapter.notifyItemChanged(pos);
            updateAllCheckedState();
            updateActionButtons();
            sendCheckingBroadcast();
        } else if (subTab.video) {
            playVideo(item);
        } else {
            playItem(item);
        }
    }

    /**
     * Last all-checked state that was broadcast; it lets updateAllCheckedState send only on a
     * change.
     */
    private boolean allChecked = false;

    private void updateAllCheckedState() {
        // An empty list never counts as all checked.
        boolean val = adapter.getDisplayCount() != 0 && adapter.isAllChecked();
        if (allChecked != val) {
            allChecked = val;
            if (val) {
                LocalBroadcastManager.getInstance(getContext())
                        .sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE"));
            } else {
                LocalBroadcastManager.getInstance(getContext())
                        .sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL"));
            }
        }
    }

    /**
     * All four buttons are enabled together as soon as any item is checked. Their icons and text
     * color switch between the enabled and disabled sets.
     */
    private void updateActionButtons() {
        boolean selecting = adapter.isChecking();
        actionPanel.setVisibility(selecting ? View.VISIBLE : View.GONE);
        int enableColor = Color.parseColor("#000000");
        int disableColor = Color.parseColor("#B2B2B2");
        int color;
        if (!selecting || !adapter.hasChecked()) {
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete_dis, 0, 0);
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lock_dis, 0, 0);
            unlockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlock_dis, 0, 0);
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_dis, 0, 0);
            deleteButton.setEnabled(false);
            lockButton.setEnabled(false);
            unlockButton.setEnabled(false);
            downloadButton.setEnabled(false);
            color = disableColor;
        } else {
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete_ava, 0, 0);
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lock_ava, 0, 0);
            unlockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlock_ava, 0, 0);
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_ava, 0, 0);
            deleteButton.setEnabled(true);
            lockButton.setEnabled(true);
            unlockButton.setEnabled(true);
            downloadButton.setEnabled(true);
            color = enableColor;
        }
        deleteButton.setTextColor(color);
        lockButton.setTextColor(color);
        unlockButton.setTextColor(color);
        downloadButton.setTextColor(color);
    }

    /**
     * A long press outside checking mode requests checking mode by broadcast and toggles the
     * pressed item. Inside checking mode a long press does nothing here.
     */
    @Override
    public void onItemChecked(MediaItem item, int pos) {
        if (!adapter.isChecking()) {
            MediaUtils.doEnterChecking(getContext());
            item.checked = !item.checked;
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Unregisters the two receivers that onCreateView registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(groupChangedReceiver);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_delete) {
            confirmDelete();
            MobclickAgent.onEvent(getContext(), "click_list_delete");
        } else if (id == R.id.action_lock) {
            confirmLock();
        } else if (id == R.id.action_unlock) {
            confirmUnlock();
        } else if (id == R.id.action_download) {
            downloadFiles();
        } else if (id == R.id.media_filter) {
            openTimeFilter();
        } else if (id == R.id.media_filter_close) {
            clearTimeFilter();
        } else if (id == R.id.media_list_layout) {
            switchLayout();
        }
    }

    /**
     * The question differs for downloaded local files and files on the device; the local flag is
     * captured for the confirm callback.
     */
    private void confirmDelete() {
        final boolean local = subTab.local;
        String fmt = local ? "您确定要删除已下载的选中文件吗？" : "您确定要从记录仪删除选中的文件吗？";
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(getContext())
                .setMsg(fmt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                        deleteFiles(local);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void confirmLock() {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(getContext())
                .setMsg("您确定要锁定选中的文件吗？")
                .setSubMsg("文件锁定后会移至“锁定”视频列表")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                        lockFiles();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void confirmUnlock() {
        TimaMsgDialog dialog = new TimaMsgDialog.Builder(getContext())
                .setMsg("您确定要解锁选中的文件吗？")
                .setSubMsg("文件解锁后会移至“一般”视频列表")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                        unlockFiles();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Every file action resets cancelled and sends the checked rows of the display list. Its
     * listener then owns the dialog, the toasts and the list update.
     */
    private void deleteFiles(boolean local) {
        cancelled = false;
        List<MediaItem> items = adapter.getCheckedItems();
        mediaDataAccess.deleteFiles(mediaTab.type, local, items, new DeleteFilesListener(this, handler));
    }

    private void lockFiles() {
        cancelled = false;
        List<MediaItem> items = adapter.getCheckedItems();
        mediaDataAccess.lockFiles(items, new LockFilesListener(this, handler));
    }

    private void unlockFiles() {
        cancelled = false;
        List<MediaItem> items = adapter.getCheckedItems();
        mediaDataAccess.unlockFiles(mediaTab.type, items, new UnlockFilesListener(this, handler));
    }

    /**
     * Unlike delete, lock and unlock, download starts without a confirmation dialog.
     */
    private void downloadFiles() {
        if (subTab.video) {
            MobclickAgent.onEvent(getContext(), "list_download_video");
        } else {
            MobclickAgent.onEvent(getContext(), "list_download_photo");
        }
        cancelled = false;
        List<MediaItem> items = adapter.getCheckedItems();
        mediaDataAccess.downloadFiles(items, subTab.video, new DownloadFilesListener(this, handler));
    }

    protected void playVideo(final MediaItem item) {
        // Saves the first visible position of the first span so that restoreLastPlayed can scroll
        // back after playback.
        firstVisiblePosition = layoutManager.findFirstVisibleItemPositions(null)[0];
        if (subTab.local) {
            prepareVideoTrace(item);
            MobclickAgent.onEvent(getContext(), "play_local_album_video");
        } else {
            playMedia(item, true);
            MobclickAgent.onEvent(getContext(), "play_tachograph_video");
        }
    }

    /**
     * Dismissing before showing reshows one dialog instead of stacking a second. Nothing happens
     * while the activity is finishing.
     */
    private void showLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(activity);
                }
                loadingDialog.dismiss();
                loadingDialog.show();
            }
        });
    }

    private void hideLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Only one trace lookup runs at a time: a tap while loadThread is set is ignored. The thread
     * gathers the device points and both phone trace windows, then plays on the UI thread. It
     * clears loadThread when it ends.
     */
    private void prepareVideoTrace(final MediaItem item) {
        if (loadThread == null) {
            showLoading();
            loadThread = new Thread() {
                @Override
                public void run() {
                    System.currentTimeMillis();
                    final List<Poi> pois = parseActivePois(item.url);
                    final List<Poi> tracePoisStart = buildTracePois(item, true);
                    final List<Poi> tracePoisStop = buildTracePois(item, false);
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                hideLoading();
                                chooseTraceAndPlay(item, pois, tracePoisStart, tracePoisStop);
                            }
                        });
                    }
                    loadThread = null;
                }
            };
            loadThread.start();
        }
    }

    /**
     * The menu opens when the device points or the chosen trace window are present; with neither,
     * the video plugin opens directly.
     */
    private void chooseTraceAndPlay(MediaItem item, List<Poi> pois, List<Poi> tracePoisStart, List<Poi> tracePoisStop) {
        // "trace_match_start" (default true) picks which window counts as having a trace:
        // tracePoisStart starts at the item time, tracePoisStop ends at it.
        boolean traceMatch = SPUtils.getInstance().getBoolean("trace_match_start", true);
        boolean hasTrace;
        if (traceMatch) {
            hasTrace = tracePoisStart != null;
        } else {
            hasTrace = tracePoisStop != null;
        }

        if (pois != null || hasTrace) {
            showTraceMenu(item, pois, tracePoisStart, tracePoisStop, hasTrace);
        } else {
            Log.d("MediaListFragment.java", "parseTSFile Result is null!");
            openVideoPlugin(item);
        }
    }

    /**
     * Looks up stored locations over a window as long as the video. With forward, the window
     * starts at item.time. Otherwise it ends there. For example, for a 60 s video at 10:00:00 the
     * windows are 10:00:00–10:01:00 or 09:59:00–10:00:00. A non-positive duration gives no lookup.
     */
    private List<Poi> buildTracePois(MediaItem item, boolean forward) {
        List<Poi> pois = new ArrayList<>();
        long duration = getVideoDuration(item.url);
        Log.d("MediaListFragment.java", "parseTrace, duration:" + duration);
        if (duration > 0) {
            long start;
            if (forward) {
                start = item.time;
            } else {
                start = item.time - duration;
            }
            // The window is always as long as the video; only its start moves.
            long end = start + duration;
            List<TraceLoc> locs = TraceDBKit.listLoc(start, end, 1000L);
            Log.d("MediaListFragment.java", "parseTrace after locs:" + locs.size());
            if (locs.size() > 0) {
                for (TraceLoc loc : locs) {
                    Poi poi = new Poi();
                    poi.latitude = (float) loc.lat;
                    poi.longitude = (float) loc.lng;
                    poi.angle = loc.angle;
                    poi.speed = loc.speed * 3.6f;
                    poi.active = true;
                    poi.event = false;
                    pois.add(poi);
                }
            }
        }
        // Returns null rather than an empty list, so callers can test for a trace with a null
        // check.
        return pois.size() > 0 ? pois : null;
    }

    /**
     * Returns -1 outside MediaListActivity. buildTracePois then looks nothing up.
     */
    private long getVideoDuration(String url) {
        long duration;
        if (!(getActivity() instanceof MediaListActivity)) {
            Log.d("MediaListFragment.java", "Not from MJediaListActivity?");
            duration = -1;
        } else {
            duration = VideoUtil.getVideoDurationSync(url);
        }
        return duration;
    }

    /**
     * The whole list is returned if at least one point is active; a list with no active point
     * counts as none.
     */
    private List<Poi> parseActivePois(String url) {
        List<Poi> pois = DrHelper.get().parseVideoFile(url);
        if (pois != null) {
            for (Poi poi : pois) {
                if (poi.active) {
                    return pois;
                }
            }
        }
        return null;
    }

    /**
     * The full sorted item list and this item's index go to HotStatus for the player, which opens
     * under request code 1.
     */
    private void openVideoPlugin(MediaItem item) {
        if (this.activity instanceof MediaListActivity) {
            ((MediaListActivity) this.activity).homeWatcher.setNextHomeEvent(false);
        }
        List<MediaItem> items = adapter.getAllItems();
        int idx = items.indexOf(item);
        HotStatus.setSwapData(items, idx, subTab.local);
        HotStatus.setLocal(subTab.local);
        HotStatus.setDelete(subTab.action.hasDelete());
        startActivityForResult(Small.getIntentOfUri("plugin.common.dr/video", activity), 1);
    }

    /**
     * Runs only inside MediaListActivity. The device option maps the file's own points. The phone
     * option, after a VIP check, maps both trace windows. The none option plays the video without
     * a map.
     */
    private void showTraceMenu(final MediaItem item, final List<Poi> pois, final List<Poi> tracePoisStart, final List<Poi> tracePoisStop, boolean hasTrace) {
        if (this.activity instanceof MediaListActivity) {
            ((MediaListActivity) this.activity).homeWatcher.setNextHomeEvent(false);
            ((MediaListActivity) this.activity).showTraceOptions(new MediaListActivity.VideoTraceListener() {
                @Override
                public void onTraceSelected(int idx) {
                    switch (idx) {
                        case R.id.video_trace_device:
                            openVideoMap(item, pois, null, false);
                            break;
                        case R.id.video_trace_mobile:
                            MobclickAgent.onEvent(getContext(), "play_local_video_footprint");
                            if (UserManage.getInstance().checkVIP(getContext(), "car_track")) {
                                openVideoMap(item, tracePoisStart, tracePoisStop, true);
                            }
                            break;
                        case R.id.video_trace_none:
                            openVideoPlugin(item);
                            break;
                    }
                }
            }, pois != null, hasTrace);
        }
    }

    /**
     * The point lists and the item go through HotStatus; fromTrace tells the map screen which
     * source was chosen. The transition animation is turned off.
     */
    private void openVideoMap(MediaItem item, List<Poi> pois, List<Poi> pois2, boolean fromTrace) {
        adapter.getAllItems();
        HotStatus.setPois(pois, pois2);
        HotStatus.setSwapItem(item);
        HotStatus.setLocal(subTab.local);
        HotStatus.setDelete(subTab.action.hasDelete());
        Intent it = Small.getIntentOfUri("plugin.common.dr/video_map", activity);
        it.putExtra("fromTrace", fromTrace);
        startActivityForResult(it, 1);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Local photos open directly; remote photos go through playMedia so the device is notified
     * first.
     */
    protected void playItem(MediaItem item) {
        if (subTab.local) {
            openPhotoPlugin(item);
        } else {
            playMedia(item, false);
        }
    }

    /**
     * Saves the scroll position, hands the list and index to HotStatus and opens the photo plugin
     * under request code 2.
     */
    private void openPhotoPlugin(MediaItem item) {
        if (this.activity instanceof MediaListActivity) {
            ((MediaListActivity) this.activity).homeWatcher.setNextHomeEvent(false);
        }
        MobclickAgent.onEvent(getContext(), subTab.local ? "play_local_album_photo" : "play_tachograph_photo");
        firstVisiblePosition = layoutManager.findFirstVisibleItemPositions(null)[0];
        List<MediaItem> items = adapter.getAllItems();
        int idx = items.indexOf(item);
        HotStatus.setSwapData(items, idx, subTab.local);
        HotStatus.setDelete(subTab.action.hasDelete());
        startActivityForResult(Small.getIntentOfUri("plugin.common.dr/photo", activity), 2);
    }

    /**
     * Local files open at once. For remote files the device is notified first, and the plugin
     * opens only after the callback's done runs.
     */
    private void playMedia(final MediaItem item, final boolean video) {
        if (subTab.local) {
            if (video) {
                openVideoPlugin(item);
            } else {
                openPhotoPlugin(item);
            }
        } else {
            showLoading();
            DrHelper.get().notifyDVRAppEnterPlaying(new DrHelper.CommandCallback(activity) {
                @Override
                public void done() {
                    Log.d("MediaListFragment.java", "notifyDVRAppEnterPlaying done");
                    hideLoading();
                    if (video) {
                        openVideoPlugin(item);
                    } else {
                        openPhotoPlugin(item);
                    }
                }
            });
        }
    }

    /**
     * Codes 1 and 2 are player results: LAST_NAME sets the row to mark, and NEED_REFRESH reloads
     * the list. Code 123 is the time filter, where -1 for both ends means the filter was cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    HotStatus.getItems();
                    lastPlayedName = data.getStringExtra("LAST_NAME");
                    boolean needRefresh = data.getBooleanExtra("NEED_REFRESH", false);
                    if (needRefresh) {
                        loadData(true);
                    } else {
                        restoreLastPlayed();
                    }
                }
                break;
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    long start = data.getLongExtra("start", -1);
                    long end = data.getLongExtra("end", -1);
                    if (start == -1 && end == -1) {
                        clearTimeFilter();
                    } else {
                        applyTimeFilter(start, end);
                    }
                }
                break;
        }
    }

    protected void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    protected void showToastRes(int rid) {
        Toast.makeText(activity, rid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inserts a header before each new day label, and each content row records its header's
     * position. Example: two items on one day and one on the next give header 0, item, item,
     * header 3, item; the second header's index is 2 items plus 1 header.
     */
    private List<MediaItem> groupByDay(List<MediaItem> items) {
        List<MediaItem> results = new ArrayList<>();
        if (items != null) {
            MediaUtils.sort(items);
            String lastTimeKey = null;
            int headerCount = 0, itemCount = 0, headerIdx = 0;
            for (MediaItem item : items) {
                long time = item.time;
                String timeKey = formatDayLabel(time);
                String showTime = formatDateTime(time);
                if (!timeKey.equals(lastTimeKey)) {
                    // position of the new header in the grouped list
                    headerIdx = itemCount + headerCount;
                    MediaItem headItem = new MediaItem();
                    headItem.time = time;
                    MediaItem headerItem = headItem.asHeaderItem(timeKey, headerIdx);
                    results.add(headerItem);
                    headerCount++;
                } else {
                    timeKey = lastTimeKey;
                }
                results.add(item.asContentItem(showTime, headerIdx));
                itemCount++;
                lastTimeKey = timeKey;
            }
        }
        return results;
    }

    /**
     * Used for every view type, so view lookups may be null for header and footer layouts. Each
     * holder keeps its own queue of pending size requests.
     */
    class MediaItemViewHolder extends RecyclerView.ViewHolder {

        private TextView fileNameView;
        private TextView dateView;
        private TextView timeView;
        private AspectRatioImageView previewView;
        private ImageView cameraIndicator;
        private TextView durationView;
        private TextView sizeView;
        private View durationPanel;
        private View lastPlayedMark;
        private ImageView downloadOkIndicator;
        private ImageView downloadSuspendIndicator;
        private ImageView lockIndicator;
        private CheckBox checkBox;

        private int lastPlayedBgColor = Color.parseColor("#F7F7F7");
        private int normalBgColor = Color.parseColor("#FFFFFF");

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            fileNameView = (TextView) itemView.findViewById(R.id.file_name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            timeView = (TextView) itemView.findViewById(R.id.time);
            previewView = (AspectRatioImageView) itemView.findViewById(R.id.preview);
            cameraIndicator = (ImageView) itemView.findViewById(R.id.camera_indicator);
            durationPanel = itemView.findViewById(R.id.duration_panel);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            downloadOkIndicator = (ImageView) itemView.findViewById(R.id.download_ok_indicator);
            downloadSuspendIndicator = (ImageView) itemView.findViewById(R.id.download_suspend_indicator);
            lockIndicator = (ImageView) itemView.findViewById(R.id.lock_indicator);
            sizeView = (TextView) itemView.findViewById(R.id.size);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_media);
            lastPlayedMark = itemView.findViewById(R.id.last_played_mark);

            // Video previews use 16:9 and photos 4:3.
            if (previewView != null) {
                if (subTab.video) {
                    previewView.setWidthHeightRatio(16f / 9f);
                } else {
                    previewView.setWidthHeightRatio(4f / 3f);
                }
            }
        }

        public void bind(MediaItem item, int pos) {
            // Headers show the today text when their label matches today's; footers show only
            // their label.
            if (item.header) {
                if (todayLabel.equals(item.showTime)) {
                    dateView.setText("今天");
                } else {
                    dateView.setText(item.showTime);
                }
                return;
            }
            if (item.footer) {
                fileNameView.setText(item.name);
                return;
            }
            if (fileNameView != null) {
                fileNameView.setText(item.name);
            }
            if (timeView != null) {
                timeView.setText(item.showTime);
            }
            // With device file sizes turned on, local items show their stored size or a
            // placeholder. Remote sizes are fetched only in list layout or for videos, because
            // grid photos hide the size. item.pos is stored so that the fetch can redraw the right
            // row.
            if (DrHelper.get().enableHisiliconFileSize()) {
                if (subTab.local) {
                    sizeView.setText(item.sizeStr == null ? "--M" : item.sizeStr);
                } else {
                    if (!gridLayout || subTab.video) {
                        item.pos = pos;
                        loadSize(item);
                    }
                }
            } else {
                sizeView.setText(item.sizeStr);
            }
            durationView.setText("");
            // In grid layout only video rows show size and duration; list layout keeps its own
            // layout settings.
            if (gridLayout) {
                if (subTab.video) {
                    sizeView.setVisibility(View.VISIBLE);
                    durationPanel.setVisibility(View.VISIBLE);
                } else {
                    sizeView.setVisibility(View.GONE);
                    durationPanel.setVisibility(View.GONE);
                }
            }

            // The last-played item gets a mark in grid layout and a tinted background in list
            // layout.
            if (gridLayout) {
                lastPlayedMark.setVisibility(item.isLastPlayed ? View.VISIBLE : View.GONE);
            } else {
                itemView.setBackgroundColor(item.isLastPlayed ? lastPlayedBgColor : normalBgColor);
            }

            if (gridLayout && previewView != null) {
                loadThumbnail(item, pos);
            }

            boolean download = false, downloadSuspend = false;
            // Download indicators apply only to remote items, checked against the local media
            // path.
            if (!subTab.local) {
                download = MediaUtils.isDownloaded(item, mediaPath);
                downloadSuspend = MediaUtils.hasDownloadCache(item, mediaPath);
            }

            downloadOkIndicator.setVisibility(download ? View.VISIBLE : View.GONE);
            downloadSuspendIndicator.setVisibility(downloadSuspend ? View.VISIBLE : View.GONE);
            lockIndicator.setVisibility(item.isEvent ? View.VISIBLE : View.GONE);
            if (adapter.isChecking()) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }
            checkBox.setChecked(item.checked);
            // Each of camId 8, 2, 4, 6 and 5 selects its own icon; any other id, or the setting
            // turned off, hides the indicator.
            if (DrHelper.get().showCameraId()) {
                switch (item.camId) {
                    case 8:
                        cameraIndicator.setVisibility(View.VISIBLE);
                        cameraIndicator.setImageResource(R.drawable.front_icon);
                        break;
                    case 2:
                        cameraIndicator.setVisibility(View.VISIBLE);
                        cameraIndicator.setImageResource(R.drawable.back_icon);
                        break;
                    case 4:
                        cameraIndicator.setVisibility(View.VISIBLE);
                        cameraIndicator.setImageResource(R.drawable.left_icon);
                        break;
                    case 6:
                        cameraIndicator.setVisibility(View.VISIBLE);
                        cameraIndicator.setImageResource(R.drawable.right_icon);
                        break;
                    case 5:
                        cameraIndicator.setVisibility(View.VISIBLE);
                        cameraIndicator.setImageResource(R.drawable.in_car_icon);
                        break;
                    default:
                        cameraIndicator.setVisibility(View.GONE);
                        break;
                }
            } else {
                cameraIndicator.setVisibility(View.GONE);
            }
        }

        private HashMap<String, MediaItem> pendingSizes = new HashMap<>();
        boolean loadingSize = false;

        /**
         * A cached size is shown at once. Otherwise a placeholder is shown and the view's tag
         * records the path being waited for. When the holder is rebound to another path, the old
         * pending entry is dropped and the new path is queued.
         */
        private void loadSize(MediaItem item) {
            if (item.sizeStr != null) {
                sizeView.setText(item.sizeStr);
                return;
            }
            sizeView.setText("--M");
            String path = item.remotePath;
            String tag = (String) sizeView.getTag();
            if (tag != null && tag != path) {
                pendingSizes.remove(tag);
            }
            if (!pendingSizes.containsKey(path)) {
                pendingSizes.put(path, item);
                sizeView.setTag(path);
                fetchNextSize();
            }
        }

        /**
         * At most one request runs per holder; each callback clears loadingSize and starts the
         * next pending entry. The formatted size is stored on the item so later binds show it
         * without a request. The view text changes only if the tag still names this path.
         */
        private void fetchNextSize() {
            if (loadingSize || pendingSizes.size() == 0) return;
            final MediaItem next = pendingSizes.values().iterator().next();
            loadingSize = true;
            DeviceApi.getFileInfo(next.remotePath, new ApiCallback<FileInfoResponse>() {
                @Override
                public void onSuccess(final FileInfoResponse response) {
                    pendingSizes.remove(next.remotePath);
                    if (response.isOK()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.isFinishing()) return;
                                next.sizeStr = MediaUtils.formatFileSize(response.size);
                                if (next.remotePath == sizeView.getTag()) {
                                    sizeView.setText(next.sizeStr);
                                }
                                adapter.notifyItemChanged(next.pos);
                                loadingSize = false;
                                fetchNextSize(); // fetch next
                            }
                        });
                    } else {
                        loadingSize = false;
                        fetchNextSize(); // fetch next
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    pendingSizes.remove(next.remotePath);
                    loadingSize = false;
                    fetchNextSize(); // fetch next
                }
            });
        }

        /**
         * Downloaded files show from the local copy. Remote videos use the thumbnail, or the video
         * URL when there is none. Remote photos under 512 * 1024 = 524288 bytes load the full URL,
         * and larger ones load the thumbnail; a 300000-byte photo loads its URL.
         */
        private void loadThumbnail(MediaItem item, int pos) {
            if (previewView != null) {
                boolean downloaded = MediaUtils.isDownloaded(item, mediaPath);
                if (subTab.video) {
                    if (downloaded) {
                        String path = MediaUtils.buildLocalPath(mediaPath, item);
                        GlideHelper.displayCached(self, previewView, path, handler);
                    } else {
                        if (!TextUtils.isEmpty(item.thumbnail)) {
                            GlideHelper.display(self, previewView, item.thumbnail, handler);
                        } else {
                            GlideHelper.displayCached(self, previewView, item.url, handler);
                        }
                    }
                } else {
                    if (downloaded) {
                        String path = MediaUtils.buildLocalPath(mediaPath, item);
                        Glide.with(self).load(path)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .placeholder(R.drawable.default_image)
                                .error(R.drawable.default_image_not)
                                .dontAnimate()
                                .into(previewView);
                    } else {
                        String thumbnail = item.thumbnail;
                        String path;
                        if (item.size < 512 * 1024) {
                            path = item.url;
                        } else {
                            path = thumbnail;
                        }
                        GlideHelper.display(self, previewView, path, handler);
                    }
                }
            }
        }
    }

    /**
     * allItems holds the sorted content items only. displayItems is what the RecyclerView shows:
     * day headers, content rows and possibly the footer, restricted to the time filter when one is
     * active. Positions in every callback refer to displayItems.
     */
    class MediaAdapter extends RecyclerView.Adapter<MediaItemViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {

        private MediaItemCallback listener;
        private LayoutInflater inflater;
        private RecyclerView recycler;
        private ArrayList<MediaItem> displayItems;
        private ArrayList<MediaItem> allItems;
        private boolean checkingMode = false;


        public MediaAdapter(Context context, RecyclerView recycler, MediaItemCallback listener) {
            this.inflater = LayoutInflater.from(context);
            this.recycler = recycler;
            this.listener = listener;
            allItems = new ArrayList<>();
            displayItems = new ArrayList<>();
        }

        /**
         * Header and footer rows are skipped so their checked state is never set.
         */
        public void checkAll() {
            for (MediaItem item : displayItems) {
                if (item.footer || item.header) continue;
                item.checked = true;
            }
            notifyDataSetChanged();
        }

        public boolean isAllChecked() {
            for (MediaItem item : displayItems) {
                if (item.footer || item.header) continue;
                if (!item.checked) return false;
            }
            return true;
        }

        public void uncheckAll() {
            for (MediaItem item : displayItems) {
                if (item.footer || item.header) continue;
                item.checked = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Counts header and footer rows too.
         */
        public boolean isEmpty() {
            return this.displayItems.size() == 0;
        }

        public boolean isChecking() {
            return this.checkingMode;
        }

        public void enterChecking() {
            this.checkingMode = true;
            notifyDataSetChanged();
        }

        /**
         * Leaving checking mode also unchecks every item, which redraws the list.
         */
        public void exitChecking() {
            this.checkingMode = false;
            adapter.uncheckAll();
        }

        public boolean hasChecked() {
            for (MediaItem item : displayItems) {
                if (item.checked) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns a new list in display order; header and footer rows are included only if their
         * checked flag is set.
         */
        public List<MediaItem> getCheckedItems() {
            List<MediaItem> items = new ArrayList<>();
            for (MediaItem item : displayItems) {
                if (item.checked) {
                    items.add(item);
                }
            }
            return items;
        }

        /**
         * Returns the live list, so callers that change its items affect the display.
         */
        public List<MediaItem> getDisplayItems() {
            return this.displayItems;
        }

        public List<MediaItem> getAllItems() {
            return allItems;
        }

        public void clearItems() {
            this.displayItems.clear();
            this.allItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends to allItems and sorts it, but groups only the items passed in. Callers clear the
         * adapter first so the display matches allItems.
         */
        public void setItems(List<MediaItem> items) {
            allItems.addAll(items);
            MediaUtils.sort(allItems);
            List<MediaItem> values = groupByDay(items);
            this.displayItems.addAll(values);
            notifyDataSetChanged();
        }

        /**
         * Removes the footer and appends it again so it always ends the list. A null name keeps
         * the current label.
         */
        public void showFooter(String name) {
            if (this.displayItems.contains(footerItem)) {
                this.displayItems.remove(footerItem);
            }
            if (name != null) {
                footerItem.name = name;
            }
            this.displayItems.add(footerItem);
            notifyDataSetChanged();
        }

        public boolean hasFooter() {
            return this.displayItems.contains(footerItem);
        }

        /**
         * Also resets the label to empty, the state that stops load-more on scroll.
         */
        public void hideFooter() {
            if (this.displayItems.contains(footerItem)) {
                this.displayItems.remove(footerItem);
            }
            footerItem.name = "";
            notifyDataSetChanged();
        }

        /**
         * Keeps items whose time lies in the inclusive range from start to end, grouped by day.
         * The footer is not added back.
         */
        public void filterByTime(long start, long end) {
            this.displayItems.clear();
            List<MediaItem> items = new ArrayList<>();
            for (MediaItem item : allItems) {
                if (item.time < start || item.time > end) continue;
                items.add(item);
            }
            List<MediaItem> values = groupByDay(items);
            displayItems.addAll(values);
            notifyDataSetChanged();
        }

        public void resetFilter() {
            displayItems.clear();
            List<MediaItem> values = groupByDay(allItems);
            displayItems.addAll(values);
            notifyDataSetChanged();
        }

        /**
         * Regroups from allItems, so any filter view is dropped. In paged mode the items also
         * leave remoteItems, the camera counts are recounted, and a footer that was showing is
         * added back.
         */
        public void removeItems(List<MediaItem> items) {
            boolean hasFooter = hasFooter();
            allItems.removeAll(items);
            List<MediaItem> values = groupByDay(allItems);
            displayItems.clear();
            displayItems.addAll(values);
            if (paged) {
                remoteItems.removeAll(items);
                countCameras();
                if (hasFooter) {
                    showFooter(null);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Includes headers and footer, so 0 means the list is completely empty.
         */
        public int getDisplayCount() {
            return this.displayItems.size();
        }

        @Override
        public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case viewTypeHeader:
                    view = inflater.inflate(R.layout.media_item_header, parent, false);
                    break;
                case viewTypeGrid:
                    view = inflater.inflate(R.layout.media_item_content, parent, false);
                    view.setOnClickListener(this);
                    view.setLongClickable(true);
                    view.setOnLongClickListener(this);
                    break;
                case viewTypeList:
                    view = inflater.inflate(R.layout.media_item_content_list, parent, false);
                    view.setOnClickListener(this);
                    view.setLongClickable(true);
                    view.setOnLongClickListener(this);
                    break;
                // Footer rows load the next remote page when clicked.
                case viewTypeFooter:
                    view = inflater.inflate(R.layout.media_item_footer, parent, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            loadRemote(false);
                        }
                    });
                    break;
            }
            return new MediaItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MediaItemViewHolder holder, int position) {
            MediaItem item = displayItems.get(position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
            switch (getItemViewType(position)) {
                case viewTypeHeader:
                case viewTypeFooter:
                    // Headers and the footer span every column; content rows take one span.
                    layoutParams.setFullSpan(true);
                    break;
                default:
                    layoutParams.setFullSpan(false);
                    break;
            }
            holder.itemView.setLayoutParams(layoutParams);
            holder.bind(item, position);
        }

        public int getItemViewType(int position) {
            int viewType;
            // NO_POSITION is treated as a content row.
            if (position == RecyclerView.NO_POSITION || !displayItems.get(position).header) {
                if (position != RecyclerView.NO_POSITION && displayItems.get(position).footer) {
                    viewType = viewTypeFooter;
                } else {
                    viewType = gridLayout ? viewTypeGrid : viewTypeList;
                }
            } else {
                viewType = viewTypeHeader;
            }
            return viewType;
        }

        public int getItemCount() {
            return this.displayItems.size();
        }

        public void onClick(View v) {
            int pos = recycler.getChildAdapterPosition(v);
            if (pos != RecyclerView.NO_POSITION) {
                MediaItem item = this.displayItems.get(pos);
                listener.onItemClicked(item, pos);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = recycler.getChildAdapterPosition(v);
            if (pos != RecyclerView.NO_POSITION) {
                MediaItem item = this.displayItems.get(pos);
                listener.onItemChecked(item, pos);
            }
            return true;
        }
    }

    /**
     * Time filter bounds in milliseconds, both inclusive, kept so that reloads can apply them
     * again.
     */
    private class FilterRange {

        public long start;
        public long end;

        public FilterRange(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }
}
