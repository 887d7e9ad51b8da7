/*
 * Shows the detail page for one alarm: a grid of its photos or videos, with the alarm's date,
 * address and map position, all taken from the alarm item held in EasyBridge. Each grid cell shows
 * a preview, the file size, download progress and a downloaded or cached marker. Tapping a photo
 * downloads it behind a loading dialog and then opens it in the photo viewer. Tapping a video
 * opens it if it is local, pauses it if it is queued or downloading, and otherwise queues it after
 * network checks. AlarmDownloaderKit runs while the page is open, and its update callbacks refresh
 * the whole grid on the UI thread. Leaving through back stops the downloader and clears its
 * listener.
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
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.EasyBridge;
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

public class AlarmDetailActivity extends RemoteMapBaseActivity {
    private static final String logTag = "AlarmDetailActivity";

    /**
     * Overridden with no body, so calls to it on this page do nothing; initViews calls
     * super.onMapUpdate directly to place the alarm's position.
     */
    @Override
    public void onMapUpdate(double latitude, double longitude, String time, String address) {

    }

    private DownloadAdapter adapter;

    private View emptyView;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    private TextView dateView, addressView;

    /**
     * The alarm being shown, read once in onCreate; the adapter uses its downloadList as its data.
     */
    private AlarmItem alarmItem;

    /**
     * True only when the alarm type is exactly "VIDEO"; any other type, null included, is handled
     * as photos for clicks, the play icon and the title.
     */
    private boolean isVideo;

    /**
     * Lets inner classes and anonymous listeners pass this activity to Glide, the dialogs and
     * Small.openUri.
     */
    private Activity activity;

    @Override
    public void clickBack(View v) {
        onBackPressed();
    }

    /**
     * Back from the system and back from the header button both stop the downloader before
     * finishing, so queued video downloads are halted when leaving this way.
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
        // Without an alarm item the page cannot build its list, so it shows a toast and finishes
        // before any view or listener is set up.
        if (alarmItem == null) {
            Toast.makeText(this,"数据无效！",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        isVideo = "VIDEO".equals(alarmItem.type);

        // Views and the adapter must exist before the listener starts, because its update callback
        // calls adapter.notifyDataSetChanged.
        initViews(setDragupView(R.layout.panel_media_detail));
        startDownloadListener();
    }

    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

        /**
         * Holds the alarm's own list object, so changes to these items' status and progress show
         * on the next rebind.
         */
        private List<DownloadItem> items;

        public DownloadAdapter() {
            this.items = alarmItem.downloadList;
        }

        private DownloadItem getItem(List<DownloadItem> items, int pos) {
            // Returns null for a null or empty list; otherwise pos must be in range, which
            // RecyclerView keeps as long as getItemCount matches the list.
            return items == null || items.size() <= 0 ? null : items.get(pos);
        }

        /**
         * Used when leaving the page to tell whether stopping the downloader interrupted any video
         * download.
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

        @Override
        public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
            DownloadItem item = getItem(this.items, position);
            holder.bind(item);
        }

        @NonNull
        @Override
        public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_item_content, parent, false);
            return new DownloadViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            private ImageView previewView;
            private TextView sizeView;
            private CircleProgressView progressView;
            private ImageView playIcon, statusIcon;

            public DownloadViewHolder(@NonNull View itemView) {
                super(itemView);
                previewView = itemView.findViewById(R.id.media_preview);
                sizeView = itemView.findViewById(R.id.media_size);
                progressView = itemView.findViewById(R.id.media_video_progress);
                playIcon = itemView.findViewById(R.id.media_video_play);
                statusIcon = itemView.findViewById(R.id.media_download_status);

                // The play overlay is set once per holder, since every item on this page has the
                // same media type.
                playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // bind stores the DownloadItem as the view tag, so a click acts on the
                        // item currently shown in this recycled cell.
                        Object tag = v.getTag();
                        if (tag instanceof DownloadItem) {
                            if (isVideo) {
                                toggleDownload((DownloadItem) tag);
                            } else {
                                downloadPhoto((DownloadItem) tag);
                            }
                        }
                    }
                });
            }

            /**
             * Hands a one-item list to the shared viewer through HotStatus, starting at index 0
             * with deletion turned off, then opens the common photo plugin with no transition
             * animation.
             */
            private void openPhoto(DownloadItem file) {
                MediaItem item = new MediaItem();
                item.url = file.local;
                item.name = FilenameUtils.getName(item.url);

                List<MediaItem> mediaItemList = new ArrayList<>();
                mediaItemList.add(item);

                HotStatus.setSwapData(mediaItemList, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/photo", activity);
                overridePendingTransition(0, 0);
            }

            /**
             * A file at the local path plus ".tmp" counts as a cached but unfinished download for
             * the status icon.
             */
            private boolean isCacheExists(DownloadItem file) {
                File f = new File(file.local + ".tmp");
                return f.exists();
            }

            /**
             * Photos do not use the shared queue. Each tap starts its own Downloader, shows a
             * loading dialog with a percentage while it runs, and opens the photo on success. The
             * dialog helpers post to the UI thread themselves.
             */
            private void downloadPhoto(final DownloadItem file) {
                final Downloader downloader = new Downloader(file);
                downloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onError(Downloader downloader) {
                        toast("下载照片失败");
                    }

                    @Override
                    public void onProgress(Downloader downloader) {
                        // Percent of bytes received, 0 while the size is 0; e.g. 300 of 1200 bytes
                        // gives 25.
                        int progress = (int) (file.size == 0 ? 0 : (file.current * 100f / file.size));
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
                        openPhoto(file);
                    }
                });
                downloader.start();
            }

            /**
             * Chooses by status: LOCAL opens the player, PENDING or DOWNLOADING is removed from
             * the queue as a pause, and any other status goes through the download checks.
             */
            private void toggleDownload(DownloadItem file) {
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    openVideo(file);
                } else if (file.status == DownloadItem.STATUS.PENDING || file.status == DownloadItem.STATUS.DOWNLOADING) {
                    AlarmDownloaderKit.remove(file);
                    toast("视频下载已暂停");
                } else {
                    tryDownload(file);
                }
            }

            private void openVideo(DownloadItem file) {
                MediaItem item = new MediaItem();
                item.url = file.local;
                item.name = FilenameUtils.getName(item.url);

                List<MediaItem> mediaItemList = new ArrayList<>();
                mediaItemList.add(item);

                HotStatus.setSwapData(mediaItemList, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/video", activity);
                overridePendingTransition(0, 0);
            }

            /**
             * LOCAL shows the downloaded icon; otherwise an existing ".tmp" file shows the cache
             * icon. With neither, resId stays 0 and the icon is hidden but keeps its space.
             */
            private void updateStatusIcon(DownloadItem file) {
                int resId = 0;
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    resId = R.mipmap.type_video_downloaded_icon;
                } else if (isCacheExists(file)) {
                    resId = R.mipmap.type_video_cache_icon;
                }
                statusIcon.setImageResource(resId);
                statusIcon.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            private void loadPreview(DownloadItem file) {
                // A local file loads the full image from disk, with the remote thumbnail as a
                // thumbnail request; otherwise only the remote thumbnail loads, cached on disk.
                // Both fall back to default_pic on error.
                if (file.status == DownloadItem.STATUS.LOCAL) {
                    RequestBuilder<Drawable> thumbnailRequest = Glide.with(activity)
                            .load(Utils.buildGlideUrl(file.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(activity)
                            .load(file.local)
                            .error(R.mipmap.default_pic)
                            .thumbnail(thumbnailRequest)
                            .dontAnimate()
                            .into(this.previewView);
                } else {
                    Glide.with(activity)
                            .load(Utils.buildGlideUrl(file.thumbnail))
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(this.previewView);
                }
            }

            private void updateProgress(DownloadItem file) {
                if (file.status == DownloadItem.STATUS.PENDING || file.status == DownloadItem.STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    // Same percentage as the photo loader, e.g. 512 of 2048 bytes gives 25.0; a
                    // size of 0 gives 0.
                    progressView.setProgress(file.size == 0 ? 0 : (file.current * 100f / file.size));
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            /**
             * Sets the tag first so the click listener sees this item, then rebuilds all view
             * state from the item, since holders are reused for other positions.
             */
            public void bind(DownloadItem file) {
                itemView.setTag(file);
                updateProgress(file);
                updateStatusIcon(file);
                loadPreview(file);
                sizeView.setText(Utils.formatFileSize(file.displaySize));
            }
        }
    }

    /**
     * Shown when Wi-Fi is off and mobile data use is not yet allowed. Confirming enables mobile
     * data use, then queues the item. Both buttons rebind the grid.
     */
    private void showMobileDataDialog(final DownloadItem item) {
        new TimaMsgDialog.Builder(activity)
                .setMsg("您要在非WiFi模式下载此视频吗？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.enableUseMobileData(activity);
                        AlarmDownloaderKit.add(item);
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

    private TimaLoadingDialog loadingDialog;

    /**
     * Reuses one dialog across loads and creates it on first use; any exception while showing it
     * is printed and ignored.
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
     * Starts the shared alarm downloader and routes its events. A finished file with a local path
     * is passed to Utils.updateMediaStorage, and every item update triggers a full grid rebind on
     * the UI thread.
     */
    private void startDownloadListener() {
        AlarmDownloaderKit.start();
        AlarmDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem downloadItem) {
                if (!TextUtils.isEmpty(downloadItem.local)) {
                    Utils.updateMediaStorage(AlarmDetailActivity.this, downloadItem.local);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem item) {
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
     * Stops the downloader and removes this page's listener so its callbacks stop reaching this
     * activity. The pause toast appears only if some item was still pending or downloading.
     */
    private void stopDownloadListener() {
        AlarmDownloaderKit.stop();
        AlarmDownloaderKit.setListener(null);

        if (adapter != null && adapter.hasPendingDownloads()) {
            toast("视频下载已暂停");
        }
    }


    /**
     * Only changes the text of a dialog that is already showing, so progress arriving before
     * onStart or after dismissal is dropped.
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
                try {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The checks run in order. With no network a toast is shown. With no Wi-Fi and mobile data not
     * yet allowed, the user is asked first. Otherwise the item goes straight into the queue. Each
     * branch that returns here rebinds the grid so the cell shows the current status.
     */
    private void tryDownload(DownloadItem downloadItem) {
        if (!Utils.isNetworkAvailable(activity)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
        } else if (!Utils.isWIFINetworkAvailable(activity) && !Utils.isMobileDataUsable(activity)) {
            showMobileDataDialog(downloadItem);
        } else {
            AlarmDownloaderKit.add(downloadItem);
            adapter.notifyDataSetChanged();
        }
    }


    private void initViews(View dragupView) {
        int count = alarmItem.downloadList == null ? 0 : alarmItem.downloadList.size();
        recyclerView = dragupView.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        // One item gets a single column and any other count gets two; e.g. 3 videos give 2 columns
        // over two rows.
        int spanCount = count == 1 ? 1 : 2;

        recyclerView.setLayoutManager(layoutManager = new GridLayoutManager(this, spanCount, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // In single-column mode each side is inset by a quarter of the list width, so the
                // cell takes the middle half; e.g. a 1080 px list leaves a 540 px cell.
                if (spanCount == 1) {
                    outRect.right = outRect.left = parent.getWidth() / 4;
                }
            }
        });

        recyclerView.setAdapter(adapter = new DownloadAdapter());

        emptyView = findViewById(R.id.default_view);
        // The placeholder is looked up on the activity rather than on dragupView, and it shows
        // only when there are no items.
        emptyView.setVisibility(alarmItem == null || alarmItem.downloadList == null || alarmItem.downloadList.size() <= 0 ? View.VISIBLE : View.GONE);

        dateView = dragupView.findViewById(R.id.media_date);
        addressView = dragupView.findViewById(R.id.media_address);

        // The alarm's coordinates are stored as text. They are parsed, converted by
        // MapUtils.convertCoordinate, and then used to move the map through the superclass method,
        // bypassing this class's empty override.
        Location location = MapUtils.convertCoordinate(Utils.parseDouble(alarmItem.alarm.latitude), Utils.parseDouble(alarmItem.alarm.longitude));

        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);
        dateView.setText(alarmItem.date);
        addressView.setText(alarmItem.address);
        // The title is the item count followed by a video or photo unit word, chosen by isVideo.
        setActionTitle(count + (isVideo ? "个视频" : "张照片"));
        setActionRight(null);
    }
}
