/*
 * Shows the photos or videos attached to one alarm in a grid under a map placed at the alarm's
 * position, and lets the user download and open them. onCreate takes the alarm from EasyBridge,
 * picks video or photo mode from its type, builds the grid and subscribes to the shared alarm
 * downloader, whose updates refresh the grid on the UI thread. In video mode a tap plays a local
 * file, pauses a queued or running download, or queues a new one after network checks. In photo
 * mode a tap downloads the file behind a loading dialog and then opens it. Leaving the screen
 * stops the downloader and drops the listener.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.Downloader;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.EasyBridge;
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

public class AlarmDetailActivity extends RemoteMapBaseActivity {
    private static final String TAG2 = "AlarmDetailActivity";

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private View defaultView;

    private TextView dateText;
    private TextView addressText;
    /**
     * True only when the alarm type is exactly "VIDEO"; every other type, null included, runs the
     * screen in photo mode.
     */
    private boolean isVideo;
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private TimaLoadingDialog loadingDialog;
    /**
     * Set to this in onCreate; Glide, plugin navigation and dialogs reach it through getActivity.
     */
    private Activity activity;

    private AlarmItem alarmItem;

    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

        private List<DownloadItem> items;

        {
            // Runs at construction, so the adapter must be built after alarmItem is set; it holds
            // the same list object, not a copy.
            items = alarmItem.downloadList;
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            DownloadItem downloadItem = itemAt(items, position);
            holder.bind(downloadItem);
        }

        /**
         * Returns null for a null or empty list, else the element at pos.
         */
        private DownloadItem itemAt(List<DownloadItem> items, int pos) {
            if (items != null && items.size() > 0) return items.get(pos);
            return null;
        }

        // true while any item is still waiting for or in the middle of a download
        private boolean hasPendingItems() {
            if (items != null && items.size() > 0) {
                for (DownloadItem item : items) {
                    if (item.status == DownloadItem.STATUS.PENDING || item.status == DownloadItem.STATUS.DOWNLOADING) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_item_content, parent, false);
            return new DownloadViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            private ImageView preview;
            private TextView sizeText;
            private CircleProgressView progressView;
            private ImageView playIcon;
            private ImageView statusIcon;

            /**
             * Chooses by status. LOCAL plays the file. PENDING or DOWNLOADING removes it from the
             * download queue and reports the pause. Any other status goes through requestDownload
             * and its network checks.
             */
            private void handleItemClick(DownloadItem item) {
                DownloadItem.STATUS status = item.status;
                if (status == DownloadItem.STATUS.LOCAL) {
                    playVideo(item);
                } else if (status == DownloadItem.STATUS.DOWNLOADING || status == DownloadItem.STATUS.PENDING) {
                    AlarmDownloaderKit.remove(item);
                    toast("视频下载已暂停");
                } else {
                    startDownload(AlarmDetailActivity.this, item);
                }
            }

            private void playVideo(DownloadItem file) {
                // The player receives a one-item list built from the local path, named by the last
                // path segment, and starts at index 0.
                List<MediaItem> data = new ArrayList<>();
                MediaItem item = new MediaItem();
                item.url = file.local;
                item.name = FilenameUtils.getName(item.url);
                data.add(item);
                HotStatus.setSwapData(data,0,true);
                HotStatus.setDelete(false);

                Small.openUri("plugin.common.dr/video", getActivity(AlarmDetailActivity.this));
                // Zero animation ids suppress the transition into the player.
                overridePendingTransition(0, 0);
            }

            private void downloadPhoto(final DownloadItem item) {
                // A new Downloader is built on every tap, outside AlarmDownloaderKit, so photo
                // progress shows only in the loading dialog.
                Downloader photoDownloader = new Downloader(item);
                photoDownloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onStart(Downloader downloader) {
                        showLoadingOn(AlarmDetailActivity.this,"正在加载...");
                    }

                    @Override
                    public void onStop(Downloader downloader) {
                        dismissLoading(AlarmDetailActivity.this);
                    }

                    @Override
                    public void onProgress(Downloader downloader) {
                        // Percent of bytes received, with a zero size reported as 0 to avoid
                        // dividing by zero; for example 512 of 2048 bytes gives 25.
                        int p = item.size == 0 ? 0 : (int) (100f * item.current / item.size);
                        updateLoadingOn(AlarmDetailActivity.this, "正在加载："+p+"%");
                    }

                    @Override
                    public void onSuccess(Downloader downloader) {
                       // Opens the photo viewer on the downloaded local path.
                       openPhoto(item);
                    }

                    @Override
                    public void onError(Downloader downloader) {
                        toast("下载照片失败");
                    }
                });
                photoDownloader.start();
            }

            private void openPhoto(DownloadItem file) {
                List<MediaItem> data = new ArrayList<>();
                MediaItem item = new MediaItem();
                item.url = file.local;
                item.name = FilenameUtils.getName(item.url);
                data.add(item);
                HotStatus.setSwapData(data,0,true);
                HotStatus.setDelete(false);

                Small.openUri("plugin.common.dr/photo", getActivity(AlarmDetailActivity.this));
                overridePendingTransition(0, 0);
            }

            /**
             * A partial download is recognised by a sibling file named as the local path plus
             * ".tmp".
             */
            private boolean hasTempFile(DownloadItem file) {
                File dir = new File(file.local + ".tmp");
                return dir.exists();
            }

            private void updateStatusIcon(DownloadItem file) {
                // Zero means no icon. A finished file shows the downloaded badge, a file with a
                // leftover temp file shows the cache badge, and anything else hides the view.
                int cacheId = 0;
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    cacheId = R.mipmap.type_video_downloaded_icon;
                } else if (hasTempFile(file)) {
                    cacheId = R.mipmap.type_video_cache_icon;
                }
                statusIcon.setImageResource(cacheId);
                statusIcon.setVisibility(cacheId == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            private void loadThumbnail(DownloadItem item) {
                // For a finished file the local copy is loaded, with the remote thumbnail as a
                // preview request; otherwise only the remote thumbnail is loaded, cached on disk,
                // and the default picture shows on failure.
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    RequestBuilder<Drawable> remote = Glide.with(getActivity(AlarmDetailActivity.this))
                            .load(Utils.buildGlideUrl(item.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(getActivity(AlarmDetailActivity.this))
                            .load(item.local)
                            .error(R.mipmap.default_pic)
                            .thumbnail(remote)
                            .dontAnimate()
                            .into(preview);
                } else {
                    Glide.with(getActivity(AlarmDetailActivity.this)).
                            load(Utils.buildGlideUrl(item.thumbnail))
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(preview);
                }
            }

            private void updateProgress(DownloadItem item) {
                if (item.status == DownloadItem.STATUS.PENDING || item.status == DownloadItem.STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    // Percent as a float, 0 when the size is unknown; for example 30 of 120 gives
                    // 25.0.
                    progressView.setProgress(item.size == 0 ? 0 : (item.current * 100f / item.size));
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            public void bind(DownloadItem item) {
                // The click listener reads the item back from this tag, so a recycled holder
                // always acts on the item it currently shows.
                itemView.setTag(item);

                updateProgress(item);
                updateStatusIcon(item);
                loadThumbnail(item);
                sizeText.setText(Utils.formatFileSize(item.displaySize));
            }

            public DownloadViewHolder(View itemView) {
                super(itemView);

                preview = (ImageView) itemView.findViewById(R.id.media_preview);
                sizeText = (TextView) itemView.findViewById(R.id.media_size);
                progressView = (CircleProgressView) itemView.findViewById(R.id.media_video_progress);
                playIcon = (ImageView) itemView.findViewById(R.id.media_video_play);
                statusIcon=(ImageView) itemView.findViewById(R.id.media_download_status);

                // The play overlay appears only in video mode; isVideo is set once in onCreate, so
                // the choice holds for the holder's life.
                playIcon.setVisibility(isVideoMode(AlarmDetailActivity.this) ? View.VISIBLE : View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        // The instanceof test skips clicks that arrive before any item is bound.
                        if (tag instanceof DownloadItem) {
                            if (isVideoMode(AlarmDetailActivity.this)) {
                                handleItemClick((DownloadItem) tag);
                            } else {
                                downloadPhoto((DownloadItem) tag);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void clickBack(View v) {
        onBackPressed();

    }

    /**
     * Does nothing; initViews calls the parent's version directly to place the alarm on the map.
     */
    @Override
    public void onMapUpdate(double lat, double lng, String time, String address) {

    }

    @Override
    public void onBackPressed() {
        // Downloads are stopped and the listener cleared before the activity finishes.
        stopDownloads();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        alarmItem = EasyBridge.getAlarmItem();
        // With no alarm the screen closes before any view or adapter exists, which is why
        // stopDownloads checks adapter for null.
        if (alarmItem == null) {
            Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        isVideo = "VIDEO".equals(alarmItem.type);
        View content = setDragupView(R.layout.panel_media_detail);
        initViews(content);
        registerDownloadListener();
    }

    private void registerDownloadListener() {
        // The kit is started here and stopped again in stopDownloads when the user leaves.
        AlarmDownloaderKit.start();
        AlarmDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemUpdate(DownloadItem item) {
                // Download callbacks are moved onto the UI thread, because a RecyclerView adapter
                // must be notified from the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onItemDownloaded(DownloadItem item) {
                // A finished file with a path is handed to Utils.updateMediaStorage; an empty path
                // is skipped.
                if(!TextUtils.isEmpty(item.local)){
                    Utils.updateMediaStorage(AlarmDetailActivity.this,item.local);
                }

            }
        });
    }

    private void stopDownloads() {
        AlarmDownloaderKit.stop();
        // Clearing the listener stops later callbacks from reaching this finishing activity.
        AlarmDownloaderKit.setListener(null);

        if (adapter != null && adapter.hasPendingItems()) {
            toast("视频下载已暂停");
        }
    }

    private void initViews(View content) {
        List<DownloadItem> list = alarmItem.downloadList;
        int size = list == null ? 0 : list.size();

        recyclerView = (RecyclerView) content.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);


        // Exactly one item gets a single column; zero or several items use two.
        final int columns = size == 1 ? 1 : 2;
        layoutManager = new GridLayoutManager(this, columns, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // A lone item is inset by a quarter of the list width on each side, which keeps it
                // to the middle half; for a 1080-pixel width that is 270 on each side and 540 in
                // the middle.
                if (columns == 1) {
                    outRect.left = outRect.right = parent.getWidth() / 4;
                }
            }
        });

        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);

        defaultView = findViewById(R.id.default_view);
        // The placeholder shows only when there is nothing to list.
        defaultView.setVisibility((alarmItem != null && alarmItem.downloadList != null
                && alarmItem.downloadList.size() > 0) ? View.GONE : View.VISIBLE);


        dateText = (TextView) content.findViewById(R.id.media_date);
        addressText = (TextView) content.findViewById(R.id.media_address);

        // The alarm's latitude and longitude strings are parsed and converted by MapUtils, then
        // the map is centred through the parent's onMapUpdate.
        Location location = MapUtils.convertCoordinate(Utils.parseDouble(alarmItem.alarm.latitude), Utils.parseDouble(alarmItem.alarm.longitude));
        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);

        dateText.setText(alarmItem.date);
        addressText.setText(alarmItem.address);

        // The title is the item count plus a suffix, for example 3 followed by the video suffix.
        setActionTitle(size + (isVideo ? "个视频" : "张照片"));
        setActionRight(null);

    }

    private void showMobileDataDialog(final DownloadItem item) {
        new TimaMsgDialog.Builder(activity)
                .setMsg("您要在非WiFi模式下载此视频吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting turns on mobile data use before queueing the item; either
                        // button refreshes the grid so the tapped item shows its current state.
                        Utils.enableUseMobileData(getActivity(AlarmDetailActivity.this));
                        AlarmDownloaderKit.add(item);
                        getAdapter(AlarmDetailActivity.this).notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getAdapter(AlarmDetailActivity.this).notifyDataSetChanged();
                dialog.dismiss();
            }
        }).show();

    }

    private void showLoading(final String msg) {
        // Runs on the UI thread because photo downloader callbacks also call it. The single dialog
        // is created lazily and reused, and any exception is printed and swallowed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getLoadingDialog(AlarmDetailActivity.this) == null) {
                        setLoadingDialog(AlarmDetailActivity.this,new TimaLoadingDialog(AlarmDetailActivity.this));
                    }
                    getLoadingDialog(AlarmDetailActivity.this).setMsg(msg);
                    getLoadingDialog(AlarmDetailActivity.this).show();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    private void hideLoading(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getLoadingDialog(AlarmDetailActivity.this) != null) {
                        getLoadingDialog(AlarmDetailActivity.this).dismiss();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateLoadingMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message changes only while the dialog is showing, so a late progress
                    // callback never reopens a dismissed dialog.
                    if (getLoadingDialog(AlarmDetailActivity.this) != null && getLoadingDialog(AlarmDetailActivity.this).isShowing()) {
                        getLoadingDialog(AlarmDetailActivity.this).setMsg(msg);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestDownload(DownloadItem item) {
        // Three outcomes. With no network the user is told and the grid refreshed. On a non-WiFi
        // connection where mobile data is not yet allowed, the confirmation dialog decides.
        // Otherwise the item is queued and the grid refreshed.
        if (!Utils.isNetworkAvailable(activity)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
            return;
        }

        if (!Utils.isWIFINetworkAvailable(activity) && !Utils.isMobileDataUsable(activity)) {
            showMobileDataDialog(item);
            return;
        }

        AlarmDownloaderKit.add(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * These static helpers take the activity explicitly and read its private fields or forward to
     * its private methods; the holder, listeners and dialog buttons call them with
     * AlarmDetailActivity.this.
     */
    public static DownloadAdapter getAdapter(AlarmDetailActivity alarmDetailActivity) {
        return alarmDetailActivity.adapter;
    }

    public static Activity getActivity(AlarmDetailActivity alarmDetailActivity) {
        return alarmDetailActivity.activity;
    }

    public static void dismissLoading(AlarmDetailActivity alarmDetailActivity) {
        alarmDetailActivity.hideLoading();
    }

    public static AlarmItem getAlarmItem(AlarmDetailActivity alarmDetailActivity) {
        return alarmDetailActivity.alarmItem;
    }

    public static TimaLoadingDialog getLoadingDialog(AlarmDetailActivity alarmDetailActivity) {
        return alarmDetailActivity.loadingDialog;
    }

    /**
     * Stores the dialog and returns that same dialog.
     */
    public static TimaLoadingDialog setLoadingDialog(AlarmDetailActivity alarmDetailActivity,TimaLoadingDialog timaLoadingDialog) {
        alarmDetailActivity.loadingDialog=timaLoadingDialog;
        return timaLoadingDialog;
    }

    public static boolean isVideoMode(AlarmDetailActivity alarmDetailActivity) {
        return alarmDetailActivity.isVideo;
    }

    public static void startDownload(AlarmDetailActivity alarmDetailActivity, DownloadItem item) {
        alarmDetailActivity.requestDownload(item);
    }

    public static void showLoadingOn(AlarmDetailActivity alarmDetailActivity,String msg) {
        alarmDetailActivity.showLoading(msg);

    }

    public static void updateLoadingOn(AlarmDetailActivity alarmDetailActivity, String msg) {
        alarmDetailActivity.updateLoadingMessage(msg);
    }
}
