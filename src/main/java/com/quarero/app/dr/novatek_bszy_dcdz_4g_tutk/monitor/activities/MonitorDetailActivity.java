/*
 * Shows one remote capture handed over through EasyBridge. The screen has a map position, a date,
 * an address and a grid of its media files, and each file can be downloaded and opened. onCreate
 * reads the MonitorItem, builds the panel in initViews, and then starts the shared
 * MonitorDownloaderKit queue. That queue's listener redraws the grid on every update, and going
 * back stops the queue and clears the listener. Videos go through the queue, with a mobile-data
 * prompt when WiFi is not in use, and open in a player route once local. Photos are fetched one
 * per tap by their own Downloader behind a loading dialog and then open in a photo route.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

import android.app.Activity;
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem.STATUS;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.Downloader;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;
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
     * Null until showLoading first needs it or setLoadingDialog supplies one, then reused for
     * every later message.
     */
    private TimaLoadingDialog loadingDialog;

    private TextView addressView;
    private TextView dateView;
    private View defaultView;
    private RecyclerView recyclerView;

    private DownloadAdapter adapter;
    /**
     * Set once in onCreate; initViews, the adapter and all item handling dereference it, so they
     * only run after it was found non-null.
     */
    private MonitorItem monitorItem;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * True only when the type is exactly "VIDEO"; it picks the title suffix, the play icon and
     * whether a tap plays a video or fetches a photo.
     */
    private boolean isVideo;
    /**
     * Points at this same instance and serves as the Context for dialogs, network checks and
     * Glide.
     */
    private Activity activity;

    public MonitorDetailActivity() {
    }

    /**
     * Both buttons refresh the grid before dismissing so the tapped item redraws; only the
     * positive one turns on mobile-data use through Utils and then queues the item.
     */
    private void confirmDownloadOnMobile(final DownloadItem item) {
        new TimaMsgDialog.Builder(activity)
                .setMsg("您要在非WiFi模式下载此视频吗？")
                .setPositiveButton("下载", (dialog, which) -> {
                    Utils.enableUseMobileData(activity);
                    MonitorDownloaderKit.add(item);
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }).setNegativeButton("取消", (dialog, which) -> {
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }).show();
    }

    /**
     * Posted to the UI thread so downloader callbacks can call it; the dialog is built on first
     * use, and any exception from showing it is printed and ignored.
     */
    private void showLoading(final String msg) {
        runOnUiThread(() -> {
            try {
                if (loadingDialog == null) {
                    loadingDialog = new TimaLoadingDialog(MonitorDetailActivity.this);
                }
                loadingDialog.setMsg(msg);
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * The listener is set after starting the queue. onItemDownloaded registers the file with media
     * storage only when a local path exists. onItemUpdate redraws the whole grid on the UI thread,
     * whatever thread the callback uses.
     */
    private void startDownloads() {
        MonitorDownloaderKit.start();
        MonitorDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {
                if (!TextUtils.isEmpty(item.local)) {
                    Utils.updateMediaStorage(MonitorDetailActivity.this, item.local);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem item) {
                runOnUiThread(() -> adapter.notifyDataSetChanged());
            }
        });
    }

    /**
     * Clearing the listener stops updates from reaching this activity's adapter after it finishes.
     * The pause toast appears only if some item is still PENDING or DOWNLOADING when the check
     * runs.
     */
    private void stopDownloads() {
        MonitorDownloaderKit.stop();
        MonitorDownloaderKit.setListener(null);
        if (adapter != null && adapter.hasActiveDownloads()) {
            toast("视频下载已暂停");
        }
    }

    /**
     * Only changes the text of a dialog that is already showing; it never creates or shows one, so
     * a message sent before the dialog appears is dropped.
     */
    private void updateLoadingMsg(final String msg) {
        runOnUiThread(() -> {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.setMsg(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void hideLoading() {
        runOnUiThread(() -> {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * There are three outcomes. With no network it shows a toast and refreshes. With WiFi, or with
     * mobile data already allowed, it queues the item. Otherwise it asks first in
     * confirmDownloadOnMobile. The refresh in each direct branch redraws the tapped item's state.
     */
    private void queueDownload(DownloadItem downloadItem) {
        if (Utils.isNetworkAvailable(activity)) {
            if (Utils.isWIFINetworkAvailable(activity) || Utils.isMobileDataUsable(activity)) {
                MonitorDownloaderKit.add(downloadItem);
                adapter.notifyDataSetChanged();
            } else {
                confirmDownloadOnMobile(downloadItem);
            }
        } else {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null list counts as zero items. Exactly one item gives a single column and any other count
     * gives two, so three videos get two columns.
     */
    private void initViews(View view) {
        final int size;
        List<DownloadItem> list = monitorItem.downloadList;
        size = list == null ? 0 : list.size();
        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        final int spanCount = size == 1 ? 1 : 2;
        layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // A single column is centered by padding a quarter of the width on each side.
                if (spanCount == 1) {
                    // With a 1080-pixel-wide list each side gets 270, leaving 540 for the item.
                    outRect.right = outRect.left = parent.getWidth() / 4;
                }
            }
        });
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);
        defaultView = findViewById(R.id.default_view);
        // The placeholder shows when the list is null or empty; the grid is still attached and
        // simply has no rows.
        defaultView.setVisibility(monitorItem == null || monitorItem.downloadList == null || monitorItem.downloadList.size() <= 0 ? View.VISIBLE : View.GONE);
        dateView = view.findViewById(R.id.media_date);
        addressView = view.findViewById(R.id.media_address);
        // Latitude and longitude arrive as strings on the monitor and are parsed and converted by
        // MapUtils before the map is positioned.
        Location location = MapUtils.convertCoordinate(Utils.parseDouble(monitorItem.monitor.latitude), Utils.parseDouble(monitorItem.monitor.longitude));

        // Goes through super because this class's own onMapUpdate is empty, so this call is what
        // sets the map position.
        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);
        dateView.setText(monitorItem.date);
        addressView.setText(monitorItem.address);
        // The title is the item count followed by the video or photo suffix.
        setActionTitle(size + (isVideo ? "个视频" : "张照片"));
        setActionRight(null);
    }

    @Override
    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * Stopping before finish keeps the shared queue and its listener from outliving the screen.
     */
    @Override
    public void onBackPressed() {
        stopDownloads();
        finish();
    }

    /**
     * Without a bridged item the activity shows a toast and finishes without building views or
     * starting downloads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        monitorItem = EasyBridge.getMonitorItem();
        if (monitorItem == null) {
            Toast.makeText(MonitorDetailActivity.this, "数据无效！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Set before initViews because the title and every ItemHolder read it.
            isVideo = "VIDEO".equals(monitorItem.type);
            View view = setDragupView(R.layout.panel_media_detail);
            initViews(view);
            // Started only after initViews has created the adapter, since the update listener
            // calls it.
            startDownloads();
        }
    }

    /**
     * Empty on purpose in this class: map updates delivered here are ignored, and the only
     * position used is the one set in initViews.
     */
    @Override
    public void onMapUpdate(double latitude, double longitude, String gpsTime, String address) {

    }

    /**
     * Holds the same list object as monitorItem.downloadList, so status and progress changes
     * written into those items show up on the next notifyDataSetChanged.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ItemHolder> {
        private List<DownloadItem> items;

        public DownloadAdapter() {
            items = monitorItem.downloadList;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_item_content, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            holder.bind(getItem(items, position));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns null for a null or empty list; otherwise the index is used as given.
         */
        @Nullable
        private DownloadItem getItem(List<DownloadItem> list, int index) {
            return list != null && list.size() > 0 ? list.get(index) : null;
        }

        /**
         * Returns true at the first PENDING or DOWNLOADING item, and false for a null or empty
         * list.
         */
        private boolean hasActiveDownloads() {
            if (items != null && items.size() > 0) {
                for (DownloadItem item : items) {
                    if (item.status == STATUS.PENDING || item.status == STATUS.DOWNLOADING) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The bound DownloadItem is stored as the row view's tag, so one click listener per holder
         * always acts on the item currently shown, even after the view is recycled.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            private ImageView preview;
            private TextView sizeText;
            private CircleProgressView progressView;
            private ImageView playIcon;
            private ImageView statusIcon;

            public ItemHolder(@NonNull View view) {
                super(view);
                preview = view.findViewById(R.id.media_preview);
                sizeText = view.findViewById(R.id.media_size);
                progressView = view.findViewById(R.id.media_video_progress);
                playIcon = view.findViewById(R.id.media_video_play);
                statusIcon = view.findViewById(R.id.media_download_status);
                // Set once per holder, since isVideo does not change after onCreate.
                playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // instanceof also rejects a missing tag, so a row that was never bound
                        // ignores taps.
                        Object tag = v.getTag();
                        if (tag instanceof DownloadItem) {
                            if (isVideo) {
                                videoTap((DownloadItem) tag);
                            } else {
                                photoTap((DownloadItem) tag);
                            }
                        }
                    }
                });
            }

            /**
             * A tap acts as a toggle. A LOCAL item plays, a queued or downloading item is removed
             * from the queue (the pause), and any other status starts a download.
             */
            private void handleVideoClick(DownloadItem downloadItem) {
                if (downloadItem.status == STATUS.LOCAL) {
                    showVideo(downloadItem);
                } else if (downloadItem.status == STATUS.PENDING || downloadItem.status == STATUS.DOWNLOADING) {
                    MonitorDownloaderKit.remove(downloadItem);
                    toast("视频下载已暂停");
                } else {
                    queueDownload(downloadItem);
                }
            }

            /**
             * Shows the downloaded icon for LOCAL items and the cache icon when a partial file
             * exists. With resource 0 the icon is hidden with INVISIBLE, so it still takes its
             * layout space.
             */
            private void bindStatusIcon(DownloadItem file) {
                int iconResId = file.status == STATUS.LOCAL ? R.mipmap.type_video_downloaded_icon
                        : (hasCacheFile(file) ? R.mipmap.type_video_cache_icon : 0);
                statusIcon.setImageResource(iconResId);
                statusIcon.setVisibility(iconResId == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            // A partial download leaves a ".tmp" file next to the target path.
            private boolean hasCacheFile(DownloadItem file) {
                return new File(file.local + ".tmp").exists();
            }

            private void bindPreview(DownloadItem item) {
                if (item.status == STATUS.LOCAL) {
                    RequestBuilder<Drawable> builder = Glide.with(getActivity(MonitorDetailActivity.this))
                            .load(Utils.buildGlideUrl(item.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(getActivity(MonitorDetailActivity.this))
                            .load(item.local)
                            .error(R.mipmap.default_pic)
                            .thumbnail(builder)
                            .dontAnimate()
                            .into(preview);
                } else {
                    Glide.with(getActivity(MonitorDetailActivity.this))
                            .load(Utils.buildGlideUrl(item.thumbnail))
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(preview);
                }
            }

            /**
             * The progress shows only while queued or downloading. For example, a current of
             * 2,500,000 with a size of 10,000,000 gives 25. A size of 0 gives 0, which avoids
             * dividing by zero.
             */
            private void bindProgress(DownloadItem item) {
                if (item.status == STATUS.PENDING || item.status == STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(item.size == 0 ? 0 : 100f * item.current / item.size);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            /**
             * The size text uses displaySize, not the download size that bindProgress divides by.
             */
            public void bind(DownloadItem downloadItem) {
                itemView.setTag(downloadItem);
                bindProgress(downloadItem);
                bindStatusIcon(downloadItem);
                bindPreview(downloadItem);
                sizeText.setText(Utils.formatFileSize(downloadItem.displaySize));
            }

            private void videoTap(DownloadItem file) {
                handleVideoClick(file);
            }

            /**
             * Wraps the local path in a single MediaItem, names it by the last path segment, and
             * hands it to HotStatus at index 0 before opening the video route. The zero
             * transitions suppress the switch animation.
             */
            private void showVideo(DownloadItem videoFile) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.url = videoFile.local;
                mediaItem.name = FilenameUtils.getName(mediaItem.url);

                final List<MediaItem> dataList = new ArrayList<>();
                dataList.add(mediaItem);
                HotStatus.setSwapData(dataList, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/video", getActivity(MonitorDetailActivity.this));
                overridePendingTransition(0, 0);
            }

            private void photoTap(DownloadItem file) {
                downloadPhoto(file);
            }

            /**
             * Each tap creates a fresh Downloader outside the shared queue. onStart shows the
             * dialog, onProgress updates its percentage and onStop dismisses it. onSuccess opens
             * the photo and onError shows a toast.
             */
            private void downloadPhoto(final DownloadItem item) {
                Downloader downloader = new Downloader(item);
                downloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onProgress(Downloader downloader) {
                        float current = item.current;
                        float total = item.size;
                        // The cast truncates, so 1 of 3 bytes shows 33.
                        int progress = (int) (total == 0 ? 0 : 100 * current / total);
                        updateLoadingMessage(MonitorDetailActivity.this, "正在加载：" + progress + "%");
                    }

                    @Override
                    public void onError(Downloader downloader) {
                        toast("下载照片失败");
                    }

                    @Override
                    public void onSuccess(Downloader downloader) {
                        showPhoto(item);
                    }


                    @Override
                    public void onStop(Downloader downloader) {
                        dismissLoading(MonitorDetailActivity.this);
                    }

                    @Override
                    public void onStart(Downloader downloader) {
                        showLoadingMessage(MonitorDetailActivity.this, "正在加载...");
                    }
                });
                downloader.start();
            }

            /**
             * The same hand-off as showVideo, but to the photo route.
             */
            private void showPhoto(DownloadItem photoFile) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.url = photoFile.local;
                mediaItem.name = FilenameUtils.getName(mediaItem.url);
                final List<MediaItem> dataList = new ArrayList<>();
                dataList.add(mediaItem);
                HotStatus.setSwapData(dataList, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/photo", getActivity(MonitorDetailActivity.this));
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * The static helpers below forward to private members of the given activity instance; each
     * needs that instance to be non-null.
     */
    public static boolean isDownloading(DownloadAdapter adapter) {
        return adapter.hasActiveDownloads();
    }

    public static void queueDownloadFor(MonitorDetailActivity activity, DownloadItem item) {
        activity.queueDownload(item);
    }

    public static Activity getActivity(MonitorDetailActivity activity) {
        return activity.activity;
    }

    public static boolean isVideo(MonitorDetailActivity activity) {
        return activity.isVideo;
    }

    public static void dismissLoading(MonitorDetailActivity activity) {
        activity.hideLoading();
    }

    public static void showLoadingMessage(MonitorDetailActivity activity, String msg) {
        activity.showLoading(msg);
    }

    public static DownloadAdapter getAdapter(MonitorDetailActivity activity) {
        return activity.adapter;
    }

    /**
     * Replaces the dialog that showLoading would otherwise create lazily, and returns the same
     * dialog it was given.
     */
    public static TimaLoadingDialog setLoadingDialog(MonitorDetailActivity activity, TimaLoadingDialog dialog) {
        activity.loadingDialog = dialog;
        return dialog;
    }

    public static TimaLoadingDialog getLoadingDialog(MonitorDetailActivity activity) {
        return activity.loadingDialog;
    }

    public static void updateLoadingMessage(MonitorDetailActivity activity, String msg) {
        activity.updateLoadingMsg(msg);
    }

    public static MonitorItem getMonitorItem(MonitorDetailActivity activity) {
        return activity.monitorItem;
    }
}
