/*
 * Shows one alarm's photos or videos in a grid, together with its map position, date and address.
 * The alarm comes from EasyBridge in onCreate, and the screen closes at once if none is there. A
 * video click goes through download(), which checks the network and then queues the item in
 * AlarmDownloaderKit; the listener set in startDownloadListener redraws the grid as the queued
 * items change. A photo click starts a separate Downloader whose progress shows in a loading
 * dialog and which opens the photo viewer when it finishes. The static accessors give the inner
 * adapter and holder classes a path to the activity's private state and methods.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.Downloader;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.EasyBridge;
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

public class AlarmDetailActivity extends RemoteMapBaseActivity {

    private static final String TAG = "AlarmDetailActivity";

    /**
     * True when the alarm type is exactly "VIDEO". It decides whether cells show a play icon and
     * whether a click queues a video or fetches a photo.
     */
    private boolean isVideo;

    private TextView mediaDate, mediaAddress;

    private AlarmItem alarmItem;

    private View defaultView;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DownloadAdapter adapter;

    /**
     * Set to this in onCreate and used as the context for dialogs, network checks and Glide.
     */
    private Activity activity;
    /**
     * Created on the first showLoading call and then reused; hideLoading dismisses it but keeps
     * the instance.
     */
    private TimaLoadingDialog loadingDialog;


    /**
     * Reached only when a network is up but neither WiFi nor usable mobile data is available.
     * Accepting enables mobile data and then queues the item. Both buttons redraw the grid so each
     * cell again reflects its item's real status.
     */
    private void confirmMobileDownload(final DownloadItem downloadItem) {
        new TimaMsgDialog.Builder(activity)
                .setMsg("您要在非WiFi模式下载此视频吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.enableUseMobileData(activity);
                        AlarmDownloaderKit.add(downloadItem);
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
                }).show();
    }

    /**
     * Its rows are the alarm item's own downloadList, not a copy. Status and byte counts that the
     * downloader writes into those items therefore appear after notifyDataSetChanged.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

        public class DownloadViewHolder extends RecyclerView.ViewHolder {

            private ImageView preview, playIcon, statusIcon;
            private TextView sizeText;
            private CircleProgressView progressView;

            /**
             * The play icon is set once from isVideo, which onCreate fixes before any holder is
             * built. The click handler reads the item from the view's tag, so a recycled cell
             * always acts on the item bound to it most recently.
             */
            public DownloadViewHolder(View view) {
                super(view);
                preview = (ImageView) view.findViewById(R.id.media_preview);
                sizeText = (TextView) view.findViewById(R.id.media_size);
                progressView = (CircleProgressView) view.findViewById(R.id.media_video_progress);
                playIcon = (ImageView) view.findViewById(R.id.media_video_play);
                statusIcon = (ImageView) view.findViewById(R.id.media_download_status);
                playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
             * Passes a one-item list holding the local path to HotStatus with deletion turned off,
             * then opens the photo viewer plugin with no transition animation.
             */
            private void openPhoto(DownloadItem file) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.url = file.local;
                mediaItem.name = FilenameUtils.getName(mediaItem.url);
                List<MediaItem> data = new ArrayList<>();
                data.add(mediaItem);
                HotStatus.setSwapData(data, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/photo", getActivity(AlarmDetailActivity.this));
                overridePendingTransition(0, 0);
            }

            /**
             * An unfinished download lives next to the target file with a ".tmp" suffix; if that
             * file exists, the cell shows the cache icon.
             */
            private boolean hasTempFile(DownloadItem file) {
                File tmp = new File(file.local + ".tmp");
                return tmp.exists();
            }


            /**
             * Each click builds a new Downloader outside the AlarmDownloaderKit queue. The loading
             * dialog shows its progress, and the photo opens only after success.
             */
            private void downloadPhoto(final DownloadItem downloadItem) {
                Downloader photoDownloader = new Downloader(downloadItem);
                photoDownloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onError(Downloader downloader) {
                        toast("下载照片失败");
                    }

                    @Override
                    public void onProgress(Downloader downloader) {
                        // Converts bytes to a whole percent. For example, 512 of 2048 bytes gives
                        // 25. A size of 0 gives 0 instead of dividing by zero.
                        int per = (int) (downloadItem.size == 0 ? 0 : downloadItem.current * 100f / downloadItem.size);
                        updateLoadingMessage(AlarmDetailActivity.this, "正在加载：" + per + "%");
                    }

                    @Override
                    public void onStart(Downloader downloader) {
                        showLoadingMessage(AlarmDetailActivity.this, "正在加载...");
                    }

                    @Override
                    public void onStop(Downloader downloader) {
                        // The dialog is dismissed in onStop; onError only shows a toast and does
                        // not close it itself.
                        dismissLoading(AlarmDetailActivity.this);
                    }

                    @Override
                    public void onSuccess(Downloader downloader) {
                        openPhoto(downloadItem);
                    }
                });
                photoDownloader.start();
            }

            /**
             * Works as a toggle on the item's status. A finished file plays, a queued or running
             * download is removed from the queue (a pause), and any other status starts a download
             * through the network checks in download().
             */
            private void handleItemClick(DownloadItem downloadItem) {
                if (downloadItem.status == DownloadItem.STATUS.LOCAL) {
                    openVideo(downloadItem);
                } else if (downloadItem.status == DownloadItem.STATUS.PENDING || downloadItem.status == DownloadItem.STATUS.DOWNLOADING) {
                    AlarmDownloaderKit.remove(downloadItem);
                    toast("视频下载已暂停");
                } else {
                    startDownload(AlarmDetailActivity.this, downloadItem);
                }

            }


            private void openVideo(DownloadItem file) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.url = file.local;
                mediaItem.name = FilenameUtils.getName(mediaItem.url);
                List<MediaItem> data = new ArrayList<>();
                data.add(mediaItem);
                HotStatus.setSwapData(data, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/video", getActivity(AlarmDetailActivity.this));
                overridePendingTransition(0, 0);
            }

            /**
             * A finished file gets the downloaded icon, a partial ".tmp" file gets the cache icon,
             * and anything else gets no image. INVISIBLE rather than GONE keeps the cell layout
             * unchanged.
             */
            private void updateStatusIcon(DownloadItem file) {
                int resId;
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    resId = R.mipmap.type_video_downloaded_icon;
                } else if (hasTempFile(file)) {
                    resId = R.mipmap.type_video_cache_icon;
                } else {
                    resId = 0;
                }
                statusIcon.setImageResource(resId);
                statusIcon.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            /**
             * A downloaded item loads its local file and uses the remote thumbnail as a
             * placeholder until the file decodes. Otherwise only the remote thumbnail loads,
             * cached on disk. Both paths show default_pic on error.
             */
            private void loadThumbnail(DownloadItem file) {
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    RequestBuilder<Drawable> thumbnailRequest = Glide.with(getActivity(AlarmDetailActivity.this))
                            .load(Utils.buildGlideUrl(file.thumbnail)).diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(getActivity(AlarmDetailActivity.this)).load(file.local)
                            .error(R.mipmap.default_pic).thumbnail(thumbnailRequest).dontAnimate().into(preview);
                } else {
                    Glide.with(getActivity(AlarmDetailActivity.this)).load(Utils.buildGlideUrl(file.thumbnail))
                            .error(R.mipmap.default_pic).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(preview);
                }
            }

            /**
             * The progress ring shows only while the item is queued or downloading. For example, 3
             * MB of 12 MB sets it to 25; a size of 0 sets it to 0.
             */
            private void updateProgress(DownloadItem file) {
                if (file.status == DownloadItem.STATUS.PENDING || file.status == DownloadItem.STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(file.size == 0 ? 0 : file.current * 100f / file.size);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            public void bind(DownloadItem downloadItem) {
                // The tag is set first because the click handler finds the cell's item through it.
                itemView.setTag(downloadItem);
                updateProgress(downloadItem);
                updateStatusIcon(downloadItem);
                loadThumbnail(downloadItem);
                sizeText.setText(Utils.formatFileSize(downloadItem.displaySize));
            }
        }

        private List<DownloadItem> items;

        public DownloadAdapter() {
            this.items = getAlarmItem(AlarmDetailActivity.this).downloadList;
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_item_content, parent, false);
            return new DownloadViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            holder.bind(getItem(items, position));
        }

        /**
         * Returns null for an empty or missing list. Otherwise it expects pos to be within the
         * list, which getItemCount ensures.
         */
        private DownloadItem getItem(List<DownloadItem> items, int pos) {
            return items != null && items.size() > 0 ? items.get(pos) : null;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * True if any item is still queued or downloading. stopDownloadListener uses it to tell
         * the user that downloads are paused.
         */
        private boolean hasPendingDownloads() {
            if (items != null && items.size() > 0) {
                for (DownloadItem item : items) {
                    if (item.status == DownloadItem.STATUS.PENDING || item.status == DownloadItem.STATUS.DOWNLOADING) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Posts the work to the UI thread so that Downloader callbacks and other callers can use it
     * from any thread. Exceptions from the dialog are printed and dropped.
     */
    private void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = new TimaLoadingDialog(AlarmDetailActivity.this);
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
     * Changes the text only while the dialog is showing, so a late progress callback after
     * dismissal does nothing.
     */
    private void updateLoading(final String msg) {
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
                try{
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * These static helpers expose private members and methods to the inner adapter and holder
     * classes, each taking the activity explicitly.
     */
    public static DownloadAdapter getAdapter(AlarmDetailActivity alarmListActivity) {
        return alarmListActivity.adapter;
    }

    public static Activity getActivity(AlarmDetailActivity alarmListActivity) {
        return alarmListActivity.activity;
    }

    public static void dismissLoading(AlarmDetailActivity alarmDetailActivity) {
        alarmDetailActivity.hideLoading();
    }

    public static AlarmItem getAlarmItem(AlarmDetailActivity alarmItem) {
        return alarmItem.alarmItem;
    }

    public static TimaLoadingDialog getLoadingDialog(AlarmDetailActivity alarmListActivity) {
        return alarmListActivity.loadingDialog;
    }

    public static TimaLoadingDialog setLoadingDialog(AlarmDetailActivity alarmDetailActivity, TimaLoadingDialog loadingDialog) {
        alarmDetailActivity.loadingDialog = loadingDialog;
        return loadingDialog;
    }

    public static boolean isVideoAlarm(AlarmDetailActivity alarmDetailActivity) {
        return alarmDetailActivity.isVideo;
    }

    public static void startDownload(AlarmDetailActivity alarmDetailActivity, DownloadItem downloadItem) {
        alarmDetailActivity.download(downloadItem);
    }

    public static void showLoadingMessage(AlarmDetailActivity alarmDetailActivity, String msg) {
        alarmDetailActivity.showLoading(msg);
    }

    public static void updateLoadingMessage(AlarmDetailActivity alarmDetailActivity, String msg) {
        alarmDetailActivity.updateLoading(msg);
    }

    /**
     * Handles three cases. With no network, it shows a toast and redraws. With a network but
     * neither WiFi nor usable mobile data, it asks before using mobile data. Otherwise it queues
     * the item. Redrawing resets a cell that the click may have left looking as if it had started.
     */
    private void download(DownloadItem downloadItem) {
        if (!Utils.isNetworkAvailable(activity)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
        } else if (!(Utils.isWIFINetworkAvailable(activity) || Utils.isMobileDataUsable(activity))) {
            confirmMobileDownload(downloadItem);
        } else {
            AlarmDownloaderKit.add(downloadItem);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews(View parent) {

        // A single item gets one column; any other count, including 0, gets two columns.
        int count = alarmItem.downloadList == null ? 0 : alarmItem.downloadList.size();
        int spanCount = count == 1 ? 1 : 2;

        recyclerView = (RecyclerView) parent.findViewById(R.id.recycleView);

        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        final int finalSpanCount = spanCount;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A single column is narrowed to half the width and centred
                if (finalSpanCount == 1) {
                    // Centres a single cell at half the width. For example, a width of 1080 gives
                    // 270 on each side and a 540-wide cell.
                    outRect.right = outRect.left = parent.getWidth() / 4;
                }
            }
        });
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);

        defaultView = findViewById(R.id.default_view);
        // The placeholder view shows when the alarm has no media, and the grid stands empty behind
        // it.
        defaultView.setVisibility(alarmItem != null && alarmItem.downloadList != null && alarmItem.downloadList.size() > 0 ? View.GONE : View.VISIBLE);

        mediaDate = (TextView) parent.findViewById(R.id.media_date);
        mediaAddress = (TextView) parent.findViewById(R.id.media_address);

        // Parses the alarm's latitude and longitude strings and converts them through MapUtils
        // before placing them on the map.
        Location location = MapUtils.convertCoordinate(Utils.parseDouble(alarmItem.alarm.latitude), Utils.parseDouble(alarmItem.alarm.longitude));
        // Calls the base class directly because this class overrides onMapUpdate with an empty
        // body.
        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);
        mediaDate.setText(alarmItem.date);
        mediaAddress.setText(alarmItem.address);

        String postfix = isVideo ? "个视频" : "张照片";

        // The title combines the item count and the kind of media, for example 3 and "个视频".
        setActionTitle(count + postfix);
        setActionRight(null);
    }

    @Override
    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Stops the download listener before finishing so that queued callbacks no longer refresh this
     * screen's adapter; it does not call super.
     */
    @Override
    public void onBackPressed() {
        stopDownloadListener();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        alarmItem = EasyBridge.getAlarmItem();
        if (alarmItem == null) {
            Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Must be set before setDragupView and initViews, because the title suffix and every
        // holder read it.
        isVideo = "VIDEO".equals(alarmItem.type);

        View parent = setDragupView(R.layout.panel_media_detail);
        initViews(parent);
        // Starts only after initViews has created the adapter, since the listener's callbacks
        // refresh it.
        startDownloadListener();
    }

    /**
     * Starts the shared download queue and sets this screen's listener. A finished file with a
     * local path is passed to Utils.updateMediaStorage, and every item update redraws the grid on
     * the UI thread.
     */
    private void startDownloadListener() {
        AlarmDownloaderKit.start();
        AlarmDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {
                if (!TextUtils.isEmpty(item.local)) {
                    Utils.updateMediaStorage(AlarmDetailActivity.this, item.local);
                }

            }

            @Override
            public void onItemUpdate(final DownloadItem item) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Stops the queue and clears the listener, so no later update reaches this screen's adapter.
     * If any item was still queued or downloading, the user is told that downloads are paused.
     */
    private void stopDownloadListener() {
        AlarmDownloaderKit.stop();
        AlarmDownloaderKit.setListener(null);
        if (adapter != null && adapter.hasPendingDownloads()) {
            toast("视频下载已暂停");
        }
    }

    /**
     * Left empty, so this screen ignores map update callbacks; its single marker is placed through
     * super in initViews.
     */
    @Override
    public void onMapUpdate(double latitude, double longitude, String addr, String title) {

    }
}
