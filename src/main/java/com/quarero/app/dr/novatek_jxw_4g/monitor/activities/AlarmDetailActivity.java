/*
 * Shows the media attached to one alarm as a grid on a drag-up panel over a map that is centred on
 * the alarm's position. The alarm comes from EasyBridge, and the adapter binds its downloadList
 * directly. Videos go through the shared AlarmDownloaderKit queue, whose listener refreshes the
 * grid and registers finished files with media storage. Photos are fetched one at a time by their
 * own Downloader behind a loading dialog and then opened in the photo viewer. Leaving by back or
 * the title bar stops the queue and drops the listener. Static accessors at the end expose private
 * state and methods to code outside the instance.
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
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.EasyBridge;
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

public class AlarmDetailActivity extends RemoteMapBaseActivity {

    private static final String   TAG        = "AlarmDetailActivity";
    /**
     * Holds this activity so dialogs, Glide requests, the network checks and getActivity can use
     * it from inner classes.
     */
    private              Activity activity;
    private              AlarmItem alarmItem;

    private TextView mediaDateView;
    private TextView mediaAddressView;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView               recyclerView;
    private DownloadAdapter            adapter;
    private View                       defaultView;
    private TimaLoadingDialog          loadingDialog;

    /**
     * True only when the alarm type is exactly "VIDEO". It decides whether rows show a play icon,
     * and whether a tap queues or plays the video or downloads and opens a photo.
     */
    private boolean isVideo;

    /**
     * The queue is stopped and its listener cleared before finishing, so no update callback
     * reaches this screen's adapter after it is gone.
     */
    @Override
    public void onBackPressed() {
        stopDownloads();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        alarmItem = EasyBridge.getAlarmItem();
        // Without an alarm the screen closes before any view is built, so adapter stays null;
        // stopDownloads checks for that.
        if (alarmItem == null) {
            Toast.makeText(this, "数据无效！", android.widget.Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        isVideo = "VIDEO".equals(alarmItem.type);

        View contentView = setDragupView(R.layout.panel_media_detail);
        initViews(contentView);

        // Listening starts after initViews because the update callback uses adapter.
        startDownloadListening();
    }

    /**
     * Takes one of three paths. With no network it shows a toast and rebinds the rows. When
     * neither Wi-Fi is available nor mobile data is allowed, it asks first through
     * confirmMobileDownload. Otherwise it queues the file and rebinds so the row can show its new
     * state.
     */
    private void startDownload(DownloadItem file) {
        if (!Utils.isNetworkAvailable(activity)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
            return;
        }

        if (!Utils.isWIFINetworkAvailable(activity) && !Utils.isMobileDataUsable(activity)) {
            confirmMobileDownload(file);
            return;
        }

        AlarmDownloaderKit.add(file);
        adapter.notifyDataSetChanged();
    }

    private void initViews(View contentView) {
        // A null list counts as zero items, both for the column choice and for the title count.
        int size = alarmItem.downloadList == null ? 0 : alarmItem.downloadList.size();

        recyclerView = contentView.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        // A single item gets one column. The decoration then pads it on both sides by a quarter of
        // the list width, so it fills the middle half: a 1080 px list gives 270 px on each side
        // and a 540 px item.
        final int columns = size == 1 ? 1 : 2;
        layoutManager = new GridLayoutManager(this, columns, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (columns == 1) {
                    outRect.left = outRect.right = parent.getWidth() / 4;
                }
            }
        });
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);

        defaultView = findViewById(R.id.default_view);
        // The placeholder is shown only when there is nothing to list, whether the list is null or
        // empty.
        if (alarmItem == null || alarmItem.downloadList == null || alarmItem.downloadList.size() <= 0) {
            defaultView.setVisibility(View.VISIBLE);
        } else {
            defaultView.setVisibility(View.GONE);
        }

        mediaDateView = contentView.findViewById(R.id.media_date);
        mediaAddressView = contentView.findViewById(R.id.media_address);

        // Latitude and longitude arrive as strings and are parsed, converted with MapUtils, and
        // sent to super.onMapUpdate. Calling super is needed because this class overrides
        // onMapUpdate with an empty body.
        Location location = MapUtils.convertCoordinate(Utils.parseDouble(alarmItem.alarm.latitude), Utils.parseDouble(alarmItem.alarm.longitude));
        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);
        mediaDateView.setText(alarmItem.date);
        mediaAddressView.setText(alarmItem.address);

        // The title is the item count followed by a video or photo unit chosen by isVideo.
        setActionTitle(size + (isVideo ? "个视频" : "张照片"));
        setActionRight(null);
    }

    @Override
    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Left empty so calls reaching this override do nothing; the map position is set once, through
     * super, in initViews.
     */
    @Override
    public void onMapUpdate(double lat, double lng, String dateStr, String address) {
    }

    /**
     * Starts the shared queue and then attaches the listener. Finished files with a non-empty
     * local path are registered with media storage. Updates rebind the grid through runOnUiThread,
     * so the refresh runs on the main thread whatever thread reports it.
     */
    private void startDownloadListening() {
        AlarmDownloaderKit.start();
        AlarmDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(final DownloadItem file) {
                if (!TextUtils.isEmpty(file.local)) {
                    Utils.updateMediaStorage(AlarmDetailActivity.this, file.local);
                }
            }

            @Override
            public void onItemUpdate(final DownloadItem file) {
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
     * Accepting allows mobile data, queues the file and rebinds the rows. Cancelling only rebinds.
     * Both buttons close the dialog.
     */
    private void confirmMobileDownload(final DownloadItem file) {
        new TimaMsgDialog.Builder(activity)
                .setMsg("您要在非WiFi模式下下载此视频吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.enableUseMobileData(activity);
                        AlarmDownloaderKit.add(file);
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
     * The paused toast appears only if some item is still pending or downloading when the statuses
     * are checked after stopping. The adapter check covers onCreate ending early, before the views
     * were built.
     */
    private void stopDownloads() {
        AlarmDownloaderKit.stop();
        AlarmDownloaderKit.setListener(null);
        if (adapter != null) {
            if (AlarmDetailActivity.DownloadAdapter.isDownloading(adapter)) {
                toast("视频下载已暂停");
            }
        }
    }

    /**
     * The dialog is created on first use and reused after that. Any exception is printed and
     * swallowed, so a failed dialog call does not break the download callbacks that trigger it.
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
     * Only the text of a dialog that exists and is showing is changed, so a progress update with
     * no dialog on screen has no effect.
     */
    private void updateLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.setMsg(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog is dismissed but kept, so the next showLoading reuses the same instance.
     */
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

    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ItemHolder> {

        /**
         * The adapter holds the alarm's own list, so the objects passed to AlarmDownloaderKit are
         * the same ones whose status and progress bind reads on each refresh.
         */
        private List<DownloadItem> items = alarmItem.downloadList;

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(itemAt(items, position));
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_item_content, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns null for a null or empty list, but getItemCount is 0 in both cases, so binding
         * never asks for a position then.
         */
        private DownloadItem itemAt(List<DownloadItem> list, int position) {
            return list != null && list.size() > 0 ? list.get(position) : null;
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            private ImageView      previewView;
            private TextView       sizeView;
            private CircleProgressView progressView;
            private ImageView      playView;
            private ImageView      statusView;

            public ItemHolder(View convertView) {
                super(convertView);
                previewView = convertView.findViewById(R.id.media_preview);
                sizeView = convertView.findViewById(R.id.media_size);
                progressView = convertView.findViewById(R.id.media_video_progress);
                playView = convertView.findViewById(R.id.media_video_play);
                statusView = convertView.findViewById(R.id.media_download_status);
                playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);

                // The tag set in bind identifies the tapped item. Videos go to the play, pause or
                // queue choice, while each tap on a photo downloads it again before opening.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object item = v.getTag();
                        if (item instanceof DownloadItem) {
                            if (isVideo) {
                                handleStatusClick((DownloadItem) item);
                            } else {
                                downloadPhoto((DownloadItem) item);
                            }
                        }
                    }
                });
            }

            /**
             * Hands the viewer a one-item list built from the local path, starting at index 0 with
             * deleting turned off, then opens the photo plugin with the transition animation
             * suppressed.
             */
            private void openPhoto(DownloadItem file) {
                MediaItem item = new MediaItem();
                item.url = file.local;
                item.name = FilenameUtils.getName(item.url);

                List<MediaItem> data = new ArrayList<>();
                data.add(item);

                HotStatus.setSwapData(data, 0, true);
                HotStatus.setDelete(false);

                Small.openUri("plugin.common.dr/photo", getActivity(AlarmDetailActivity.this));
                AlarmDetailActivity.this.overridePendingTransition(0, 0);
            }

            /**
             * A partial download is marked by the local path plus ".tmp", so "/a/b.mp4" is checked
             * as "/a/b.mp4.tmp".
             */
            private boolean hasTempFile(DownloadItem file) {
                File temp = new File(file.local + ".tmp");
                return temp.exists();
            }

            /**
             * Uses a standalone Downloader outside the shared queue. Start shows the dialog,
             * progress updates its percentage, stop hides it, success opens the photo, and an
             * error shows a toast.
             */
            private void downloadPhoto(final DownloadItem target) {
                Downloader downloader = new Downloader(target);
                downloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onError(Downloader downloader) {
                        toast("下载照片失败");
                    }

                    @Override
                    public void onProgress(Downloader downloader) {
                        // The percentage is current times 100 over size, truncated, with 0 when
                        // size is 0: 512 of 2048 bytes gives 25.
                        int progress = (int) (target.size == 0 ? 0 : (target.current * 100f) / target.size);
                        updateLoading("正在加载：" + progress + "%");
                    }

                    @Override
                    public void onStart(Downloader downloader) {
                        showLoading("正在加载...");
                    }

                    @Override
                    public void onStop(Downloader downloader) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Downloader downloader) {
                        openPhoto(target);
                    }
                });
                downloader.start();
            }

            private void openVideo(DownloadItem file) {
                MediaItem item = new MediaItem();
                item.url = file.local;
                item.name = FilenameUtils.getName(item.url);

                List<MediaItem> data = new ArrayList<>();
                data.add(item);

                HotStatus.setSwapData(data, 0, true);
                HotStatus.setDelete(false);

                Small.openUri("plugin.common.dr/video", getActivity(AlarmDetailActivity.this));
                AlarmDetailActivity.this.overridePendingTransition(0, 0);
            }

            /**
             * A tap toggles the item. A local video plays, a pending or downloading one is taken
             * off the queue, which pauses it, and any other status starts a download through the
             * network checks.
             */
            private void handleStatusClick(DownloadItem file){
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    openVideo(file);
                } else if (file.status == DownloadItem.STATUS.PENDING || file.status == DownloadItem.STATUS.DOWNLOADING) {
                    AlarmDownloaderKit.remove(file);
                    toast("视频下载已暂停");
                } else {
                    startDownload(file);
                }
            }

            /**
             * A downloaded video gets the downloaded icon, and one with a .tmp file gets the cache
             * icon. Otherwise resId stays 0, which clears the image and hides the view while
             * keeping its space.
             */
            private void updateStatusIcon(DownloadItem file) {
                int resId = 0;
                if (file.status == DownloadItem.STATUS.LOCAL) {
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
             * Local files load from disk, with the remote thumbnail as a quick preview request.
             * Other files show only the remote thumbnail, cached on disk. Both fall back to
             * default_pic on error.
             */
            private void loadThumbnail(DownloadItem file){
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    RequestBuilder<Drawable> builder = Glide.with(activity)
                            .load(Utils.buildGlideUrl(file.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(activity).load(file.local)
                            .error(R.mipmap.default_pic)
                            .thumbnail(builder)
                            .dontAnimate()
                            .into(previewView);
                } else {
                    Glide.with(activity).load(Utils.buildGlideUrl(file.thumbnail))
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(previewView);
                }
            }

            private void updateProgress(DownloadItem file){
                if (file.status == DownloadItem.STATUS.PENDING || file.status == DownloadItem.STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    // The float percentage is current times 100 over size, with 0 when size is 0:
                    // 300 of 1200 bytes gives 25.0.
                    progressView.setProgress(file.size == 0 ? 0 : (file.current * 100f) / file.size);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            public void bind(DownloadItem file) {
                // The tag is set first because the click listener reads the item from it.
                itemView.setTag(file);
                updateProgress(file);
                updateStatusIcon(file);
                loadThumbnail(file);
                sizeView.setText(Utils.formatFileSize(file.displaySize));
            }
        }

        /**
         * True when any item is pending or downloading; stopDownloads uses it to decide whether to
         * report a pause.
         */
        public static boolean isDownloading(DownloadAdapter adapter) {
            return adapter.hasActiveItems();
        }

        private boolean hasActiveItems() {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    DownloadItem item = items.get(i);
                    if (item.status == DownloadItem.STATUS.PENDING || item.status == DownloadItem.STATUS.DOWNLOADING) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * These static accessors read or set private fields and call private methods of the given
     * activity, for use by code outside the instance.
     */
    public static DownloadAdapter getAdapter(AlarmDetailActivity activity) {
        return activity.adapter;
    }

    public static Activity getActivity(AlarmDetailActivity activity) {
        return activity.activity;
    }

    public static void dismissLoading(AlarmDetailActivity activity) {
        activity.hideLoading();
    }

    public static AlarmItem getAlarmItem(AlarmDetailActivity activity) {
        return activity.alarmItem;
    }

    public static TimaLoadingDialog getLoadingDialog(AlarmDetailActivity activity) {
        return activity.loadingDialog;
    }

    public static TimaLoadingDialog setLoadingDialog(AlarmDetailActivity activity, TimaLoadingDialog loadingDialog) {
        activity.loadingDialog = loadingDialog;
        return activity.loadingDialog;
    }

    public static boolean isVideo(AlarmDetailActivity activity) {
        return activity.isVideo;
    }

    public static void startDownload(AlarmDetailActivity activity, DownloadItem file) {
        activity.startDownload(file);
    }

    public static void showLoading(AlarmDetailActivity activity, String msg) {
        activity.showLoading(msg);
    }

    public static void updateLoading(AlarmDetailActivity activity, String msg) {
        activity.updateLoading(msg);
    }
}
