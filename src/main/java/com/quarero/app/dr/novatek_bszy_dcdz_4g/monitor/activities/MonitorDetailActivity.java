/*
 * Shows one monitor record taken from EasyBridge as a detail panel with a map position, date,
 * address and a grid of media items. Video items are queued in MonitorDownloaderKit, and its
 * listener redraws the whole grid on the UI thread. Photo items are fetched by a one-off
 * Downloader behind a loading dialog and then opened in a viewer. The adapter reads the record's
 * own downloadList, so each redraw shows the status and progress values held on those shared
 * DownloadItem objects. onCreate must set monitorItem before initViews builds the adapter, and
 * leaving through back stops the kit and clears its listener.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem.STATUS;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.Downloader;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;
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

    private static final String TAG3 = "MonitorDetailActivity";

    /**
     * Set once in onCreate from EasyBridge; DetailAdapter's field initializer reads its
     * downloadList, so it must be non-null before initViews runs.
     */
    private MonitorItem monitorItem;
    /**
     * True only when the record's type equals "VIDEO"; it chooses between queueing a download and
     * fetching a photo on click, and sets the play icon's visibility.
     */
    private boolean isVideo;

    /**
     * Created lazily by showLoading and then reused for every later photo fetch.
     */
    private TimaLoadingDialog loadingDialog;
    private TextView dateView;
    private TextView addressView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DetailAdapter adapter;
    /**
     * Alias of this, used as the Context inside the anonymous and inner classes.
     */
    private Activity activity;
    private View emptyView;


    /**
     * Starts the shared kit and registers a listener; item updates hop to the UI thread before
     * touching the adapter, and a finished item with a non-empty local path is registered with the
     * media storage.
     */
    private void startDownload() {
        MonitorDownloaderKit.start();
        MonitorDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemUpdate(DownloadItem item) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onItemDownloaded(DownloadItem item) {
                if (!TextUtils.isEmpty(item.local))
                    Utils.updateMediaStorage(MonitorDetailActivity.this, item.local);
            }
        });
    }

    /**
     * Clearing the listener stops kit callbacks from reaching this activity after it finishes; the
     * null check covers an adapter that initViews never created, and the toast appears only while
     * some item is still pending or downloading.
     */
    private void stopDownload() {
        MonitorDownloaderKit.stop();
        MonitorDownloaderKit.setListener(null);
        if (adapter != null && adapter.hasPendingItems()) {
            toast("视频下载已暂停");
        }
    }

    /**
     * Three cases: with no network it shows a toast and redraws; with Wi-Fi, or mobile data
     * already allowed, it queues at once; otherwise it asks before using mobile data.
     */
    private void startDownload(DownloadItem downloadItem) {
        if (!Utils.isNetworkAvailable(activity)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
        } else if (Utils.isWIFINetworkAvailable(activity) || Utils.isMobileDataUsable(activity)) {
            MonitorDownloaderKit.add(downloadItem);
            adapter.notifyDataSetChanged();
        } else {
            confirmDownloadOnMobile(downloadItem);
        }
    }

    /**
     * Confirming turns on mobile-data use through Utils before queueing the item; both buttons
     * redraw the grid and dismiss the dialog.
     */
    private void confirmDownloadOnMobile(final DownloadItem item) {
        new TimaMsgDialog.Builder(activity)
                .setMsg("您要在非WiFi模式下载此视频吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.enableUseMobileData(activity);
                        MonitorDownloaderKit.add(item);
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
     * Posted to the UI thread because it is called from Downloader callbacks; exceptions from
     * showing the dialog are printed instead of thrown.
     */
    private void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog == null)
                        loadingDialog = new TimaLoadingDialog(MonitorDetailActivity.this);
                    loadingDialog.setMsg(msg);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only changes the text while the dialog is showing, so progress that arrives late cannot
     * reopen it.
     */
    private void updateLoadingMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null)
                        if (loadingDialog.isShowing())
                            loadingDialog.setMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismisses only a dialog that showLoading has created.
     */
    private void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initViews(View view) {
        int size = 0;
        if (monitorItem.downloadList != null) size = monitorItem.downloadList.size();
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        // One item gets a single centred column, and any other count, zero included, gets two
        // columns.
        int columns = size == 1 ? 1 : 2;
        layoutManager = new GridLayoutManager(this, columns, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // With one column each side is padded by a quarter of the list width; at 1080 px,
                // left and right are 270 each, leaving the item 540 px wide in the middle.
                if (columns == 1) {
                    outRect.right = parent.getWidth() / 4;
                    outRect.left = parent.getWidth() / 4;
                }
            }
        });
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.default_view);
        // The empty placeholder shows when the list is null or has no entries.
        emptyView.setVisibility(monitorItem != null && monitorItem.downloadList != null && monitorItem.downloadList.size() > 0 ? View.GONE : View.VISIBLE);
        dateView = (TextView) view.findViewById(R.id.media_date);
        addressView = (TextView) view.findViewById(R.id.media_address);
        // The stored coordinates are parsed from strings and converted by MapUtils, then passed
        // straight to the superclass, because this class's own onMapUpdate ignores updates.
        Location location = MapUtils.convertCoordinate(Utils.parseDouble(monitorItem.monitor.latitude),
                Utils.parseDouble(monitorItem.monitor.longitude));
        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);
        dateView.setText(monitorItem.date);
        addressView.setText(monitorItem.address);
        // The count is joined to a unit, for example three videos give "3个视频" and three photos
        // give "3张照片".
        setActionTitle(size + (isVideo ? "个视频" : "张照片"));
        setActionRight(null);
    }


    @Override
    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * Downloads are stopped before finishing so the kit is not left running with this screen's
     * listener; clickBack also routes here.
     */
    @Override
    public void onBackPressed() {
        stopDownload();
        this.finish();
    }


    // Ignores map updates; the position is set once from the monitor item.
    @Override
    public void onMapUpdate(double latitude, double longitude, String time, String address) {
    }

    /**
     * A missing record shows a toast and finishes without building any views or starting
     * downloads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        monitorItem = EasyBridge.getMonitorItem();
        if (monitorItem == null) {
            Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // isVideo is computed before initViews, which uses it for the title.
            isVideo = "VIDEO".equals(monitorItem.type);
            initViews(setDragupView(R.layout.panel_media_detail));
            startDownload();
        }
    }


    /**
     * Binds each DownloadItem of the monitor record to a grid cell, and exposes hasPendingItems to
     * stopDownload.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ItemHolder> {

        /**
         * Holds the record's list itself rather than a copy, so status changes on its items appear
         * at the next redraw.
         */
        private List<DownloadItem> items = monitorItem.downloadList;

        public DetailAdapter() {
        }

        /**
         * Returns null only for a null or empty list; getItemCount is 0 in both cases, so bind is
         * not reached with null.
         */
        private DownloadItem getItem(List<DownloadItem> data, int index) {
            return data == null || data.size() <= 0 ? null : data.get(index);
        }

        /**
         * True if any item is PENDING or DOWNLOADING, the same two states that handleVideoClick
         * treats as downloading.
         */
        private boolean hasPendingItems() {
            if (items != null && items.size() > 0) {
                for (DownloadItem item : items) {
                    if (item.status == DownloadItem.STATUS.PENDING
                            || item.status == DownloadItem.STATUS.DOWNLOADING
                            ) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int pos) {
            holder.bind(getItem(items, pos));
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_item_content, parent, false);
            return new ItemHolder(v);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Shows the preview, size, progress and status icon of one item; the click handler reads
         * the item from the view's tag.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {

            private ImageView previewView;
            private TextView sizeView;
            private CircleProgressView progressView;
            private ImageView playView;
            private ImageView statusView;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);
                this.previewView = itemView.findViewById(R.id.media_preview);
                this.sizeView = itemView.findViewById(R.id.media_size);
                this.progressView = itemView.findViewById(R.id.media_video_progress);
                this.playView = itemView.findViewById(R.id.media_video_play);
                this.statusView = itemView.findViewById(R.id.media_download_status);
                // The play overlay is decided once per holder, since isVideo is fixed for the
                // whole screen.
                this.playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                // The item comes from the tag that bind sets, so a recycled holder always acts on
                // the item bound to it now.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Object tag = v.getTag();
                        if (tag instanceof DownloadItem) {
                            if (isVideo) {
                                handleVideoClick((DownloadItem) tag);
                            } else {
                                downloadPhoto((DownloadItem) tag);
                            }
                        }
                    }
                });
            }

            /**
             * Hands a one-item list of the local file to the photo plugin through HotStatus,
             * starting at index 0 with deletion turned off, and suppresses the transition
             * animation.
             */
            private void openPhotoViewer(DownloadItem file) {
                DownloadItem playItem = file;
                MediaItem item = new MediaItem();
                item.url = playItem.local;
                item.name = FilenameUtils.getName(item.url);
                List<MediaItem> list = new ArrayList<MediaItem>();
                list.add(item);
                HotStatus.setSwapData(list, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/photo", activity);
                overridePendingTransition(0, 0);
            }

            /**
             * A partial download is detected by a sibling file named with the local path plus
             * ".tmp".
             */
            private boolean hasTempFile(DownloadItem file) {
                File tmp = new File(file.local + ".tmp");
                return tmp.exists();
            }

            /**
             * Each tap runs its own Downloader outside the kit; the dialog is opened in onStart,
             * updated with a percentage and closed only in onStop.
             */
            private void downloadPhoto(final DownloadItem file) {
                Downloader downloader = new Downloader(file);
                downloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onStart(Downloader dl) {
                        showLoading("正在加载...");
                    }

                    @Override
                    public void onProgress(Downloader d) {
                        // Percent of bytes received; for example 512 of 2048 gives 25, and a size
                        // of 0 gives 0 to avoid dividing by zero.
                        int progress = (int) (file.size == 0 ? 0F : file.current * 100F / file.size);
                        updateLoadingMessage("正在加载：" + progress + "%");
                    }

                    @Override
                    public void onSuccess(Downloader download) {
                        openPhotoViewer(file);
                    }

                    @Override
                    public void onError(Downloader download) {
                        toast("下载照片失败");
                    }

                    @Override
                    public void onStop(Downloader downloader) {
                        hideLoading();
                    }
                });
                downloader.start();
            }

            /**
             * LOCAL opens the viewer; PENDING or DOWNLOADING removes the item from the kit, which
             * acts as a pause; any other status starts or resumes through startDownload.
             */
            private void handleVideoClick(DownloadItem downloadItem) {
                if (downloadItem.status == STATUS.LOCAL) {
                    openVideoViewer(downloadItem);
                } else if (downloadItem.status == STATUS.PENDING ||
                        downloadItem.status == STATUS.DOWNLOADING) {
                    MonitorDownloaderKit.remove(downloadItem);
                    toast("视频下载已暂停");
                } else {
                    startDownload(downloadItem);
                }
            }

            private void openVideoViewer(DownloadItem file) {
                DownloadItem playItem = file;
                MediaItem item = new MediaItem();
                item.url = playItem.local;
                item.name = FilenameUtils.getName(item.url);
                List<MediaItem> list = new ArrayList<MediaItem>();
                list.add(item);
                HotStatus.setSwapData(list, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/video", activity);
                overridePendingTransition(0, 0);
            }

            /**
             * LOCAL shows the downloaded icon, and an unfinished item with a temp file shows the
             * cache icon; otherwise resId stays 0 and the view becomes INVISIBLE, so it keeps its
             * layout space.
             */
            private void updateStatusIcon(DownloadItem file) {
                int resId = 0;
                if (file.status == STATUS.LOCAL) {
                    resId = R.mipmap.type_video_downloaded_icon;
                } else {
                    if (hasTempFile(file)) {
                        resId = R.mipmap.type_video_cache_icon;
                    }
                }
                statusView.setImageResource(resId);
                statusView.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            /**
             * A local item loads its file with the remote thumbnail as a quicker preview request;
             * other items load only the remote thumbnail; both fall back to default_pic on error.
             */
            private void loadThumbnail(DownloadItem file) {
                if (file.status == STATUS.LOCAL) {
                    RequestBuilder<Drawable> thumbnail = Glide.with(activity)
                            .load(Utils.buildGlideUrl(file.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(activity)
                            .load(file.local)
                            .error(R.mipmap.default_pic)
                            .thumbnail(thumbnail)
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
             * The ring shows while queued or downloading, as a 0 to 100 percentage computed as in
             * onProgress.
             */
            private void updateProgress(DownloadItem file) {
                if (file.status == STATUS.PENDING || file.status == STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(file.size == 0 ? 0F : file.current * 100F / file.size);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            /**
             * The tag is set first so that a click always finds the item that is currently bound.
             */
            public void bind(DownloadItem file) {
                itemView.setTag(file);
                updateProgress(file);
                updateStatusIcon(file);
                loadThumbnail(file);
                sizeView.setText(Utils.formatFileSize(file.displaySize));
            }
        }
    }
}
