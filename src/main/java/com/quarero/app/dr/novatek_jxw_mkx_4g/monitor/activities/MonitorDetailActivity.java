/*
 * Shows one monitor item taken from EasyBridge: a map position, its date and address, and a grid
 * of its download items. Tapping a photo fetches it with a one-off Downloader and opens it.
 * Tapping a video opens it, pauses it or queues it through MonitorDownloaderKit. onCreate must
 * obtain the item before initViews runs, because every setup step reads monitorItem. The kit is
 * started and given a listener in onCreate and stopped on back, and its update callbacks refresh
 * the adapter on the UI thread. The inner adapter reaches the activity's state through the shared
 * fields and partly through the static helper methods at the end of the class.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.Downloader;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.fake.Small;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.dialog.TimaLoadingDialog;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;
import com.quarero.carnet.m.main.lib.common.view.CircleProgressView;
import com.quarero.lib.dr.res.medialist.beans.MediaItem;
import com.quarero.lib.dr.res.medialist.config.HotStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class MonitorDetailActivity extends RemoteMapBaseActivity {

    private static final String TAG = MonitorDetailActivity.class.getSimpleName();

    /**
     * The activity itself, used as the Context for dialogs, Glide requests, network checks and
     * plugin launches made from inner classes.
     */
    private Activity activity;
    /**
     * Created lazily by showLoading and reused afterwards; it stays null until the first photo
     * load starts, which is why update and hide check for null.
     */
    private TimaLoadingDialog loadingDialog;

    private MonitorItem monitorItem;
    /**
     * True only when the item's type is exactly "VIDEO". It selects video or photo behaviour for
     * taps, the title wording and the play icon.
     */
    private boolean isVideo;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MediaAdapter adapter;
    private View defaultView;

    private TextView dateView, addressView;

    private void initViews(View view) {
        // Treats a null list as zero items, so the title and column choice below still work.
        int size = monitorItem.downloadList == null ? 0 : monitorItem.downloadList.size();

        recyclerView = view.findViewById(R.id.recycleView);
        //让recyclerview高度是固定的
        recyclerView.setHasFixedSize(true);
        // Uses one column only for exactly one item and two otherwise, including the empty case.
        int colNum = size == 1 ? 1 : 2;
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, colNum, GridLayoutManager.VERTICAL, false);
        layoutManager = mLayoutManager;
        recyclerView.setLayoutManager(mLayoutManager);
        // Final copy so the anonymous decoration below can read the column count.
        final int columnCount = colNum;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // 单列时左右各留四分之一宽度，使条目居中
                if (columnCount == 1) {
                    // Pads both sides by a quarter of the list width to centre the lone item; a
                    // 1080 px list gets 270 px on each side, leaving 540 px for the item.
                    outRect.left = outRect.right = parent.getWidth() / 4;
                }
            }
        });
        // The adapter reads monitorItem.downloadList directly, so it must be created after
        // monitorItem is set in onCreate.
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);

        defaultView = findViewById(R.id.default_view);
        // The placeholder shows only when there is nothing to list; otherwise it is removed from
        // the layout.
        defaultView.setVisibility(monitorItem == null || monitorItem.downloadList == null ||
                monitorItem.downloadList.size() <= 0 ? View.VISIBLE : View.GONE);

        dateView = view.findViewById(R.id.media_date);
        addressView = view.findViewById(R.id.media_address);

        // Latitude and longitude arrive as strings; they are parsed and converted before being
        // handed to the map.
        Location location = MapUtils.convertCoordinate(
                Utils.parseDouble(monitorItem.monitor.latitude),
                Utils.parseDouble(monitorItem.monitor.longitude));

        // Calls the superclass directly because this class's own onMapUpdate override ignores
        // every call. Time and address are passed as null because the date and address are shown
        // in their own text views.
        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);
        dateView.setText(monitorItem.date);
        addressView.setText(monitorItem.address);

        // Title is the item count plus a video or photo unit, e.g. 3 items of a video entry read
        // as "3个视频".
        setActionTitle(size + (isVideo ? "个视频" : "张照片"));
        // Clears the right-hand action.
        setActionRight(null);
    }

    /**
     * Left empty so that calls arriving through this override change nothing; the map position is
     * set once in initViews.
     */
    @Override
    public void onMapUpdate(double latitude, double longitude, String time, String address) {

    }

    @Override
    public void clickBack(View v) {
        // Routed through onBackPressed so that downloads are stopped on this path as well.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Stops the downloader and detaches its listener before finishing, so no update callback
        // reaches the adapter after the activity is gone.
        stopDownloads();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        monitorItem = EasyBridge.getMonitorItem();
        // Without an item there is nothing to show; return right after finish so that initViews
        // never dereferences the null item.
        if (monitorItem == null) {
            Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        isVideo = "VIDEO".equals(monitorItem.type);
        // The drag-up panel view returned here is the root that initViews searches for the date,
        // address and list views.
        initViews(setDragupView(R.layout.panel_media_detail));
        // Runs after initViews because the listener refreshes the adapter, which must already
        // exist.
        registerDownloadListener();
    }

    /**
     * Shown by queueDownload when a network is up but neither WiFi nor mobile-data use is
     * available. Confirming enables mobile-data use and queues the item. Both buttons refresh the
     * list so each row shows its current status.
     */
    private void showDownloadConfirm(final DownloadItem downloadItem) {
        new TimaMsgDialog.Builder(activity)
                .setMsg("您要在非WiFi模式下载此视频吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.enableUseMobileData(activity);
                        MonitorDownloaderKit.add(downloadItem);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Posted to the UI thread because Downloader callbacks call it. It creates the dialog on first
     * use and reuses it afterwards; failures are only printed.
     */
    private void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = new TimaLoadingDialog(MonitorDetailActivity.this);
                    }
                    loadingDialog.setMsg(msg);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void registerDownloadListener() {
        // Starts the kit before attaching the listener. stopDownloads undoes both steps in the
        // same order.
        MonitorDownloaderKit.start();
        MonitorDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {

            @Override
            public void onItemDownloaded(DownloadItem item) {
                // Only items that have a local path are passed to updateMediaStorage.
                if (!TextUtils.isEmpty(item.local)) {
                    Utils.updateMediaStorage(MonitorDetailActivity.this, item.local);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem item) {
                // The refresh is posted to the UI thread, so the adapter is only touched on the
                // main thread whatever thread the callback comes from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void stopDownloads() {
        MonitorDownloaderKit.stop();
        MonitorDownloaderKit.setListener(null);
        // The adapter can be null only if initViews never ran. The toast appears only when an item
        // was still pending or downloading when the kit was stopped.
        if (adapter != null && adapter.hasPendingDownloads()) {
            toast("视频下载已暂停");
        }
    }

    /**
     * Changes the text only while the dialog is showing, so a late progress callback never reopens
     * a dismissed dialog.
     */
    private void updateLoadingMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null
                            && loadingDialog.isShowing()) {
                        loadingDialog.setMsg(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds each download item to a tile with a thumbnail, a size label, a progress ring and a
     * status icon. Tapping a tile starts the photo or video action for the item stored in its tag.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

        private List<DownloadItem> items;

        public MediaAdapter() {
            // Holds the same list object as monitorItem.downloadList, so status changes made on
            // those items appear after notifyDataSetChanged without copying.
            items = monitorItem.downloadList;
        }

        /**
         * Returns null for a null or empty list. With the count at zero, onBindViewHolder is not
         * called in that case.
         */
        private DownloadItem itemAt(List<DownloadItem> items, int pos) {
            return items != null && items.size() > 0 ? items.get(pos) : null;
        }

        /**
         * True when any item is PENDING or DOWNLOADING; stopDownloads uses it to decide whether to
         * announce the pause.
         */
        private boolean hasPendingDownloads() {
            if (items != null && items.size() > 0) {
                for (DownloadItem it : items) {
                    if (it.status == DownloadItem.STATUS.PENDING || it.status == DownloadItem.STATUS.DOWNLOADING) {
                        return true;
                    }
                }
            }
            return false;
        }

        public class MediaViewHolder extends RecyclerView.ViewHolder {
            private ImageView previewView, statusView, playView;
            private CircleProgressView progressView;
            private TextView sizeView;

            public MediaViewHolder(@NonNull View v) {
                super(v);
                previewView = v.findViewById(R.id.media_preview);
                sizeView = v.findViewById(R.id.media_size);
                progressView = v.findViewById(R.id.media_video_progress);
                playView = v.findViewById(R.id.media_video_play);
                statusView = v.findViewById(R.id.media_download_status);
                // The play overlay depends only on the activity-wide isVideo flag, so it is set
                // once per holder and not on each bind.
                playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the item set by bind, so a recycled holder always acts on the
                        // item it currently shows.
                        Object item = v.getTag();
                        if (item instanceof DownloadItem) {
                            if (isVideo) {
                                toggleVideoDownload((DownloadItem) item);
                            } else {
                                downloadPhoto((DownloadItem) item);
                            }
                        }
                    }
                });
            }

            /**
             * Sets the tag first so that a tap during loading already targets the new item. The
             * displayed size comes from displaySize, not from the byte count used for progress.
             */
            public void bind(DownloadItem item) {
                itemView.setTag(item);
                updateProgress(item);
                updateStatusIcon(item);
                loadThumbnail(item);
                sizeView.setText(Utils.formatFileSize(item.displaySize));//增加表示文件大小数值
            }

            private void loadThumbnail(DownloadItem data) {
                // For a downloaded item the local file is loaded, with the remote thumbnail as a
                // quick placeholder. Otherwise only the remote thumbnail loads. Both fall back to
                // default_pic on error.
                if (data.status == DownloadItem.STATUS.LOCAL) {
                    RequestBuilder<Drawable> thumbnailRequest = Glide.with(activity).load(Utils.buildGlideUrl(data.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(activity).load(data.local).error(R.mipmap.default_pic)
                            .thumbnail(thumbnailRequest)
                            .dontAnimate()
                            .into(previewView);
                } else {
                    Glide.with(activity).load(Utils.buildGlideUrl(data.thumbnail))
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(previewView);
                }
            }

            private void updateProgress(DownloadItem item) {
                if (item.status == DownloadItem.STATUS.PENDING || item.status == DownloadItem.STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    // Progress is a percentage from bytes: current 512 of size 2048 gives 25. A
                    // zero size shows 0 instead of dividing by zero.
                    progressView.setProgress(item.size == 0 ? 0f : (float) item.current * 100f / (float) item.size);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            private void updateStatusIcon(DownloadItem item) {
                // LOCAL shows the downloaded icon, and a leftover temp file shows the cached icon.
                // Otherwise res stays 0 and the icon is hidden.
                int res = 0;
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    res = R.mipmap.type_video_downloaded_icon;
                } else if (hasTempFile(item)) {
                    res = R.mipmap.type_video_cache_icon;
                }
                statusView.setImageResource(res);
                // INVISIBLE rather than GONE keeps the icon's space, so the tile layout does not
                // shift between states.
                statusView.setVisibility(res == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            private boolean hasTempFile(DownloadItem item) {
                // A partial download is recognised by a file named after the local path plus
                // ".tmp".
                return new File(item.local + ".tmp").exists();
            }

            /**
             * Each tap creates a new Downloader for the photo. The loading dialog opens on start,
             * shows a whole-number percentage while data arrives and is dismissed in onStop. The
             * photo opens only on success.
             */
            private void downloadPhoto(final DownloadItem data) {
                Downloader downloader = new Downloader(data);
                downloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onStart(Downloader downloader) {
                        showLoadingMsg(MonitorDetailActivity.this, "正在加载...");
                    }

                    @Override
                    public void onProgress(Downloader downloader) {
                        // The same percentage as updateProgress, truncated to an int; e.g. 1500 of
                        // 4000 bytes gives 37.
                        int progress = (int) (data.size == 0 ? 0f : 100f * (float) data.current / (float) data.size);
                        updateLoadingMsgStatic(MonitorDetailActivity.this, "正在加载：" + progress + "%");
                    }

                    @Override
                    public void onSuccess(Downloader downloader) {
                        openPhoto(data);
                    }

                    @Override
                    public void onError(Downloader downloader) {
                        toast("下载照片失败");
                    }

                    @Override
                    public void onStop(Downloader downloader) {
                        dismissLoading(MonitorDetailActivity.this);
                    }
                });
                downloader.start();
            }

            /**
             * Taps cycle by status: a downloaded video opens, a queued or running one is removed
             * from the kit and reported paused, and any other status is queued again through
             * queueDownload.
             */
            private void toggleVideoDownload(DownloadItem item) {
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    openVideo(item);
                } else if (item.status == DownloadItem.STATUS.PENDING
                        || item.status == DownloadItem.STATUS.DOWNLOADING) {
                    MonitorDownloaderKit.remove(item);
                    toast("视频下载已暂停");
                } else {
                    startDownloadItem(MonitorDetailActivity.this, item);
                }
            }

            /**
             * Passes a one-item list at index 0 to the shared HotStatus state with deletion turned
             * off, then opens the common video plugin. Zero transition resources switch off the
             * animation.
             */
            private void openVideo(DownloadItem data) {
                MediaItem media = new MediaItem();
                media.url = data.local;
                media.name = FilenameUtils.getName(media.url);
                List<MediaItem> list = new ArrayList<>();
                list.add(media);
                HotStatus.setSwapData(list, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/video", getActivity(MonitorDetailActivity.this));
                overridePendingTransition(0, 0);
            }

            /**
             * Same handoff as openVideo, but opens the common photo plugin.
             */
            private void openPhoto(DownloadItem data) {
                MediaItem media = new MediaItem();
                media.url = data.local;
                media.name = FilenameUtils.getName(media.url);
                List<MediaItem> list = new ArrayList<>();
                list.add(media);
                HotStatus.setSwapData(list, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/photo", getActivity(MonitorDetailActivity.this));
                overridePendingTransition(0, 0);
            }
        }

        @NonNull
        @Override
        public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_item_content, parent, false);
            return new MediaViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid instead of failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
            holder.bind(itemAt(items, position));
        }
    }

    /**
     * Static helpers that forward to this activity's private fields and methods; the inner classes
     * call them with the outer instance.
     */
    public static MediaAdapter getAdapter(MonitorDetailActivity instance) {
        return instance.adapter;
    }

    public static Activity getActivity(MonitorDetailActivity instance) {
        return instance.activity;
    }

    public static void dismissLoading(MonitorDetailActivity instance) {
        instance.hideLoading();
    }

    public static MonitorItem getMonitorItem(MonitorDetailActivity instance) {
        return instance.monitorItem;
    }

    public static TimaLoadingDialog getLoadingDialog(MonitorDetailActivity instance) {
        return instance.loadingDialog;
    }

    public static TimaLoadingDialog setLoadingDialog(MonitorDetailActivity instance, TimaLoadingDialog loadingDialog) {
        instance.loadingDialog = loadingDialog;
        return loadingDialog;
    }

    public static boolean isVideo(MonitorDetailActivity instance) {
        return instance.isVideo;
    }

    public static void startDownloadItem(MonitorDetailActivity instance, DownloadItem item) {
        instance.queueDownload(item);
    }

    public static void showLoadingMsg(MonitorDetailActivity instance, String msg) {
        instance.showLoading(msg);
    }

    public static void updateLoadingMsgStatic(MonitorDetailActivity instance, String msg) {
        instance.updateLoadingMsg(msg);
    }

    /**
     * Checks in order: with no network it toasts and refreshes. With WiFi, or with mobile data
     * already usable, it queues at once. Only the remaining case asks the user. Each path that
     * changes or rejects the request refreshes the list.
     */
    private void queueDownload(DownloadItem item) {
        if (!Utils.isNetworkAvailable(activity)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
            return;
        }

        boolean canDownload = Utils.isWIFINetworkAvailable(activity) || Utils.isMobileDataUsable(activity);
        if (canDownload) {
            MonitorDownloaderKit.add(item);
            adapter.notifyDataSetChanged();
            return;
        }

        showDownloadConfirm(item);
    }
}
