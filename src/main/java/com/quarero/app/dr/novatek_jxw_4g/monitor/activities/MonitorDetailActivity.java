/*
 * Shows the detail panel for one remote capture taken from EasyBridge: a map position, date,
 * address, a count title and a grid of its downloadable files. onCreate must run the steps in
 * order: load the item, set isVideo, build the views and adapter in initViews, then attach the
 * download listener. Video rows go through the shared MonitorDownloaderKit queue, whose listener
 * redraws the grid as status and progress change. Photo rows are fetched one at a time by a
 * separate Downloader behind a loading dialog and then opened in the photo viewer plugin. Leaving
 * the screen stops the kit and detaches the listener.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.Downloader;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_jxw_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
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

    private static final String TAG = "MonitorDetailActivity";
    /**
     * Item shown by this screen, set in onCreate; its downloadList is the same list the adapter
     * reads, so status and progress changes on its DownloadItems appear on the next
     * notifyDataSetChanged.
     */
    private MonitorItem monitorItem;

    private TextView dateView;
    private TextView addressView;
    /**
     * Same object as this, set in onCreate; used as the context for dialogs, Glide requests and
     * plugin launches.
     */
    private Activity activity;
    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    private View defaultView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * True only when the item type is exactly "VIDEO"; it switches row clicks between queued video
     * download and one-shot photo download and picks the title wording.
     */
    private boolean isVideo;
    /**
     * Built on the first showLoadingMessage and then reused; hideLoading dismisses it but keeps
     * the field.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * Asks whether to download over a non-WiFi connection. Confirming turns on mobile data use
     * through Utils and queues the item; either button redraws the list so rows show the current
     * item status.
     */
    private void showMobileDataConfirm(final DownloadItem item) {
        new TimaMsgDialog.Builder(activity)
                .setMsg("您要在非WiFi模式下载此视频吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        Utils.enableUseMobileData(activity);
                        MonitorDownloaderKit.add(item);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Posted to the UI thread so the photo downloader's callbacks can call it; any exception while
     * showing the dialog is printed and dropped.
     */
    private void showLoadingMessage(final String msg) {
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

    /**
     * Must run after initViews, because the callbacks use the adapter.
     */
    private void registerDownloadListener() {
        // The kit is started before the listener is attached; stopDownloads undoes both.
        MonitorDownloaderKit.start();
        MonitorDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {

            @Override
            public void onItemUpdate(DownloadItem item) {
                // The redraw is posted to the UI thread, and the whole list redraws because the
                // callback carries no row position.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onItemDownloaded(DownloadItem item) {
                // Hands the finished file's path to Utils.updateMediaStorage, skipping an empty
                // path; the row redraw comes from onItemUpdate, not from here.
                if (!TextUtils.isEmpty(item.local)) {
                    Utils.updateMediaStorage(MonitorDetailActivity.this, item.local);
                }
            }
        });
    }

    private void stopDownloads() {
        MonitorDownloaderKit.stop();
        // Clearing the listener keeps later kit callbacks from reaching this screen's adapter
        // after it finishes.
        MonitorDownloaderKit.setListener(null);
        // The adapter may still be null if initViews has not run.
        if (adapter != null && adapter.hasActiveDownloads()) {
            // The pause toast appears only when some item is still PENDING or DOWNLOADING at exit.
            toast("视频下载已暂停");
        }
    }

    /**
     * Changes the text only while the dialog is showing, so a progress call that arrives after
     * hideLoading does not bring the dialog back.
     */
    private void updateLoadingMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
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
     * Grid adapter over the item's download list; each row is a DetailViewHolder whose clicks are
     * routed by isVideo.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {

        /**
         * Read when the adapter is built in initViews, so monitorItem must already be set and the
         * adapter keeps the list reference it had at that moment.
         */
        private List<DownloadItem> items = monitorItem.downloadList;

        /**
         * Returns null for a null or empty list; otherwise index i must be in range.
         */
        private DownloadItem getItem(List<DownloadItem> items, int i) {
            if (items != null && items.size() > 0) {
                return items.get(i);
            }
            return null;
        }

        /**
         * True when any item is queued (PENDING) or in progress (DOWNLOADING); stopDownloads uses
         * it to decide on the pause toast.
         */
        private boolean hasActiveDownloads() {
            if (items != null && items.size() > 0) {
                for (DownloadItem item : items) {
                    if (item.status == DownloadItem.STATUS.PENDING ||
                            item.status == DownloadItem.STATUS.DOWNLOADING) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.detail_item_content, viewGroup, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DetailViewHolder detailViewHolder, int i) {
            DownloadItem item = getItem(items, i);
            detailViewHolder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class DetailViewHolder extends RecyclerView.ViewHolder {

            private ImageView previewView;
            private TextView sizeView;
            private CircleProgressView progressView;
            private ImageView playView;
            private ImageView statusView;

            public DetailViewHolder(@NonNull View itemView) {
                super(itemView);
                previewView = itemView.findViewById(R.id.media_preview);
                sizeView = itemView.findViewById(R.id.media_size);
                progressView = itemView.findViewById(R.id.media_video_progress);
                playView = itemView.findViewById(R.id.media_video_play);
                statusView = itemView.findViewById(R.id.media_download_status);

                // Set once per holder, since isVideo does not change after onCreate.
                playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the DownloadItem set in bind, so a recycled holder acts on
                        // the item it currently shows; a view with any other tag is ignored.
                        Object tag = v.getTag();
                        if (tag instanceof DownloadItem) {
                            if (isVideo) {
                                handleItemClick((DownloadItem) tag);
                            } else {
                                downloadPhoto((DownloadItem) tag);
                            }
                        }
                    }
                });
            }

            /**
             * Opens the downloaded photo in the viewer plugin: the local path is wrapped as a
             * single MediaItem at index 0 with delete turned off, and the screen changes with no
             * transition animation.
             */
            private void openPhoto(DownloadItem file) {
                MediaItem item = new MediaItem();
                item.url = file.local;
                item.name = FilenameUtils.getName(item.url);
                List<MediaItem> items = new ArrayList<>();
                items.add(item);
                HotStatus.setSwapData(items, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/photo", activity);
                overridePendingTransition(0, 0);
            }

            /**
             * A .tmp file beside the local path marks a partial download.
             */
            private boolean hasTempFile(DownloadItem file) {
                return new File(file.local + ".tmp").exists();
            }

            /**
             * Photos skip the queue: a new Downloader fetches the file on each click while the
             * loading dialog shows a percentage, the dialog closes in onStop, and onSuccess opens
             * the photo.
             */
            private void downloadPhoto(final DownloadItem file) {
                Downloader downloader = new Downloader(file);
                downloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onStart(Downloader downloader) {
                        showLoadingMessage("正在加载...");
                    }

                    @Override
                    public void onProgress(Downloader downloader) {
                        // Percent is truncated to an int: current 1500 of size 4000 gives 37.5,
                        // shown as 37; a size of 0 gives 0 instead of dividing by zero.
                        int progress = (int) (file.size == 0 ? 0 : file.current * 100.0f / file.size);
                        updateLoadingMessage("正在加载：" + progress + "%");
                    }

                    @Override
                    public void onError(Downloader downloader) {
                        toast("下载照片失败");
                    }

                    @Override
                    public void onStop(Downloader downloader) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Downloader downloader) {
                        openPhoto(file);
                    }
                });
                downloader.start();
            }

            /**
             * A video row click acts as a toggle: a LOCAL file is played, a PENDING or DOWNLOADING
             * item is removed from the kit and reported paused, and any other status starts a
             * download through the network checks in startDownload.
             */
            private void handleItemClick(DownloadItem file) {
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    openVideo(file);
                } else if (file.status == DownloadItem.STATUS.PENDING
                        || file.status == DownloadItem.STATUS.DOWNLOADING) {
                    MonitorDownloaderKit.remove(file);
                    toast("视频下载已暂停");
                } else {
                    startDownload(file);
                }
            }

            private void openVideo(DownloadItem file) {
                MediaItem item = new MediaItem();
                item.url = file.local;
                item.name = FilenameUtils.getName(item.url);
                List<MediaItem> items = new ArrayList<>();
                items.add(item);
                HotStatus.setSwapData(items, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/video", activity);
                overridePendingTransition(0, 0);
            }

            /**
             * LOCAL shows the downloaded icon, a leftover .tmp file shows the cache icon, and
             * otherwise the id stays 0 and the view is made INVISIBLE, so it keeps its space.
             */
            private void updateStatusIcon(DownloadItem file) {
                int statusIcon = 0;
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    statusIcon = R.mipmap.type_video_downloaded_icon;
                } else {
                    if (hasTempFile(file)) {
                        statusIcon = R.mipmap.type_video_cache_icon;
                    }
                }
                statusView.setImageResource(statusIcon);
                statusView.setVisibility(statusIcon == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            /**
             * LOCAL items load the local file with the remote thumbnail as Glide's thumbnail
             * request, so the small image shows while the full file loads; other items load only
             * the remote thumbnail. Both fall back to default_pic on error.
             */
            private void loadThumbnail(DownloadItem file) {
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    RequestBuilder<Drawable> thumbnailRequest = Glide
                            .with(activity)
                            .load(Utils.buildGlideUrl(file.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(activity)
                            .load(file.local)
                            .error(R.mipmap.default_pic)
                            .thumbnail(thumbnailRequest)
                            .dontAnimate()
                            .into(previewView);
                } else {
                    Glide.with(activity)
                            .load(Utils.buildGlideUrl(file.thumbnail))
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(previewView);
                }
            }

            /**
             * The ring shows only for PENDING and DOWNLOADING; progress is a float percent, so
             * current 256 of size 1024 gives 25.0, and size 0 gives 0.
             */
            private void updateProgress(DownloadItem file) {
                if (file.status == DownloadItem.STATUS.PENDING ||
                        file.status == DownloadItem.STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress((file.size == 0 ? 0 : file.current * 100.0f / file.size));
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            /**
             * Sets the tag that the click listener reads; the size label uses displaySize, not the
             * size that drives the progress ring.
             */
            public void bind(DownloadItem item) {
                itemView.setTag(item);
                updateProgress(item);
                updateStatusIcon(item);
                loadThumbnail(item);
                sizeView.setText(Utils.formatFileSize(item.displaySize));
            }
        }
    }

    /**
     * Gate for queued video downloads: with no network it toasts and redraws; on a non-WiFi
     * network where mobile data is not yet allowed it asks first through showMobileDataConfirm;
     * otherwise the item joins the kit's queue. Being on WiFi skips the mobile data check.
     */
    private void startDownload(DownloadItem file) {
        if (!Utils.isNetworkAvailable(MonitorDetailActivity.this)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
            return;
        }
        if (!Utils.isWIFINetworkAvailable(MonitorDetailActivity.this)) {
            if (!Utils.isMobileDataUsable(activity)) {
                showMobileDataConfirm(file);
                return;
            }
        }
        MonitorDownloaderKit.add(file);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the grid, the empty-state view, the map position, date, address and title; it must
     * run after monitorItem and isVideo are set and before registerDownloadListener.
     */
    private void initViews(View view) {
        int count = monitorItem.downloadList == null ? 0 : monitorItem.downloadList.size();
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        // Exactly one item gets a single full-width column; any other count, zero included, gets
        // two.
        int spanCount = count == 1 ? 1 : 2;
        layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL,
                false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // With one column each side is padded by a quarter of the list width, leaving the
                // middle half: a 1080 px list gives 270 px on each side and a 540 px item.
                if (spanCount == 1) {
                    outRect.right = outRect.left = (parent.getWidth() / 4);
                }
            }
        });
        // Created only here; the download listener, the click paths and startDownload use it
        // without a null check.
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
        defaultView = findViewById(R.id.default_view);
        boolean hasDownloads = monitorItem != null
                && monitorItem.downloadList != null
                && monitorItem.downloadList.size() > 0;
        defaultView.setVisibility(hasDownloads ? View.GONE : View.VISIBLE);
        dateView = view.findViewById(R.id.media_date);
        addressView = view.findViewById(R.id.media_address);
        // The monitor's latitude and longitude are parsed from its fields and passed through
        // MapUtils.convertCoordinate before the map is positioned.
        Location location = MapUtils.convertCoordinate(Utils.parseDouble(monitorItem.monitor.latitude),
                Utils.parseDouble(monitorItem.monitor.longitude));
        // Calls the base implementation directly because this class's own onMapUpdate discards
        // updates.
        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);
        dateView.setText(monitorItem.date);
        addressView.setText(monitorItem.address);
        // Title is the item count followed by a video or photo counter word, so three videos read
        // as 3 plus the video word.
        setActionTitle(count + (isVideo ? "个视频" : "张照片"));
        setActionRight(null);
    }

    /**
     * Map updates arriving here are dropped. The map position comes only from the super call in
     * initViews.
     */
    @Override
    public void onMapUpdate(double latitude, double longitude, String time, String address) {

    }

    /**
     * Stops downloads before finishing so the kit and its listener do not outlive the screen.
     */
    @Override
    public void onBackPressed() {
        stopDownloads();
        finish();
    }

    /**
     * The header back button goes through onBackPressed so it also stops downloads.
     */
    @Override
    public void clickBack(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        monitorItem = EasyBridge.getMonitorItem();
        // Without an item from EasyBridge the screen shows an invalid-data toast and finishes
        // before any view is built.
        if (monitorItem == null) {
            Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // isVideo must be set before initViews, because the holders and the title read it.
        isVideo = "VIDEO".equals(monitorItem.type);
        View view = setDragupView(R.layout.panel_media_detail);
        initViews(view);
        registerDownloadListener();
    }


}
