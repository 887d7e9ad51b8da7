/*
 * Shows one media tab's files, from a dashcam device or from local storage, as a date-grouped grid
 * or list with time filtering, multi-select actions and hand-off to playback screens. onCreate
 * resolves the tab and sub-tab from the fragment arguments and MediaConfig. onCreateView wires the
 * RecyclerView, pull-to-refresh and local broadcast receivers, and then loadIfVisible starts the
 * first load once this tab is the visible one. Every loader clears MediaListAdapter and fills it
 * again: allItems keeps the raw sorted items, and displayItems is rebuilt with synthetic day
 * header rows and an optional footer row. Delete, lock, unlock and download go through
 * MediaDataAccess, and each of their onActionDone callbacks leaves checking mode. Playback passes
 * its data through HotStatus, and its result comes back in onActivityResult.
 */
package com.quarero.app.common.dr.medialist.fragments;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.common.dr.R;
import com.quarero.app.common.dr.connect.ConnectHelper;
import com.quarero.app.common.dr.medialist.MediaListActivity;
import com.quarero.app.common.dr.medialist.TimeFilterActivity;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.user.UserManage;
import com.quarero.carnet.util.ToastUtils;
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


/**
 * The fragment is the adapter's item click listener and also the click listener for the filter,
 * layout and action buttons, which onClick tells apart by view id.
 */
public class MediaListFragment extends Fragment implements OnMediaItemClickListener, View.OnClickListener {
    public static final String ARG_IDX = "ARG_IDX";
    public static final String ARG_SUB_IDX = "ARG_SUB_IDX";
    private static final String logTag = "MediaListFragment.java";

    /**
     * The footer item's name is both its visible text and the paging state: loadRemoteData and the
     * load-more scroll listener compare it with these strings to decide whether a page request is
     * already running or may start.
     */
    private static final String loadingFooterText = "加载中...";
    private static final String loadMoreFooterText = "点击加载更多";
    private static final String loadFailedFooterText = "加载失败，请重试";
    private static final String loadingWaitFooterText = "加载中，请稍后再试";
    /**
     * Footer name used when no footer message applies; set in onCreate and by removeFooter, so it
     * matches none of the footer texts above.
     */
    private static final String emptyText = "";

    /**
     * String resources shown in the empty view; the local one is used for sub-tabs backed by local
     * storage and the remote one for device-backed sub-tabs.
     */
    private static int noDataLocalRes = R.string.no_data_local;
    private static final int noDataRemoteRes = R.string.no_data_remote;

    private static final int loadFailedRes = R.string.data_load_failed;
    private static final int loadFailedEofRes = R.string.data_load_failed_eof;
    private static final int loadingRes = R.string.data_loading;

    /**
     * Request codes routed in onActivityResult; the video and photo players share one result
     * branch there.
     */
    private static final int REQUEST_VIDEO = 1;
    private static final int REQUEST_PHOTO = 2;
    private static final int REQUEST_TIME_FILTER = 123;

    // photos smaller than this are shown from their full url instead of the thumbnail
    private static final int SMALL_FILE_SIZE = 512 * 1024;

    private static final int filterNoResultRes = R.string.filter_no_result;

    private MediaListAdapter adapter;
    private TimaLoadingDialog loadingDialog;

    private MediaDataAccess dataAccess;

    /**
     * Indexes of the tab and sub-tab inside MediaConfig, read back from the arguments in onCreate;
     * idx is also the key into MediaUtils.GROUP_VISIBLE_MAP and is matched against group change
     * broadcasts.
     */
    public int idx;
    public int subIdx;
    public MediaTab tab;
    private String mediaPath;

    /**
     * Created in onCreate. Every formatting helper first writes the time into the shared
     * scratchDate and then formats it, so each call must set the time before it formats.
     */
    private SimpleDateFormat headerDateFormat;
    private SimpleDateFormat fileTimeFormat;

    private SimpleDateFormat dayFormat;
    private SimpleDateFormat rangeFormat;
    private Date scratchDate;

    /**
     * Header day text for the moment onCreate ran; bind compares header rows against it to show
     * the today label instead of the date.
     */
    private String todayLabel;

    /**
     * Grid or list layout. It is read from MediaListActivity.isGrid in onCreate and
     * applyLayoutMode, and it drives the span count, the content view type and which views a
     * holder binds.
     */
    private boolean gridMode = true;
    /**
     * Read by the action failure callbacks before they toast. Each action sets it to false when it
     * starts, and onDestroy sets it to true just before cancelling.
     */
    private boolean deleting;

    public String pageID;

    private BroadcastReceiver groupChangedReceiver;
    private BroadcastReceiver actionReceiver;
    public SubMediaTab subTab;

    /**
     * Non-null while a background track lookup runs; loadVideoThenPlay returns at once while it is
     * set, so a second tap during the lookup is ignored.
     */
    private Thread loadingThread;
    /**
     * This fragment, kept so code inside the inner view holder can pass it to Glide and
     * GlideHelper.
     */
    private MediaListFragment self;
    private StaggeredGridLayoutManager layoutManager;

    private RecyclerView recyclerView;

    private View extPanel;

    private ImageButton filterButton;
    private TextView filterText;
    private ImageButton filterCloseButton;
    /**
     * Active time filter, or null when the list is unfiltered. Loaders apply it again after new
     * data arrives, and taps on the empty view are ignored while it is set.
     */
    private TimeRange timeRange;

    private ImageButton layoutButton;

    private View emptyView;
    private TextView emptyMessageView;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * 64 dp in pixels, computed in onCreateView; filtering and checking mode replace it with an
     * unreachable distance, and it is restored when they end.
     */
    private int syncTriggerDistance;

    private View actionPanel;
    private Button deleteButton, lockButton, unlockButton, downloadButton;

    /**
     * Time of the last load that shouldThrottle allowed; it is used only for the 5-second spacing
     * on very slow devices.
     */
    private long lastClickTime;
    public Activity act;

    /**
     * Set by the first loadIfVisible, so later group changes to this tab do not trigger another
     * initial load.
     */
    public boolean loadTriggered;

    /**
     * Created in onCreateView and passed to every LoadFilesActionListener and to GlideHelper.
     */
    public Handler handler;

    private Cancelable loadCancelable;

    /**
     * View types returned by getItemViewType; the load-more scroll listener detects the footer by
     * comparing against the value 3.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_GRID = 1;
    private static final int VIEW_TYPE_LIST = 2;
    private static final int VIEW_TYPE_FOOTER = 3;

    /**
     * Name reported back by the player, and the first visible position saved before the player
     * opened. markLastPlayed highlights the row with that name and scrolls back to the position
     * once, then resets the position to 0.
     */
    private String lastPlayedName;
    private int lastPlayedScrollPos;

    /**
     * Inclusive bounds in milliseconds, compared against MediaItem.time in filterByTime and passed
     * to the filter screen to preselect the range.
     */
    public class TimeRange {
        public long startTime;
        public long endTime;

        public TimeRange(long start, long end) {
            this.startTime = start;
            this.endTime = end;
        }
    }

    /**
     * In paging mode, every item received so far across pages. Each page rebuilds the adapter from
     * this whole list, and its per-camera counts become the offsets of the next page request.
     */
    private List<MediaItem> loadedItems = new ArrayList<>();
    /**
     * The single footer instance. setFooterMessage and removeFooter add and remove this same
     * object, so containsFooter can find it by identity.
     */
    private MediaItem footerItem = MediaItem.newFooterItem();
    private int frontCamCount;
    private int otherCamCount;

    /**
     * Visible adapter range recorded when scrolling stops, tested by itemShowing. Before the first
     * scroll stop, positions 0 to 100 count as showing.
     */
    private int firstVisiblePos = 0;
    private int lastVisiblePos = 100;

    /**
     * Holds two lists: allItems holds the sorted source items, and displayItems holds the rows
     * actually rendered, built by withDateHeaders with header rows and possibly the footer row.
     * Filtering and rebuilding change only displayItems, which is why clearing a filter can
     * restore everything.
     */
    public class MediaListAdapter extends RecyclerView.Adapter<MediaItemViewHolder> implements View.OnClickListener, View.OnLongClickListener {

        private ArrayList<MediaItem> displayItems;
        private ArrayList<MediaItem> allItems;
        private RecyclerView recyclerView;

        private boolean checkingMode = false;
        private LayoutInflater inflater;
        private OnMediaItemClickListener clickListener;

        public MediaListAdapter(Context context, RecyclerView recyclerView, OnMediaItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.recyclerView = recyclerView;
            this.clickListener = clickListener;

            this.allItems = new ArrayList<>();
            this.displayItems = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }

        /**
         * Content rows take their type from the current layout mode, so after a mode change
         * notifyDataSetChanged makes the RecyclerView create holders from the other layout. The
         * header and footer flags override the mode. A position of -1 skips the lookup.
         */
        @Override
        public int getItemViewType(int position) {
            int type = gridMode ? VIEW_TYPE_GRID : VIEW_TYPE_LIST;

            if (position != -1) {
                if (displayItems.get(position).header) {
                    type = VIEW_TYPE_HEADER;
                } else if (displayItems.get(position).footer) {
                    type = VIEW_TYPE_FOOTER;
                }
            }
            return type;
        }

        /**
         * Only the content layouts get the adapter's click and long-click handlers; header rows
         * get none. A footer tap asks for the next page, and loadRemoteData ignores it while the
         * footer already shows the loading text.
         */
        @Override
        public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch(viewType) {
                case VIEW_TYPE_HEADER:
                    view = inflater.inflate(R.layout.media_item_header, parent, false);
                    break;
                case VIEW_TYPE_GRID:
                    view = inflater.inflate(R.layout.media_item_content, parent, false);
                    view.setOnClickListener(this);
                    view.setLongClickable(true);
                    view.setOnLongClickListener(this);
                    break;
                case VIEW_TYPE_LIST:
                    view = inflater.inflate(R.layout.media_item_content_list, parent, false);
                    view.setOnClickListener(this);
                    view.setLongClickable(true);
                    view.setOnLongClickListener(this);
                    break;
                case VIEW_TYPE_FOOTER:
                    view = inflater.inflate(R.layout.media_item_footer, parent, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRemoteData(false);
                        }
                    });
                    break;
                default:
                    break;
            }
            return new MediaItemViewHolder(view);
        }

        /**
         * Headers and the footer span every column of the staggered grid, while content takes one
         * cell. The flag is set in both directions because layout params stay with recycled views.
         */
        @Override
        public void onBindViewHolder(MediaItemViewHolder holder, int position) {
            MediaItem item = displayItems.get(position);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            int viewType = getItemViewType(position);
            if(viewType == VIEW_TYPE_HEADER || viewType == VIEW_TYPE_FOOTER) {
                layoutParams.setFullSpan(true);
            } else {
                layoutParams.setFullSpan(false);
            }
            holder.itemView.setLayoutParams(layoutParams);
            holder.bind(item, position);
        }

        /**
         * Appends to both lists. allItems is resorted as a whole, but only the new batch gets
         * headers before it is appended to displayItems, so each loader here calls clear first to
         * avoid a second header for a day already shown.
         */
        public void addItems(List<MediaItem> items) {
            allItems.addAll(items);
            MediaUtils.sort(allItems);

            List<MediaItem> newDisplayItems = withDateHeaders(items);
            displayItems.addAll(newDisplayItems);

            notifyDataSetChanged();
        }

        /**
         * Rebuilds displayItems from the remaining items, which drops any footer row. In paging
         * mode it also removes the items from loadedItems and recounts cameras so that the next
         * page offset matches the device. It then puts back a footer that was showing and keeps
         * its text. Example: 20 loaded items with 12 front-camera files, after deleting 2 front
         * files, give offsets 10 and 8.
         */
        public void removeItems(List<MediaItem> list) {
            boolean hadFooter = containsFooter();
            allItems.removeAll(list);
            List<MediaItem> newDisplayItems = withDateHeaders(allItems);
            displayItems.clear();
            displayItems.addAll(newDisplayItems);

            if (isPagingEnabled()) {
                getLoadedItems().removeAll(list);
                countByCamera();
                if (hadFooter)
                    setFooterMessage(null);
            }

            notifyDataSetChanged();
        }

        public void clear() {
            displayItems.clear();
            allItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Drops any time filter and the footer row, showing every item in allItems again with
         * fresh headers.
         */
        public void rebuildDisplay() {
            displayItems.clear();
            List<MediaItem> newDisplayItems = withDateHeaders(allItems);
            displayItems.addAll(newDisplayItems);
            notifyDataSetChanged();
        }

        /**
         * Only rows currently displayed are touched, so under a time filter the hidden items keep
         * their checked state.
         */
        public void checkAll() {
            for (MediaItem item : displayItems) {
                if (!item.header && !item.footer) {
                    item.checked = true;
                }
            }
            notifyDataSetChanged();
        }

        public void uncheckAll() {
            for (MediaItem item : displayItems) {
                if (!item.header && !item.footer) {
                    item.checked = false;
                }
            }
            notifyDataSetChanged();
        }

        public void enterCheckingMode() {
            checkingMode = true;
            notifyDataSetChanged();
        }

        /**
         * Clears every check through uncheckAll, which also triggers the redraw that hides the
         * checkboxes.
         */
        public void exitCheckingMode() {
            checkingMode = false;
            getAdapter().uncheckAll();
        }

        /**
         * The position is looked up when the click happens, not when the row was bound, so it
         * stays correct after rows are inserted or removed; NO_POSITION covers a view that is
         * being removed.
         */
        @Override
        public void onClick(View v) {
            int pos = recyclerView.getChildAdapterPosition(v);
            if (pos != RecyclerView.NO_POSITION) {
                MediaItem item = displayItems.get(pos);
                clickListener.onItemClick(item, pos);
            }
        }

        /**
         * Returns true in every case, so a long press is consumed and no normal click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            int pos = recyclerView.getChildAdapterPosition(v);
            if (pos != RecyclerView.NO_POSITION) {
                MediaItem item = displayItems.get(pos);
                clickListener.onItemLongClick(item, pos);
            }
            return true;
        }

        /**
         * Scans display rows only, so the result follows the current filter and display order.
         */
        public List<MediaItem> getCheckedItems() {
            List<MediaItem> checked = new ArrayList<>();
            for (MediaItem item : displayItems) {
                if (item.checked)
                    checked.add(item);
            }
            return checked;
        }

        public MediaItem getItemAt(int pos) {
            return displayItems.get(pos);
        }

        public boolean isEmpty() {
            return displayItems.size() == 0;
        }

        public List<MediaItem> getDisplayItems() {
            return displayItems;
        }

        public int getAllCount() {
            return this.allItems.size();
        }

        public List<MediaItem> getAllItems() {
            return this.allItems;
        }

        public int getDisplayCount() {
            return displayItems.size();
        }

        /**
         * Rebuilds displayItems from the allItems entries whose time lies within start and end,
         * both ends included, and leaves allItems untouched so resetFilter can restore everything.
         * The footer row is dropped. Example: start 1000 and end 2000 keep items at times 1000 and
         * 2000 and drop one at 2001.
         */
        public void filterByTime(long start, long end) {
            displayItems.clear();
            List<MediaItem> filtered = new ArrayList<>();
            for (MediaItem item : allItems) {
                long t = item.time;
                if (t >= start && t <= end) {
                    filtered.add(item);
                }
            }
            List<MediaItem> newDisplayItems = withDateHeaders(filtered);
            displayItems.addAll(newDisplayItems);
            notifyDataSetChanged();
        }

        /**
         * updateActionButtons enables the action buttons only when this returns true.
         */
        public boolean hasChecked() {
            for (MediaItem item : displayItems) {
                if (item.checked)
                    return true;
            }
            return false;
        }

        /**
         * Returns true for a list without content rows, which is why notifyCheckingAllState also
         * requires a non-zero item count.
         */
        public boolean isAllChecked() {
            for (MediaItem item : displayItems) {
                if (!item.header && !item.footer && !item.checked)
                    return false;
            }
            return true;
        }

        public boolean isCheckingMode() {
            return checkingMode;
        }

        /**
         * Removing first and then appending keeps exactly one footer, always at the end. A null
         * message keeps the current text, which removeItems relies on.
         */
        public void setFooterMessage(String msg) {
            if (displayItems.contains(getFooterItem()))
                displayItems.remove(getFooterItem());
            if (msg != null)
                getFooterItem().name = msg;
            displayItems.add(getFooterItem());
            notifyDataSetChanged();
        }

        /**
         * Setting the name back to emptyText also stops the load-more listener and loadRemoteData
         * from treating the footer as loading or loadable.
         */
        public void removeFooter() {
            if (displayItems.contains(getFooterItem()))
                displayItems.remove(getFooterItem());
            getFooterItem().name = emptyText;
            notifyDataSetChanged();
        }

        public boolean containsFooter() {
            return displayItems.contains(getFooterItem());
        }
    }

    /**
     * One holder class serves all four row layouts, so some findViewById calls return null for
     * layouts that lack a view; the null checks in bind and loadThumbnail guard against that.
     */
    public class MediaItemViewHolder extends RecyclerView.ViewHolder {

        private TextView fileNameView;
        private TextView dateView;
        private TextView timeView;
        private AspectRatioImageView thumbView;
        private ImageView cameraIndicator;
        private View durationPanel;
        private TextView durationView;
        private ImageView downloadOkIndicator;
        private ImageView downloadSuspendIndicator;
        private ImageView lockIndicator;
        private TextView sizeView;
        private CheckBox checkBox;
        private View lastPlayedMark;

        private int lastPlayedColor = Color.parseColor("#F7F7F7");
        private int normalColor = Color.parseColor("#FFFFFF");

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            fileNameView = (TextView) itemView.findViewById(R.id.file_name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            timeView = (TextView) itemView.findViewById(R.id.time);
            thumbView = (AspectRatioImageView) itemView.findViewById(R.id.preview);
            cameraIndicator = (ImageView) itemView.findViewById(R.id.camera_indicator);
            durationPanel = itemView.findViewById(R.id.duration_panel);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            downloadOkIndicator = (ImageView) itemView.findViewById(R.id.download_ok_indicator);
            downloadSuspendIndicator = (ImageView) itemView.findViewById(R.id.download_suspend_indicator);
            lockIndicator = (ImageView) itemView.findViewById(R.id.lock_indicator);
            sizeView = (TextView) itemView.findViewById(R.id.size);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            lastPlayedMark = itemView.findViewById(R.id.last_played_mark);
            // Thumbnails use a 16:9 width-to-height ratio for video sub-tabs and 4:3 for photos.
            if (thumbView != null) {
                if (subTab.video)
                    thumbView.setWidthHeightRatio(16 * 1.0f / 9);
                else
                    thumbView.setWidthHeightRatio(4 * 1.0f / 3);
            }
        }

        /**
         * pendingSizeRequests belongs to each holder and is keyed by remote path; sizeRequested
         * allows only one getFileInfo call at a time for this holder.
         */
        private MediaItem boundItem;
        private HashMap<String,MediaItem> pendingSizeRequests = new HashMap<>();
        public boolean sizeRequested = false;
        /**
         * Sends one request for some pending item. On success it posts back through the size view,
         * stores the formatted size on the item, and updates the text only if that path is still
         * pending for this holder, which means the holder was not rebound to another file in the
         * meantime. It then chains to the next pending path.
         */
        private void requestFileInfo() {
            if(sizeRequested) {
                return;
            }
            if(pendingSizeRequests.size() == 0) {
                return;
            }
            final MediaItem firstItem = pendingSizeRequests.values().iterator().next();
            sizeRequested = true;
            DeviceApi.getFileInfo(firstItem.remotePath, new ApiCallback<FileInfoResponse>() {
                @Override
                public void onSuccess(FileInfoResponse response) {
                    final String sizeStr = MediaUtils.formatFileSize(response.size);
                    sizeView.post(new Runnable() {
                        @Override
                        public void run() {
                            sizeRequested = false;
                            firstItem.sizeStr = sizeStr;
                            if(pendingSizeRequests.containsKey(firstItem.remotePath)) {
                                pendingSizeRequests.remove(firstItem.remotePath);
                                sizeView.setText(sizeStr);
                            }
                            if(pendingSizeRequests.size() > 0) {
                                requestFileInfo();
                            }
                        }
                    });
                }
            });
        }
        /**
         * A cached sizeStr is shown at once. Otherwise a placeholder is shown and the path is
         * queued. The path stored in the view tag is removed from the queue when the holder is
         * rebound to a different item, so a late reply for the old file does not overwrite the new
         * row's text.
         */
        private void bindSize(final MediaItem item) {
            String sizeStr = item.sizeStr;
            if(sizeStr != null) {
                sizeView.setText(sizeStr);
                return;
            }

            sizeView.setText("--M");

            String path = item.remotePath;
            String oldPath = (String)sizeView.getTag();
            if(oldPath != null && oldPath != path) {
                pendingSizeRequests.remove(oldPath);
            }

            if(!pendingSizeRequests.containsKey(path)) {
                pendingSizeRequests.put(path, item);
                sizeView.setTag(path);

                requestFileInfo();
            }
        }
        private void hideView(View v) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        private void hideChildView(View parent, int id) {
            if (parent != null) {
                View childView = parent.findViewById(id);
                if (childView != null) {
                    childView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Stores the item and its position for thumbnail loading. Header rows show the today label
         * when their day text equals todayLabel, footer rows show the footer text, and content
         * rows refresh every indicator so that recycled views carry nothing over.
         */
        public void bind(final MediaItem item, int pos) {
            boundItem = item;
            boundItem.posForThumbLoading = pos;
            if (item.header) {
                if (todayLabel.equals(item.showTime)) {
                    dateView.setText("今天");
                } else {
                    dateView.setText(item.showTime);
                }
            } else if (item.footer) {
                fileNameView.setText(item.name);
            } else {
                if (fileNameView != null) {
                    fileNameView.setText(item.name);
                }
                if (timeView != null) {
                    timeView.setText(item.showTime);
                }

                // When DrHelper enables file sizes, local items show their stored size or a
                // placeholder. Remote videos in grid mode and every remote item in list mode fetch
                // their size through bindSize. Remote photos in grid mode skip the fetch, because
                // their size view is hidden below.
                if(DrHelper.get().enableHisiliconFileSize()) {
                    if(subTab.local) {
                        sizeView.setText(item.sizeStr == null? "--M" : item.sizeStr);
                    } else if(isGridMode()) {
                        if(subTab.video) {
                            item.pos = pos;
                            bindSize(item);
                        }
                    } else {
                        item.pos = pos;
                        bindSize(item);
                    }
                } else {
                    sizeView.setText(item.sizeStr);
                }

                durationView.setText("");

                // Grid photo cells hide both the size and the duration; list mode leaves their
                // visibility as the layout defines it.
                if (isGridMode()) {
                    if (subTab.video) {
                        sizeView.setVisibility(View.VISIBLE);
                        durationPanel.setVisibility(View.VISIBLE);
                    } else {
                        sizeView.setVisibility(View.GONE);
                        durationPanel.setVisibility(View.GONE);
                    }
                }

                // Grid cells mark the last played item with an overlay and list rows with a
                // background color; both are set on every bind so that a recycled view loses an
                // old mark.
                if (isGridMode()) {
                    lastPlayedMark.setVisibility(item.isLastPlayed ? View.VISIBLE : View.GONE);
                } else {
                    itemView.setBackgroundColor(item.isLastPlayed ? lastPlayedColor : normalColor);
                }

                if (isGridMode() && thumbView != null) {
                    loadThumbnail();
                }

                // Local tabs never show download state; remote items check for a finished file and
                // for a partial download cache under the media path.
                boolean success = subTab.local? false :  MediaUtils.isDownloaded(item, getMediaPath());
                boolean suspend = subTab.local? false : MediaUtils.hasDownloadCache(item, getMediaPath());

                downloadOkIndicator.setVisibility(success? View.VISIBLE : View.GONE);
                downloadSuspendIndicator.setVisibility(suspend ? View.VISIBLE : View.GONE);

                // isEvent drives the lock badge; lockSelected sets it and unlockSelected clears it
                // on success.
                lockIndicator.setVisibility(item.isEvent ? View.VISIBLE : View.GONE);

                // INVISIBLE rather than GONE keeps the row the same size in and out of checking
                // mode.
                if (getAdapter().isCheckingMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
                checkBox.setChecked(item.checked);

                // Camera ids 2, 4, 5, 6 and 8 each get their own indicator image, and any other id
                // hides it; countByCamera treats id 8 as the front camera.
                if(DrHelper.get().showCameraId()) {
                    switch (item.camId) {
                        case 2:
                            cameraIndicator.setVisibility(View.VISIBLE);
                            cameraIndicator.setImageResource(R.drawable.back_icon);
                            break;
                        case 4:
                            cameraIndicator.setVisibility(View.VISIBLE);
                            cameraIndicator.setImageResource(R.drawable.left_icon);
                            break;
                        case 5:
                            cameraIndicator.setVisibility(View.VISIBLE);
                            cameraIndicator.setImageResource(R.drawable.in_car_icon);
                            break;
                        case 6:
                            cameraIndicator.setVisibility(View.VISIBLE);
                            cameraIndicator.setImageResource(R.drawable.right_icon);
                            break;
                        case 8:
                            cameraIndicator.setVisibility(View.VISIBLE);
                            cameraIndicator.setImageResource(R.drawable.front_icon);
                            break;
                        default:
                            cameraIndicator.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    cameraIndicator.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Called from bind and again for every bound visible holder when scrolling stops.
         * Downloaded files load from the local copy. Otherwise videos use the thumbnail url, or
         * the full url when there is no thumbnail, and photos use the thumbnail unless the file is
         * smaller than SMALL_FILE_SIZE. Example: a 300 KB photo (307200 bytes, below 524288) loads
         * its full url, and a 2 MB photo loads its thumbnail.
         */
        public void loadThumbnail() {
            if (!isGridMode() || thumbView == null) {
                return;
            }
            if (subTab.video) {
                boolean isDownloaded = MediaUtils.isDownloaded(boundItem, getMediaPath());
                if (isDownloaded) {
                    String localPath = MediaUtils.buildLocalPath(getMediaPath(), boundItem);
                    GlideHelper.addFlide(getSelf(), thumbView, localPath, handler);
                } else {
                    if (!TextUtils.isEmpty(boundItem.thumbnail)) {
                        GlideHelper.addGlide(getSelf(), thumbView, boundItem.thumbnail, boundItem, handler);
                    } else if (!TextUtils.isEmpty(boundItem.url)) {
                        GlideHelper.addFlide(getSelf(), thumbView, boundItem.url, handler);
                    }
                }
            } else {
                boolean isDownloaded = MediaUtils.isDownloaded(boundItem, getMediaPath());
                if (isDownloaded) {
                    String localPath = MediaUtils.buildLocalPath(getMediaPath(), boundItem);
                    // A downloaded photo is loaded straight from its local path, with placeholder
                    // and error images and no crossfade.
                    Glide.with(getSelf())
                            .load(localPath)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .placeholder(R.mipmap.default_pic)
                            .error(R.mipmap.default_pic_failed)
                            .dontAnimate()
                            .into(thumbView);
                } else {
                    String url = boundItem.thumbnail;
                    if (boundItem.size < SMALL_FILE_SIZE)
                        url = boundItem.url;
                    GlideHelper.addGlide(getSelf(), thumbView, url, boundItem, handler);
                }
            }
        }
    }

    /**
     * The arguments bundle is the only way idx and subIdx reach onCreate, which reads them back
     * from it.
     */
    public static MediaListFragment newInstance(int idx, int subIdx) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_IDX, idx);
        bundle.putInt(ARG_SUB_IDX, subIdx);
        fragment.setArguments(bundle);
        return fragment;
    }

    private List<MediaItem> getLoadedItems() {
        return loadedItems;
    }

    private MediaItem getFooterItem() {
        return footerItem;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getSubIdx() {
        return subIdx;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public void setSubIdx(int subIdx) {
        this.subIdx = subIdx;
    }

    public SubMediaTab getSubTab() {
        return subTab;
    }

    public MediaTab getTab() {
        return tab;
    }

    private SwipeRefreshLayout getSwipeRefresh() {
        return swipeRefresh;
    }

    /**
     * Grid mode uses 2 columns for video and 3 for photos, and list mode uses 1. It reads subTab,
     * so it only works after onCreate.
     */
    private int getSpanCount() {
        if (gridMode) {
            return subTab.video ? 2 : 3;
        } else {
            return 1;
        }
    }

    private MediaListAdapter getAdapter() {
        return adapter;
    }

    private String getMediaPath() {
        return mediaPath;
    }

    private boolean isGridMode() {
        return gridMode;
    }

    private MediaListFragment getSelf() {
        return self;
    }

    private boolean isPagingEnabled() {
        return pagingEnabled;
    }

    /**
     * Restores pull-to-refresh, hides the filter label and close button, clears timeRange and
     * shows all items again, then picks the empty message for a local or remote tab. bindViews
     * also calls it, so a new view starts unfiltered.
     */
    private void resetFilter() {
        swipeRefresh.setDistanceToTriggerSync(syncTriggerDistance);
        swipeRefresh.setEnabled(true);

        filterText.setVisibility(View.INVISIBLE);
        filterCloseButton.setVisibility(View.INVISIBLE);

        this.timeRange = null;

        adapter.rebuildDisplay();

        if (adapter.getDisplayCount() > 0) {
            hideEmptyView();
        } else {
            if(subTab.local) {
                showEmptyView(noDataLocalRes);
            } else {
                showEmptyView(noDataRemoteRes);
            }
        }
    }

    /**
     * Disables pull-to-refresh by setting an unreachable trigger distance and disabling the
     * layout, records the range, filters the rows and shows both bounds in rangeFormat. An empty
     * result shows the filter-specific message instead of a no-data one.
     */
    private void applyTimeFilter(long start , long end) {
        swipeRefresh.setDistanceToTriggerSync(99999999);
        swipeRefresh.setEnabled(false);

        timeRange = new TimeRange(start, end);

        getAdapter().filterByTime(start, end);

        scratchDate.setTime(start);
        String startStr = rangeFormat.format(scratchDate);

        scratchDate.setTime(end);
        String endStr = rangeFormat.format(scratchDate);

        filterText.setText(startStr + "-" + endStr);
        filterText.setVisibility(View.VISIBLE);
        filterCloseButton.setVisibility(View.VISIBLE);

        if (getAdapter().getDisplayCount() > 0) {
            hideEmptyView();
        } else {
            showEmptyView(filterNoResultRes);
        }
    }

    private boolean isSwipeRefreshing() {
        return swipeRefresh.isRefreshing();
    }

    /**
     * Set in onCreate from DrHelper.mediaPageSize: a positive page size enables paging, while zero
     * or a negative value loads the whole list in one call.
     */
    private boolean pagingEnabled;
    private int pageSize = -1;

    /**
     * A forced load resets the camera offsets, both item lists and the adapter before it requests
     * the first page. A plain load requests the next page unless the footer already shows the
     * loading text, which prevents overlapping page requests. Both paging paths pass through
     * shouldThrottle first. Without paging, every call fetches the full list. Each path clears
     * DrHelper's cancel flag before loading.
     */
    private void loadRemoteData(boolean forceLoadFromFirst) {
        if (pagingEnabled) {
            if (forceLoadFromFirst) {
                if(shouldThrottle()) {
                    hideRefreshing();
                    return;
                }

                frontCamCount = 0;
                otherCamCount = 0;
                getAdapter().clear();
                this.loadedItems.clear();
                showEmptyView(loadingRes);
                DrHelper.get().setLoadCancel(false);
                loadRemotePage();
            } else if (!loadingFooterText.equals(getFooterItem().name)) {
                if (shouldThrottle()) {
                    hideRefreshing();
                    return;
                }
                getFooterItem().name = loadingFooterText;
                getAdapter().notifyDataSetChanged();
                DrHelper.get().setLoadCancel(false);
                loadRemotePage();
            }
        } else {
            DrHelper.get().setLoadCancel(false);
            loadRemoteAll();
        }
    }

    /**
     * Replaces the adapter contents with the full remote list, applies an active filter again and
     * restores the last played mark. An empty result drops the filter and shows the no-data
     * message. Errors are collected in ErrorStrings and saved under a tag once the action
     * finishes.
     */
    private void loadRemoteAll() {
        ErrorStrings.clear();
        dataAccess.loadRemoteFiles(tab.type, new LoadFilesActionListener(handler) {

            @Override
            public void onPreAction() {
                showRefreshing();
                getAdapter().clear();
                showEmptyView(getLoadingMsg());
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                // Records in HotStatus, keyed by pageID, that this page has loaded at least once.
                if (!HotStatus.isLoaded(pageID)) {
                    HotStatus.markLoaded(pageID);
                }
                if (items.size() > 0) {
                    hideEmptyView();
                    getAdapter().clear();
                    getAdapter().addItems(items);
                    if (MediaListFragment.this.timeRange != null)
                        applyTimeFilter(MediaListFragment.this.timeRange.startTime, MediaListFragment.this.timeRange.endTime);
                    markLastPlayed();
                } else {
                    getAdapter().clear();
                    // resetFilter sets an empty message of its own; the call after it decides the
                    // final text.
                    if(MediaListFragment.this.timeRange != null) {
                        resetFilter();
                    }
                    if (subTab.local) {
                        showEmptyView(getNoDataLocalMsg());
                    } else {
                        showEmptyView(getNoDataRemoteMsg());
                    }
                }
            }

            @Override
            public void onActionFailed(String errMsg) {
                showEmptyView(getLoadFailedMsg());
                ErrorStrings.add(errMsg);
            }

            @Override
            public void onActionDone() {
                hideRefreshing();
                ErrorStrings.save("doLoadFromRemoteFull");
            }
        });
    }

    /**
     * Requests pageSize items beyond the frontCamCount front-camera files and otherCamCount other
     * files already loaded. Then it rebuilds the adapter from every loaded item, so the headers
     * stay consistent across page boundaries.
     */
    private void loadRemotePage() {
        ErrorStrings.clear();
        dataAccess.loadRemoteFiles(tab.type, frontCamCount, otherCamCount, pageSize, new LoadFilesActionListener(handler) {

            @Override
            public void onPreAction() {
                showRefreshing();
            }

            @Override
            public void onActionSucceed(List<MediaItem> pageItems) {
                if (pageItems.size() > 0) {
                    getLoadedItems().addAll(pageItems);
                    countByCamera();

                    hideEmptyView();
                    getAdapter().clear();
                    getAdapter().addItems(getLoadedItems());

                    if (MediaListFragment.this.timeRange != null)
                        applyTimeFilter(MediaListFragment.this.timeRange.startTime, MediaListFragment.this.timeRange.endTime);

                    markLastPlayed();

                    // A page shorter than the configured size counts as the last one, and the
                    // footer is removed. A full page shows the load-more footer, which a tap or
                    // the scroll listener uses to fetch the next page. Example: with a page size
                    // of 20, a page of 20 items keeps a footer and a page of 7 removes it.
                    if (pageItems.size() < DrHelper.get().mediaPageSize()) {
                        getAdapter().removeFooter();
                    } else {
                        getAdapter().setFooterMessage(loadMoreFooterText);
                    }

                    // New rows arrive unchecked, so a select-all state that was already broadcast
                    // may need to flip back.
                    if (getAdapter().isCheckingMode()) {
                        notifyCheckingAllState();
                    }

                } else {
                    // An empty page ends paging; rows from earlier pages stay on screen.
                    getAdapter().removeFooter();
                    if (getLoadedItems().size() > 0) {
                        hideEmptyView();
                    } else {
                        showEmptyView(getNoDataRemoteMsg());
                    }
                }
            }

            @Override
            public void onActionFailed(String errMsg) {
                // A truncated response, one whose message starts with the end-of-stream text,
                // shows the wait footer when some items exist, or the end-of-stream failure
                // message on an empty list. Other failures show the retry footer or the general
                // failure message. Either footer can still be tapped, because only the loading
                // text blocks loadRemoteData.
                if (errMsg != null && errMsg.startsWith("unexpected end of stream")) {
                    if (getLoadedItems().size() > 0) {
                        getAdapter().setFooterMessage(loadingWaitFooterText);
                    } else {
                        getAdapter().removeFooter();
                        showEmptyView(getLoadFailedEofMsg());
                    }
                } else {
                    if (getLoadedItems().size() > 0) {
                        getAdapter().setFooterMessage(loadFailedFooterText);
                    } else {
                        getAdapter().removeFooter();
                        showEmptyView(getLoadFailedMsg());
                    }
                }

                ErrorStrings.add(errMsg);
            }

            @Override
            public void onActionDone() {
                hideRefreshing();

                ErrorStrings.save("doLoadFromRemoteWithPagenation");
            }
        });

    }

    /**
     * Recounted over all loaded items after each page and each removal. camId 8 counts as front,
     * and every other id counts as other.
     */
    private void countByCamera() {
        frontCamCount = 0;
        otherCamCount = 0;
        for (MediaItem item : getLoadedItems()) {
            if (item.camId == 8) {
                frontCamCount ++;
            } else {
                otherCamCount ++;
            }
        }
    }

    /**
     * Handles results the same way as loadRemoteAll, except that failures toast their message and
     * nothing is recorded in ErrorStrings. loadData is the only caller, and only for local
     * sub-tabs.
     */
    private void loadLocalData() {
        dataAccess.loadLocalFiles(subTab.video, new LoadFilesActionListener(handler) {

            @Override
            public void onPreAction() {
                showRefreshing();
                getAdapter().clear();
                showEmptyView(getLoadingMsg());
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                if (items.size() > 0) {
                    hideEmptyView();
                    getAdapter().clear();
                    getAdapter().addItems(items);
                    if (MediaListFragment.this.timeRange != null)
                        applyTimeFilter(MediaListFragment.this.timeRange.startTime, MediaListFragment.this.timeRange.endTime);
                    markLastPlayed();
                } else {
                    getAdapter().clear();
                    if(MediaListFragment.this.timeRange != null) {
                        resetFilter();
                    }
                    if (subTab.local) {
                        showEmptyView(getNoDataLocalMsg());
                    } else {
                        showEmptyView(getNoDataRemoteMsg());
                    }
                }
            }

            @Override
            public void onActionFailed(final String errMsg) {
                // The toast is posted to the activity's UI thread, and an empty message produces
                // no toast.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(errMsg)) {
                            toast(errMsg);
                        }
                    }
                });

                showEmptyView(getLoadFailedMsg());
            }

            @Override
            public void onActionDone() {
                hideRefreshing();
            }
        });
    }

    /**
     * Sends an analytics event for the media kind, then downloads the checked rows. On success
     * only a redraw is needed, because bind recomputes the download indicators from the files
     * under the media path.
     */
    private void downloadSelected() {
        if (subTab.video) {
            MobclickAgent.onEvent(getContext(),"list_download_video");
        } else {
            MobclickAgent.onEvent(getContext(),"list_download_photo");
        }

        // Cleared so that failures of this action are toasted; onDestroy sets it just before
        // cancelling.
        deleting = false;
        List<MediaItem> deleteItems = adapter.getCheckedItems();
        dataAccess.downloadFiles(deleteItems, subTab.video, new LoadFilesActionListener(handler) {
            @Override
            public void onPreAction() {
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onActionFailed(String errMsg) {
                if (!deleting && !TextUtils.isEmpty(errMsg)) {
                    toast(errMsg);
                }
            }

            @Override
            public void onActionDone() {
                exitCheckingLayout();
            }
        });
    }

    /**
     * On success the returned items are unchecked and marked as events so the lock badge shows;
     * leaving checking mode in onActionDone clears the remaining checks.
     */
    private void lockSelected() {
        deleting = false;
        List<MediaItem> deleteItems = adapter.getCheckedItems();
        dataAccess.lockFiles(deleteItems, new LoadFilesActionListener(handler) {
            @Override
            public void onPreAction() {
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                for (MediaItem item : items) {
                    item.checked = false;
                    item.isEvent = true;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onActionFailed(String errMsg) {
                if (!deleting && !TextUtils.isEmpty(errMsg)) {
                    toast(errMsg);
                }
            }

            @Override
            public void onActionDone() {
                exitCheckingLayout();
            }
        });
    }

    /**
     * Registered in onCreate and removed in onDestroy, so layout switches reach the fragment for
     * its whole lifetime, while the other two receivers live only as long as the view.
     */
    private BroadcastReceiver layoutSwitchReceiver;

    /**
     * Mirrors lockSelected but also passes the tab type, and clears isEvent on the returned items.
     */
    private void unlockSelected() {
        deleting = false;

        List<MediaItem> deleteItems = adapter.getCheckedItems();
        dataAccess.unlockFiles(tab.type, deleteItems, new LoadFilesActionListener(handler) {
            @Override
            public void onPreAction() {
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                for (MediaItem item : items) {
                    item.checked = false;
                    item.isEvent = false;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onActionFailed(String errMsg) {
                if (!deleting && !TextUtils.isEmpty(errMsg)) {
                    toast(errMsg);
                }
            }

            @Override
            public void onActionDone() {
                exitCheckingLayout();
            }
        });
    }

    /**
     * The positive button dismisses the dialog and then runs lockSelected; the negative button
     * only dismisses it.
     */
    private void confirmLock() {
        new TimaMsgDialog.Builder(getContext())
                .setMsg("您确定要锁定选中的文件吗？")
                .setSubMsg("文件锁定后会移至“锁定”视频列表")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        lockSelected();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void confirmUnlock() {
        new TimaMsgDialog.Builder(getContext())
                .setMsg("您确定要解锁选中的文件吗？")
                .setSubMsg("文件解锁后会移至“一般”视频列表")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        unlockSelected();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * The prompt differs for deleting downloaded copies and for deleting from the device.
     * subTab.local is captured before the dialog opens, so performDelete receives that same
     * choice.
     */
    private void confirmDelete() {
        final boolean deleteLocal = subTab.local;
        String prompt;
        if (deleteLocal) {
            prompt = "您确定要删除已下载的选中文件吗？";
        } else {
            prompt = "您确定要从记录仪删除选中的文件吗？";
        }
        new TimaMsgDialog.Builder(getContext())
                .setMsg(prompt)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        performDelete(deleteLocal);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .create()
                .show();
    }

    /**
     * On success the returned rows go through removeItems, which also fixes the paging offsets,
     * and the no-data message appears if nothing is left.
     */
    private void performDelete(boolean removeLocalFile) {
        deleting = false;
        List<MediaItem> deleteItems = adapter.getCheckedItems();
        dataAccess.deleteFiles(tab.type, removeLocalFile, deleteItems, new LoadFilesActionListener(handler) {
            @Override
            public void onPreAction() {
            }

            @Override
            public void onActionSucceed(List<MediaItem> items) {
                getAdapter().removeItems(items);

                if (getAdapter().isEmpty()) {
                    if(subTab.local) {
                        showEmptyView(getNoDataLocalMsg());
                    } else {
                        showEmptyView(getNoDataRemoteMsg());
                    }
                }
            }

            @Override
            public void onActionFailed(String errMsg) {
                if (!deleting && !TextUtils.isEmpty(errMsg)) {
                    toast(errMsg);
                }
            }

            @Override
            public void onActionDone() {
                exitCheckingLayout();
            }
        });
    }

    /**
     * Disables pull-to-refresh while selecting, so no reload can start from a swipe, then turns on
     * checkboxes, shows the action panel and hides the filter panel.
     */
    private void enterCheckingLayout() {
        swipeRefresh.setDistanceToTriggerSync(99999999);
        swipeRefresh.setEnabled(false);

        adapter.enterCheckingMode();
        updateActionButtons();
        updateExtPanel();
    }

    /**
     * Resetting allCheckedNotified lets the next select-all change broadcast again. The adapter
     * leaves checking mode before updateActionButtons and updateExtPanel read that state to hide
     * the action panel and show the filter panel.
     */
    private void exitCheckingLayout() {
        swipeRefresh.setDistanceToTriggerSync(syncTriggerDistance);
        swipeRefresh.setEnabled(true);

        this.allCheckedNotified = false;

        adapter.exitCheckingMode();
        updateActionButtons();
        updateExtPanel();
    }


    /**
     * A pull clears the last played name, so no highlight or scroll-back follows, and forces a
     * reload from the first page.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    lastPlayedName = null;
                    loadData(true);
                }
            };

    /**
     * Runs three lookups off the main thread: track points parsed from the video file, and phone
     * trace points for a window starting at the video's time and for one ending there. It then
     * returns to the UI thread to choose between the map and the player. loadingThread is cleared
     * at the end of run, so further taps are ignored until then.
     */
    private void loadVideoThenPlay(final MediaItem videoItem) {
        if(loadingThread != null) {
            return;
        }

        showLoading();
        loadingThread = new Thread () {

            @Override
            public void run() {
                final List<Poi> filePois = parseVideoPois(videoItem.url);
                final List<Poi> tracePoisStart = buildTracePois(videoItem, true);
                final List<Poi> tracePoisStop = buildTracePois(videoItem, false);

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        handleTraceResult(videoItem, filePois, tracePoisStart, tracePoisStop);
                    }
                });

                loadingThread = null;
            }
        };
        loadingThread.start();
    }

    /**
     * Posted to the UI thread, so any thread can call it; nothing happens while the activity is
     * finishing. The dialog is created once and reused, and dismiss before show restarts it if it
     * is already showing.
     */
    private void showLoading() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (act.isFinishing())
                    return;
                if (getLoadingDialog() == null) {
                    loadingDialog = new TimaLoadingDialog(act);
                }
                getLoadingDialog().dismiss();
                getLoadingDialog().show();
            }
        });
    }

    private TimaLoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * Also posted to the UI thread; it dismisses only a dialog that exists and is showing.
     */
    private void hideLoading() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (act.isFinishing())
                    return;
                if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
            }
        });
    }

    private void invokeHideLoading() {
        hideLoading();
    }

    public String formateFileTime(long time) {
        scratchDate.setTime(time);
        return fileTimeFormat.format(scratchDate);
    }

    private String formatHeaderDay(long time) {
        scratchDate.setTime(time);
        return headerDateFormat.format(scratchDate);
    }

    /**
     * Turns a time into the epoch milliseconds of local midnight on its day, by formatting it as
     * yyyy-MM-dd and parsing that back, and returns it as a string. If parsing fails, the raw time
     * is used. Example: 14:30 on some day gives that day's 00:00 in milliseconds.
     */
    private String toDayKey(long time) {
        scratchDate.setTime(time);
        String dayDate = dayFormat.format(scratchDate);
        try {
            Date date = dayFormat.parse(dayDate);
            return String.valueOf(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(time);
    }

    /**
     * Sorts the given list in place, then adds a header row each time the day text changes,
     * followed by content copies. Every header and its items carry the header's index in the
     * output. Example: items on days A, A, B give header A at 0, two A items carrying 0, then
     * header B at index 3 and a B item carrying 3.
     */
    private List<MediaItem> withDateHeaders(List<MediaItem> items) {
        List<MediaItem> list = new ArrayList<>();
        if (items != null) {
            MediaUtils.sort(items);

            String lastDay = null;
            int itemCount = 0;
            int headerCount = 0;
            int pos = 0;
            for (MediaItem item : items) {
                long time = item.time;
                String day = formatHeaderDay(time);
                String fileTime = formateFileTime(time);
                if (!day.equals(lastDay)) {
                    pos = itemCount + headerCount;
                    MediaItem di = new MediaItem();
                    di.time = time;
                    di = di.asHeaderItem(day, pos);
                    list.add(di);
                    headerCount++;
                    lastDay = day;
                }

                // content items carry the position of their day's header
                MediaItem copy = item.asContentItem(fileTime, pos);
                list.add(copy);
                itemCount++;
            }
        }
        return list;
    }

    // on very slow devices, refuse to reload while thumbnails load or within 5s of the last load
    private boolean shouldThrottle() {
        if (DrHelper.get() != null && DrHelper.get().oliN201VeryVerySlow()) {
            if (GlideHelper.isGlideLoading()) {
                ToastUtils.showShort(R.string.thumb_loading_wait);
                return true;
            }

            if (System.currentTimeMillis() - lastClickTime < 5000) {
                return true;
            }
        }
        // Only an allowed call stamps the time, so on slow devices refused calls do not extend the
        // 5-second wait.
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Calls setNextHomeEvent(false) on the hosting activity's pausedByHome, then hands the full
     * unfiltered list, the index of the item, and the local and delete flags to the player through
     * HotStatus. The player opens through a Small route, and its result returns with
     * REQUEST_VIDEO.
     */
    private void openVideoPlayer(MediaItem videoItem) {
        if(this.act instanceof MediaListActivity) {
            MediaListActivity mediaListActivity = (MediaListActivity)this.act;
            mediaListActivity.pausedByHome.setNextHomeEvent(false);
        }

        List<MediaItem> videos = adapter.getAllItems();

        HotStatus.setSwapData(videos, videos.indexOf(videoItem), subTab.local);

        HotStatus.setLocal(subTab.local);

        HotStatus.setDelete(subTab.action.hasDelete());

        Intent intent = Small.getIntentOfUri("plugin.common.dr/video", act);
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    /**
     * Passes the start and stop point lists and the single item through HotStatus; fromTrace tells
     * the map screen whether the phone trace points were chosen. overridePendingTransition(0, 0)
     * removes the transition animation.
     */
    private void openVideoMap(MediaItem videoItem, List<Poi> poisStart, List<Poi> poisStop, boolean fromTrace) {

        List<MediaItem> videos = adapter.getAllItems();

        HotStatus.setPois(poisStart, poisStop);
        HotStatus.setSwapItem(videoItem);

        HotStatus.setLocal(subTab.local);

        HotStatus.setDelete(subTab.action.hasDelete());

        Intent intent = Small.getIntentOfUri("plugin.common.dr/video_map", act);
        intent.putExtra("fromTrace", fromTrace);
        startActivityForResult(intent, REQUEST_VIDEO);

        act.overridePendingTransition(0, 0);
    }

    /**
     * Sets isLastPlayed on content rows whose name matches and clears it on all others, then
     * scrolls back to the saved position once. Without a name nothing happens, so the saved
     * position stays until a name arrives.
     */
    private void markLastPlayed() {
        if (TextUtils.isEmpty(lastPlayedName)) {
            return;
        }

        List<MediaItem> items = getAdapter().getDisplayItems();
        for (int i = 0; i < items.size(); i ++) {
            MediaItem item = items.get(i);
            if (!item.header && !item.footer) {
                if (item.name.equals(lastPlayedName)) {
                    item.isLastPlayed = true;
                } else {
                    item.isLastPlayed = false;
                }
            }
        }
        getAdapter().notifyDataSetChanged();

        if (lastPlayedScrollPos > 0) {
            layoutManager.scrollToPosition(lastPlayedScrollPos);
            lastPlayedScrollPos = 0;
        }
    }

    /**
     * Local items open at once. Remote items first send notifyDVRAppEnterPlaying to the device,
     * with the loading dialog shown until the command's done callback opens the viewer.
     */
    private void playItem(final MediaItem item, final boolean isVideo) {
        if (subTab.local) {
            if (isVideo) {
                openVideoPlayer(item);
            } else {
                playPhoto(item);
            }
        } else {
            showLoading();
            DrHelper.get().notifyDVRAppEnterPlaying(new DrHelper.CommandCallback(act) {
                @Override
                public void done() {
                    LogUtils.d(logTag, "notifyDVRAppEnterPlaying done");

                    invokeHideLoading();

                    if (isVideo) {
                        openVideoPlayer(item);
                    } else {
                        playPhoto(item);
                    }
                }
            });
        }
    }

    /**
     * Saves the first visible position of the first span for markLastPlayed, then hands the full
     * item list and the index of the tapped photo to the photo screen.
     */
    private void playPhoto(MediaItem item) {
        if(this.act instanceof MediaListActivity) {
            MediaListActivity mediaListActivity = (MediaListActivity)this.act;
            mediaListActivity.pausedByHome.setNextHomeEvent(false);
        }
        if (subTab.local) {
            MobclickAgent.onEvent(getContext(),"play_local_album_photo");
        } else {
            MobclickAgent.onEvent(getContext(),"play_tachograph_photo");
        }

        lastPlayedScrollPos = layoutManager.findFirstVisibleItemPositions(null)[0];

        List<MediaItem> images = adapter.getAllItems();

        HotStatus.setSwapData(images, images.indexOf(item), subTab.local);

        HotStatus.setDelete(subTab.action.hasDelete());

        Intent intent = Small.getIntentOfUri("plugin.common.dr/photo", act);
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * Player results carry the last viewed file name, and a flag saying whether the list must
     * reload; without a reload only the highlight is refreshed. Filter results with -1 for both
     * bounds clear the filter, and any other pair applies it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_VIDEO:
            case REQUEST_PHOTO:
                if(resultCode == Activity.RESULT_OK) {
                    HotStatus.getItems();
                    lastPlayedName = data.getStringExtra("LAST_NAME");
                    if(data.getBooleanExtra("NEED_REFRESH", false)) {
                        loadData(true);
                    } else {
                        markLastPlayed();
                    }
                }
                break;
            case REQUEST_TIME_FILTER:
                if (resultCode == Activity.RESULT_OK) {
                    long start = data.getLongExtra("start", -1);
                    long end = data.getLongExtra("end", -1);
                    if (start == -1 && end == -1) {
                        resetFilter();
                    } else {
                        applyTimeFilter(start, end);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wires the filter, filter close and layout buttons to onClick, then resets the filter, which
     * needs swipeRefresh and the adapter to exist already; onCreateView creates both before
     * calling this.
     */
    private void bindViews(View view) {
        extPanel = view.findViewById(R.id.ext_panel);
        filterButton = (ImageButton) view.findViewById(R.id.media_filter);
        filterText = (TextView) view.findViewById(R.id.media_filter_text);
        filterCloseButton = (ImageButton) view.findViewById(R.id.media_filter_close);
        layoutButton = (ImageButton) view.findViewById(R.id.media_list_layout);

        filterButton.setOnClickListener(this);
        filterCloseButton.setOnClickListener(this);
        layoutButton.setOnClickListener(this);

        resetFilter();
    }

    /**
     * Each action button is shown only when the sub-tab's action set includes it, and all four
     * route to onClick.
     */
    private void bindActionButtons(View root) {
        deleteButton = (Button) root.findViewById(R.id.action_delete);
        lockButton = (Button) root.findViewById(R.id.action_lock);
        unlockButton = (Button) root.findViewById(R.id.action_unlock);
        downloadButton = (Button) root.findViewById(R.id.action_download);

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
     * Last select-all state that was broadcast, so only changes are sent.
     */
    private boolean allCheckedNotified = false;
    /**
     * Broadcasts done or cancel only when the all-checked state flips; an adapter without rows
     * counts as not all checked.
     */
    private void notifyCheckingAllState() {
        boolean allChecked = getAdapter().getItemCount() != 0 && getAdapter().isAllChecked();
        if (allCheckedNotified != allChecked) {
            allCheckedNotified = allChecked;
            if (allChecked) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_DONE"));
            } else {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL_CANCEL"));
            }
        }
    }

    /**
     * The action panel is hidden outside checking mode. Inside it, the buttons get their active
     * icons, dark text and enabled state while at least one row is checked, and the disabled icons
     * and grey text otherwise.
     */
    private void updateActionButtons() {
        boolean isChecking = getAdapter().isCheckingMode();
        actionPanel.setVisibility(isChecking ? View.VISIBLE : View.GONE);
        int color = Color.parseColor("#000000");
        if (isChecking && getAdapter().hasChecked()) {
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete_ava, 0, 0);
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lock_ava, 0, 0);
            unlockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlock_ava, 0, 0);
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_ava, 0, 0);
            deleteButton.setEnabled(true);
            lockButton.setEnabled(true);
            unlockButton.setEnabled(true);
            downloadButton.setEnabled(true);
            color = Color.parseColor("#000000");
        } else {
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.delete_dis, 0, 0);
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lock_dis, 0, 0);
            unlockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unlock_dis, 0, 0);
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.download_dis, 0, 0);
            deleteButton.setEnabled(false);
            lockButton.setEnabled(false);
            unlockButton.setEnabled(false);
            downloadButton.setEnabled(false);
            color = Color.parseColor("#B2B2B2");
        }
        deleteButton.setTextColor(color);
        lockButton.setTextColor(color);
        unlockButton.setTextColor(color);
        downloadButton.setTextColor(color);

    }

    /**
     * Reads the mode from the activity, swaps the toggle icon and the span count, and redraws all
     * rows; content view types follow gridMode, so rows are recreated with the other layout.
     */
    private void applyLayoutMode() {
        if (act.isFinishing()) {
            return;
        }

        if (this.act instanceof MediaListActivity) {
            MediaListActivity mediaListActivity = (MediaListActivity)this.act;
            gridMode = mediaListActivity.isGrid();
        }

        layoutButton.setImageResource(gridMode ? R.drawable.media_list_grid : R.drawable.media_list_list);

        layoutManager.setSpanCount(getSpanCount());

        getAdapter().notifyDataSetChanged();
    }

    private int getNoDataLocalMsg() {
        return noDataLocalRes;
    }

    private int getLoadFailedEofMsg() {
        return loadFailedEofRes;
    }

    private int getLoadFailedMsg() {
        return loadFailedRes;
    }

    private int getNoDataRemoteMsg() {
        return noDataRemoteRes;
    }

    /**
     * Returns -1 unless the fragment sits in MediaListActivity, and buildTracePois treats that as
     * no trace. VideoUtil.getVideoDurationSync blocks while it reads the file, which is why
     * loadVideoThenPlay calls it off the main thread.
     */
    private long getVideoDuration(String url) {
        if (!(getActivity() instanceof MediaListActivity)) {
            LogUtils.d(logTag, "Not from MJediaListActivity?");
            return -1;
        }
        return VideoUtil.getVideoDurationSync(url);
    }

    /**
     * forward queries from the item's time to that time plus the duration; otherwise the window
     * shifts back by the duration and ends at the item's time. Example: time 100000 and duration
     * 60000 give 100000 to 160000 forward and 40000 to 100000 otherwise. It returns null rather
     * than an empty list, so handleTraceResult can test for null.
     */
    private List<Poi> buildTracePois(MediaItem item, boolean forward) {
        List<TraceLoc> locs = new ArrayList<>();
        List<Poi> tracePois = new ArrayList<>();

        long duration = getVideoDuration(item.url);
        LogUtils.d(logTag, "parseTrace, duration:"+duration);
        if(duration > 0) {
            long endTime = item.time;
            if(!forward) {
                endTime -= duration;
            }
            locs = TraceDBKit.listLoc(endTime, endTime + duration, 1000L);
            LogUtils.d(logTag, "parseTrace after locs:"+locs.size());
            if(locs.size() > 0) {
                for(TraceLoc loc : locs) {
                    Poi p = new Poi();
                    p.latitude = (float)loc.lat;
                    p.longitude = (float)loc.lng;
                    p.angle = loc.angle;
                    p.speed = loc.speed * 3.6f;
                    p.active = true;
                    p.event = false;
                    tracePois.add(p);
                }
            }
        }
        return tracePois.size() <= 0 ? null:tracePois;
    }

    /**
     * Returns the parsed points only if at least one is active, otherwise null, so a file that
     * holds only inactive points counts as having no track.
     */
    private List<Poi> parseVideoPois(String path) {
        List<Poi> pois = DrHelper.get().parseVideoFile(path);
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
     * The trace_match_start preference, true by default, selects which of the two phone trace
     * lists counts. A track from the file or from the selected trace list opens the choice dialog;
     * otherwise the player opens directly.
     */
    private void handleTraceResult(MediaItem item, List<Poi> fileTracePois, List<Poi> tracePointsStart, List<Poi> tracePointsStop) {
        boolean forward = SPUtils.getInstance().getBoolean("trace_match_start", true);
        boolean hasTracePois = false;

        if(forward && tracePointsStart != null) {
            hasTracePois = true;
        }

        if(!forward && tracePointsStop != null) {
            hasTracePois = true;
        }

        if (fileTracePois != null || hasTracePois) {
            showTraceChoice(item, fileTracePois, tracePointsStart, tracePointsStop, hasTracePois);
        } else {
            LogUtils.d(logTag, "parseTSFile Result is null!");
            openVideoPlayer(item);
        }
    }

    /**
     * Tells the dialog which sources exist. The device option opens the map with the file points,
     * the phone option passes both trace lists with fromTrace set but only after the car_track VIP
     * check, and the none option opens the player. Outside MediaListActivity nothing opens.
     */
    private void showTraceChoice(final MediaItem item, final List<Poi> fileTracePois, final List<Poi> tracePointsStart, final List<Poi> tracePointsStop, boolean hasTracePois) {
        if(this.act instanceof MediaListActivity) {
            MediaListActivity mediaListActivity = (MediaListActivity)this.act;
            mediaListActivity.pausedByHome.setNextHomeEvent(false);

            mediaListActivity.showVideoTraceDialog(new MediaListActivity.VideoTraceListener() {
                @Override
                public void onClick(int id) {
                    if (id == R.id.video_trace_device) {
                        openVideoMap(item, fileTracePois, null, false);
                    } else if (id == R.id.video_trace_mobile) {
                        MobclickAgent.onEvent(getContext(),"play_local_video_footprint");
                        if(UserManage.getInstance().checkVIP(getContext(), "car_track")){
                            openVideoMap(item, tracePointsStart, tracePointsStop, true);
                        }
                    } else if (id == R.id.video_trace_none) {
                        openVideoPlayer(item);
                    }
                }
            }, fileTracePois != null, hasTracePois);
        }
    }

    public void toast(final String msg) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
    }

    public void toast(final int msgRes) {
        Toast.makeText(act, msgRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one day key for each date header across all items, so the filter screen receives the
     * days that have files, and passes the current range so it can be preselected.
     */
    private void openTimeFilter() {
        if(this.act instanceof MediaListActivity) {
            MediaListActivity mediaListActivity = (MediaListActivity)this.act;
            mediaListActivity.pausedByHome.setNextHomeEvent(false);
        }
        ArrayList<String> timeTags = new ArrayList<>();

        List<MediaItem> items = withDateHeaders(adapter.getAllItems());
        for (MediaItem item : items) {
            if (item.header) {
                timeTags.add(toDayKey(item.time));
            }
        }

        Intent intent = new Intent(getContext(), TimeFilterActivity.class);
        intent.putStringArrayListExtra("times", timeTags);
        if (this.timeRange != null) {
            intent.putExtra("start", this.timeRange.startTime);
            intent.putExtra("end", this.timeRange.endTime);
        }

        startActivityForResult(intent, REQUEST_TIME_FILTER);

        MobclickAgent.onEvent(getContext(), "click_screen");
    }

    /**
     * Resolves everything later code reads: date formats, todayLabel, tab, sub-tab, media path,
     * pageID and page size. The layout receiver is registered before the config checks, and
     * onDestroy removes it.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;

        act = this.getActivity();

        if (this.act instanceof MediaListActivity) {
            MediaListActivity mediaListActivity = (MediaListActivity)this.act;
            gridMode = mediaListActivity.isGrid();
        }

        layoutSwitchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                applyLayoutMode();
            }
        };

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(layoutSwitchReceiver, new IntentFilter("com.quarero.app.common.dr.medialist.ACTION_SWITCH_LAYOUT"));

        MediaConfig mediaConfig = MediaConfig.getInstance();

        if (mediaConfig == null) {
            Toast.makeText(this.act, "MediaConfig is gone!", Toast.LENGTH_SHORT).show();
            return;
        }

        this.dataAccess = MediaDataAccess.getInstance();
        if (dataAccess == null) {
            Toast.makeText(this.act, "MediaDataAccess is gone!", Toast.LENGTH_SHORT).show();
            return;
        }

        this.headerDateFormat = new SimpleDateFormat("MM月dd日E");
        this.fileTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        this.dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.rangeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        this.scratchDate = new Date();
        this.todayLabel = formatHeaderDay(System.currentTimeMillis());

        Bundle arguments = getArguments();
        this.idx = arguments.getInt(ARG_IDX);
        this.subIdx = arguments.getInt(ARG_SUB_IDX);

        this.tab = mediaConfig.getMediaTabs().getTab(this.idx);
        this.subTab = this.tab.getSub(this.subIdx);

        this.mediaPath = this.subTab.video ? mediaConfig.getVideoPath() : mediaConfig.getPhotoPath();

        // Combines the source with both indexes; for example remote tab 1, sub-tab 0 gives
        // REMOTE:PAGE:1:0.
        this.pageID = "" + (subTab.local ? "LOCAL" : "REMOTE") + ":PAGE:" + this.idx + ":" + this.subIdx;

        this.pageSize = DrHelper.get().mediaPageSize();
        this.pagingEnabled = pageSize > 0;

        this.footerItem.name = emptyText;
    }
    /**
     * Builds the views, adapter and layout manager, registers the view-scoped receivers, shows the
     * loading message and loads if this tab is visible. The adapter, handler and swipeRefresh must
     * exist before bindViews and loadIfVisible run.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_list, container, false);
        this.recyclerView = (RecyclerView)v.findViewById(R.id.recycleView);
        this.actionPanel = v.findViewById(R.id.action_panel);
        this.emptyView = v.findViewById(R.id.empty_view);
        this.emptyMessageView = (TextView)v.findViewById(R.id.empty_view_message);

        // Taps are ignored during a refresh or while filtered. On a local tab a tap opens the
        // connect screen and finishes this activity; on a remote tab it forces a reload.
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSwipeRefreshing()) {
                    return;
                }
                if (timeRange != null)
                    return;
                if(subTab.local) {
                    ConnectHelper.openConnectActivity(act);
                    if(act instanceof MediaListActivity) {
                        MediaListActivity mediaListActivity = (MediaListActivity)act;
                        mediaListActivity.pausedByHome.setNextHomeEvent(false);
                    }
                    act.finish();
                } else {
                    loadData(true);
                }
            }
        });


        // 64 dp converted with the screen density, kept so the trigger distance can be restored
        // after filtering or checking mode.
        this.syncTriggerDistance = (int) (getResources().getDisplayMetrics().density * 64);

        this.swipeRefresh = (SwipeRefreshLayout)v.findViewById(R.id.swipe);
        this.swipeRefresh.setColorSchemeResources(R.color.list_refresh);

        this.adapter = new MediaListAdapter(act, recyclerView, this);

        this.handler = new Handler();

        this.layoutManager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(layoutManager);

        this.swipeRefresh.setOnRefreshListener(onRefreshListener);

        // Every tab's fragment receives these broadcasts, so the checking-mode actions apply only
        // when this tab is visible. Entering checking mode on an empty list toasts and asks to
        // exit again at once. Pause and resume set DrHelper's load-cancel flag whichever tab is
        // visible.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                boolean isCurrentFragment = isVisiable();

                switch (action) {
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING":
                        if (isCurrentFragment) {
                            if (getAdapter().isEmpty()) {
                                if(subTab.local) {
                                    toast(getNoDataLocalMsg());
                                } else {
                                    toast(getNoDataRemoteMsg());
                                }

                                MediaUtils.doExitChecking(getContext());
                            } else {
                                enterCheckingLayout();
                                notifyCheckedCount();
                            }
                        }
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING":
                        if (isCurrentFragment) {
                            exitCheckingLayout();
                        }
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL":
                        if (isCurrentFragment) {
                            toggleSelectAll();
                        }
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE":
                        DrHelper.get().setLoadCancel(true);
                        break;
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME":
                        DrHelper.get().setLoadCancel(false);
                        break;
                    default:
                        break;
                }
            }
        };

        // Reacts only when the broadcast idx equals this tab: it starts the first load if the tab
        // is now visible, redraws the rows and records an analytics event.
        groupChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch(action) {
                    case "com.quarero.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION":
                        int newIdx = intent.getIntExtra("idx", -1);
                        if (newIdx != -1 && newIdx == idx) {
                            loadIfVisible();
                            getAdapter().notifyDataSetChanged();
                            trackTabClick();
                        }
                        break;
                    default:
                        break;
                }
            }

        };

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ENTER_CHECKING");
        actionFilter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_EXIT_CHECKING");
        actionFilter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_CHECKING_ALL");
        actionFilter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_PAUSE");
        actionFilter.addAction("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_MEDIA_LIST_ON_RESUME");

        actionFilter.setPriority(2);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, actionFilter);

        IntentFilter groupFilter = new IntentFilter("com.quarero.lib.dr.res.medialist.util.MediaUtils.GROUP_CHANGED_ACTION");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(groupChangedReceiver, groupFilter);

        bindActionButtons(v);
        bindViews(v);

        addLoadMoreListener();
        addPositionListener();

        showEmptyView(loadingRes);

        loadIfVisible();

        return v;
    }

    /**
     * Registered only in paging mode. When scrolling stops with the footer among the last visible
     * positions of any span, and the footer text allows it, the next page is requested. Normally
     * only the load-more text qualifies; when ignorePageLoadError is set the retry text qualifies
     * too, so scrolling retries a failed page.
     */
    private void addLoadMoreListener() {
        if (pagingEnabled) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int state) {

                    switch (state) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            int[] foundLastVisiblePositions = layoutManager.findLastVisibleItemPositions(null);

                            if (DrHelper.get().ignorePageLoadError()) {
                                if (!loadFailedFooterText.equals(getFooterItem().name)
                                        && !loadMoreFooterText.equals(getFooterItem().name))
                                    return;
                            } else if (!loadMoreFooterText.equals(getFooterItem().name)) {
                                return;
                            }

                            boolean noMore = true;
                            for (int position : foundLastVisiblePositions) {
                                if (position == RecyclerView.NO_POSITION)
                                    continue;

                                // 3 is VIEW_TYPE_FOOTER.
                                if (getAdapter().getItemViewType(position) == 3) {
                                    noMore = false;
                                    break;
                                }
                            }

                            if (!noMore)
                                loadRemoteData(false);

                            break;
                    }
                }
            });
        }
    }

    /**
     * Takes the first position of the first span and the last position of the last span as the
     * visible range, then reloads thumbnails for every bound holder in it; positions without a
     * holder are skipped.
     */
    private void addPositionListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        int[] fvis = layoutManager.findFirstVisibleItemPositions(null);
                        int[] lvis = layoutManager.findLastVisibleItemPositions(null);

                        if (fvis != null && lvis != null && fvis.length > 0 && lvis.length > 0) {
                            firstVisiblePos = fvis[0];
                            lastVisiblePos = lvis[lvis.length - 1];
                        } else {
                            return;
                        }


                        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
                            MediaItemViewHolder vh = (MediaItemViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                            if(vh != null) {
                                vh.loadThumbnail();
                            }
                        }
                        break;
                }
            }
        });
    }

    public boolean itemShowing(int pos) {
        return pos >= firstVisiblePos && pos <= lastVisiblePos;
    }

    /**
     * Removes the receivers registered in onCreateView, so a new view registers them again without
     * duplicates.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(groupChangedReceiver);
    }

    /**
     * Removes the fragment-lifetime layout receiver and, if a load can be cancelled, sets deleting
     * first so the cancellation's failure message is not toasted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(layoutSwitchReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(layoutSwitchReceiver);
            layoutSwitchReceiver = null;
        }

        try {
            if (loadCancelable != null) {
                deleting = true;
                loadCancelable.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tab missing from GROUP_VISIBLE_MAP counts as not visible.
     */
    public boolean isVisiable() {
        Boolean res = MediaUtils.GROUP_VISIBLE_MAP.get(idx);
        if(res == null) {
            return false;
        }

        return res;
    }

    /**
     * Triggers one load per fragment; later reloads come from pull-to-refresh, empty view taps or
     * player results.
     */
    private void loadIfVisible() {
        if (isVisiable() && !loadTriggered) {

            loadTriggered = true;

            lastPlayedName = null;
            loadData(false);
        }
    }

    /**
     * Local sub-tabs ignore forceLoadFromFirst, since they always load everything.
     */
    private void loadData(boolean forceLoadFromFirst) {
        if(subTab.local) {
            loadLocalData();
        } else {
            loadRemoteData(forceLoadFromFirst);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_delete) {
            confirmDelete();

            MobclickAgent.onEvent(getContext(),"click_list_delete");
        } else if (id == R.id.action_lock) {
            confirmLock();
        } else if (id == R.id.action_unlock) {
            confirmUnlock();
        } else if (id == R.id.action_download) {
            downloadSelected();
        } else if (id == R.id.media_filter) {
            openTimeFilter();
        } else if (id == R.id.media_filter_close) {
            resetFilter();
        } else if (id == R.id.media_list_layout) {
            toggleLayout();
        }
    }

    private void toggleLayout() {
        if(this.act instanceof MediaListActivity) {
            MediaListActivity mediaListActivity = (MediaListActivity)this.act;
            mediaListActivity.switchLayout();
        }
    }

    private void trackTabClick() {
        if(!subTab.local) {
            switch(tab.type) {
                case 0:
                    MobclickAgent.onEvent(getContext(),"click_general_video");
                    break;
                case 1:
                    MobclickAgent.onEvent(getContext(),"click_urgency_video");
                    break;
                case 2:
                    MobclickAgent.onEvent(getContext(),"click_parking_video");
                    break;
                case 3:
                    MobclickAgent.onEvent(getContext(),"click_photo_list");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Posted through the SwipeRefreshLayout's own queue, so it runs on the UI thread whichever
     * thread the load listener calls from.
     */
    private void showRefreshing() {
        swipeRefresh.post(new Runnable() {

            @Override
            public void run() {
                getSwipeRefresh().setRefreshing(true);
            }
        });
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Takes a string resource id, never a raw string, and makes the empty view visible over the
     * list.
     */
    public void showEmptyView(int messageRes) {
        emptyMessageView.setText(messageRes);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideRefreshing() {
        swipeRefresh.post(new Runnable() {

            @Override
            public void run() {
                getSwipeRefresh().setRefreshing(false);
            }
        });
    }

    /**
     * In checking mode, remote tabs without multi-select clear other checks first so that at most
     * one row stays checked; the tapped row toggles, and the select-all state, buttons and count
     * are updated. Outside checking mode the item opens.
     */
    @Override
    public void onItemClick(MediaItem item, int pos) {
        if (adapter.isCheckingMode()) {
            if (!subTab.local && !DrHelper.get().enableMultiSelect()) {
                adapter.uncheckAll();
            }
            item.checked = !item.checked;
            adapter.notifyItemChanged(pos);
            notifyCheckingAllState();
            updateActionButtons();
            notifyCheckedCount();
        } else {
            if (subTab.video) {
                clickVideoItem(item);
            } else {
                clickPhotoItem(item);
            }
        }
    }

    /**
     * Saves the first visible position for markLastPlayed. Local videos look for tracks first, and
     * remote videos go through playItem.
     */
    public void clickVideoItem(MediaItem videoItem) {
        lastPlayedScrollPos = layoutManager.findFirstVisibleItemPositions(null)[0];

        if(subTab.local) {
            loadVideoThenPlay(videoItem);
            MobclickAgent.onEvent(getContext(),"play_local_album_video");
        } else {
            playItem(videoItem, true);
            MobclickAgent.onEvent(getContext(),"play_tachograph_video");
        }
    }

    public void clickPhotoItem(MediaItem photoItem) {
        if(subTab.local) {
            playPhoto(photoItem);
        } else {
            playItem(photoItem, false);
        }
    }


    /**
     * Outside checking mode, asks MediaUtils.doEnterChecking to start it and toggles the pressed
     * row; inside checking mode a long press does nothing.
     */
    @Override
    public void onItemLongClick(MediaItem item, int pos) {
        if (!adapter.isCheckingMode()) {
            MediaUtils.doEnterChecking(getContext());
            item.checked = !item.checked;
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Broadcasts the tab name followed by the checked count in parentheses; for example a name
     * with 3 checked rows becomes name(3).
     */
    private void notifyCheckedCount() {
        if (adapter.isCheckingMode()) {
            int checkedCount = adapter.getCheckedItems().size();
            String message = tab.name + "(" + checkedCount + ")";
            Intent intent = new Intent("com.quarero.lib.dr.res.medialist.util.MediaUtils.ACTION_ON_CHECKING_ITEM");
            intent.putExtra("msg", message);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Flips between checking and unchecking every displayed row, records the matching analytics
     * event, then refreshes the select-all broadcast, buttons and count.
     */
    private void toggleSelectAll() {
        if (adapter.isAllChecked()) {
            adapter.uncheckAll();
            MobclickAgent.onEvent(getContext(),"click_cancel_all_select");
        } else {
            adapter.checkAll();
            MobclickAgent.onEvent(getContext(),"click_all_select");
        }

        notifyCheckingAllState();

        updateActionButtons();
        notifyCheckedCount();

    }

    /**
     * The filter and layout panel is hidden in checking mode and shown otherwise.
     */
    private void updateExtPanel() {
        extPanel.setVisibility(adapter.isCheckingMode() ? View.GONE : View.VISIBLE);
    }

    private int getLoadingMsg() {
        return loadingRes;
    }
}
