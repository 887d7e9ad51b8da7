/*
 * Shows the downloads of one monitor record, taken from EasyBridge in onCreate, as a grid,
 * together with its date, its address and its position on the base map. In video mode, tapping an
 * item plays it if it is stored locally. Tapping a pending or downloading video removes it from
 * the MonitorDownloaderKit queue, and tapping any other video queues it after network checks. In
 * photo mode, a tap fetches the photo with a separate Downloader that drives a loading dialog
 * showing the percentage, then opens the file. The kit's listener, set in onCreate and cleared on
 * back, redraws the grid on every item update. The static methods at the end give the inner
 * classes access to private members.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.Downloader;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;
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
     * Set once in onCreate; the adapter keeps this item's downloadList as its own data, so queue
     * updates to those DownloadItem objects show up when the grid is redrawn.
     */
    private MonitorItem monitorItem;
    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    private View defaultView;
    private TextView dateText;
    private TextView addressText;
    /**
     * Same object as this, kept for listeners and inner classes that need a Context or Activity.
     */
    private Activity activity;
    /**
     * Created lazily by showLoading and reused afterwards, so only one loading dialog exists per
     * activity.
     */
    private TimaLoadingDialog loadingDialog;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * True only when the record type is exactly "VIDEO"; it decides the play icon, what a tap does
     * and the title suffix.
     */
    private boolean videoMode;

    /**
     * 非wifi下确认对话框
     */
    private void showNonWifiConfirm(final DownloadItem downloadItem) {
        //显示许可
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
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Posts to the UI thread, so Downloader callbacks can call it from any thread; any exception
     * raised while showing is printed and ignored.
     */
    private void showLoading(final  String msg) {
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
     * 开始下载监听
     */
    private void startDownloadListener() {
        // The kit is started before the listener is attached; stopDownloadService reverses this by
        // stopping it and passing a null listener.
        MonitorDownloaderKit.start();
        MonitorDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {

            @Override
            public void onItemUpdate(DownloadItem item) {
                // Every item update redraws the whole list on the UI thread, not just the changed
                // row.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onItemDownloaded(DownloadItem item) {
                // Only files with a non-empty local path are registered with media storage.
                if (!TextUtils.isEmpty(item.local)) {
                    Utils.updateMediaStorage(activity, item.local);
                }
            }
        });
    }

    /**
     * 结束下载服务
     */
    private void stopDownloadService() {
        MonitorDownloaderKit.stop();
        MonitorDownloaderKit.setListener(null);
        // The adapter is null if onCreate finished early without calling initViews, so the pause
        // toast is skipped then; otherwise it appears only if some item is still pending or
        // downloading.
        if (adapter != null && adapter.isDownloading()) {
            toast("视频下载已暂停");
        }
    }

    private void updateLoadingMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing once the dialog has been dismissed, so a late progress callback
                    // does not change a closed dialog.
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
     * 下载一个item
     */
    private void startDownload(DownloadItem item) {
        // Three outcomes: no network gives a toast; a network without WiFi and without usable
        // mobile data asks the user first; otherwise the item is queued at once. Each path
        // refreshes the adapter.
        if (!Utils.isNetworkAvailable(activity)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
        } else {
            if (!Utils.isWIFINetworkAvailable(activity)
                    && !Utils.isMobileDataUsable(activity)) {
                showNonWifiConfirm(item);
            } else {
                MonitorDownloaderKit.add(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews(View view) {
        // A null list counts as zero items.
        int total = monitorItem.downloadList == null ? 0 : monitorItem.downloadList.size();
        //检查RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        //单个时一列，否则两列
        int spanCount = 2;
        // Exactly one item gives a single column; zero or several items keep two columns.
        if (total == 1) {
            spanCount = 1;
        }
        layoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final int finalSpanCount = spanCount;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // In single-column mode each side gets a quarter of the list width, so the item
                // takes the middle half; for a width of 1080 that is 270 on each side and a
                // 540-wide item.
                if (finalSpanCount == 1) {
                    int height = parent.getWidth() / 4;
                    outRect.left = outRect.right = height;
                }
            }
        });
        //检查adapter
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
        // The empty placeholder shows when the list is null or has no items, and the grid content
        // hides it otherwise.
        defaultView = findViewById(R.id.default_view);
        defaultView.setVisibility(monitorItem == null || monitorItem.downloadList == null
                || monitorItem.downloadList.size() <= 0 ? View.VISIBLE : View.GONE);

        dateText = (TextView) view.findViewById(R.id.media_date);
        addressText = (TextView) view.findViewById(R.id.media_address);
        // The raw latitude and longitude strings are parsed and converted by MapUtils before use.
        // The call goes to super because this class overrides onMapUpdate with an empty body.
        Location element = MapUtils.convertCoordinate(
                Utils.parseDouble(monitorItem.monitor.latitude),
                Utils.parseDouble(monitorItem.monitor.longitude));
        super.onMapUpdate(element.getLatitude(), element.getLongitude(), null, null);
        dateText.setText(monitorItem.date);
        addressText.setText(monitorItem.address);
        // The title is the count plus a suffix, for example three videos give "3个视频".
        setActionTitle(total + (videoMode ? "个视频" : "张照片"));
        setActionRight(null);
    }

    @Override
    public void clickBack(View v) {
        // Routes the toolbar back button through onBackPressed, so both exits stop the download
        // service.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        //停止下载监听
        stopDownloadService();
        // finish is called directly after stopping downloads, instead of the default back
        // handling.
        finish();
    }

    /**
     * Ignores later map updates, so the position set once in initViews stays in place.
     */
    @Override
    public void onMapUpdate(double lat, double lng, String time, String address) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Without a record there is nothing to show: the toast, finish and return keep initViews
        // from running against null.
        this.monitorItem = EasyBridge.getMonitorItem();
        if (monitorItem == null) {
            Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoMode = "VIDEO".equals(monitorItem.type);
        // The inflated drag-up panel is the root in which initViews looks up its child views.
        View view = setDragupView(R.layout.panel_media_detail);
        initViews(view);
        // Runs after initViews because the listener's callbacks call notifyDataSetChanged on the
        // adapter.
        startDownloadListener();
    }

    /**
     * Reads monitorItem.downloadList once, in its constructor, and binds each DownloadItem to a
     * cell showing thumbnail, progress, status icon and size.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.ItemViewHolder> {

        private List<DownloadItem> downloadList;

        public DetailAdapter() {
            this.downloadList = monitorItem.downloadList;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detail_item_content, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int position) {
            DownloadItem item = getItem(downloadList, position);
            itemViewHolder.bind(item);
        }

        @Override
        public int getItemCount() {
            return downloadList == null ? 0 : downloadList.size();
        }

        private DownloadItem getItem(List<DownloadItem> list, int index) {
            // Returns null for a null or empty list; otherwise the index is trusted to be within
            // getItemCount.
            return list != null && list.size() > 0 ? list.get(index) : null;
        }

        /**
         * 检查是否有待下载或者正在下载项目
         */
        public boolean isDownloading() {
            // The first pending or downloading item ends the scan with true; a null or empty list
            // gives false.
            if (downloadList != null && downloadList.size() > 0) {
                for (DownloadItem item : downloadList) {
                    if (item.status == DownloadItem.STATUS.PENDING ||
                            item.status == DownloadItem.STATUS.DOWNLOADING) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The click listener is attached once per holder and reads the item from the view tag set
         * in bind, so a recycled holder always acts on the item it currently shows.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private ImageView previewImage;
            private TextView sizeText;
            private CircleProgressView progressView;
            private ImageView playIcon;
            private ImageView statusIcon;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                this.previewImage = (ImageView) itemView.findViewById(R.id.media_preview);
                this.sizeText = (TextView) itemView.findViewById(R.id.media_size);
                this.progressView = (CircleProgressView) itemView.findViewById(R.id.media_video_progress);
                this.playIcon = (ImageView) itemView.findViewById(R.id.media_video_play);
                this.statusIcon = (ImageView) itemView.findViewById(R.id.media_download_status);
                // Set only at creation because videoMode does not change during the activity.
                this.playIcon.setVisibility(videoMode ? View.VISIBLE : View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof DownloadItem) {
                            if (videoMode) {
                                handleItemClick((DownloadItem) tag);
                            } else {
                                downloadPhoto((DownloadItem) tag);
                            }
                        }
                    }
                });
            }

            /**
             * 打开照片
             */
            private void openPhoto(DownloadItem file) {
                //拼接一个假的
                MediaItem mediaItem = new MediaItem();
                mediaItem.url = file.local;
                mediaItem.name = FilenameUtils.getName(mediaItem.url);
                List<MediaItem> list = new ArrayList<MediaItem>();
                list.add(mediaItem);
                HotStatus.setSwapData(list, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/photo", activity);
                overridePendingTransition(0, 0);
            }

            private boolean hasTempFile(DownloadItem downloadItem) {
                // A partial download is detected by a sibling file, for example "/a/b.mp4" is
                // checked as "/a/b.mp4.tmp".
                String tmp = downloadItem.local + ".tmp";
                File tmpFile = new File(tmp);
                return tmpFile.exists();
            }

            /**
             * 下载照片
             */
            private void downloadPhoto(final DownloadItem item) {
                // A new Downloader per tap, outside the shared queue; its callbacks drive the
                // loading dialog through the static helpers and open the photo on success.
                Downloader downloader = new Downloader(item);
                downloader.setDownloaderListener(new Downloader.DownloaderListener() {
                    @Override
                    public void onStart(Downloader downloader) {
                        showLoadingFor(MonitorDetailActivity.this, "正在加载...");
                    }

                    @Override
                    public void onStop(Downloader downloader) {
                        hideLoading();
                    }

                    @Override
                    public void onProgress(Downloader downloader) {
                        // Percent as an int, for example current 512 of size 2048 gives 25; a size
                        // of 0 yields 0 instead of dividing by zero.
                        int progress = (int) (item.size == 0L ? 0F : item.current * 100F / item.size);
                        updateLoadingFor(MonitorDetailActivity.this, "正在加载：" + progress + "%");
                    }

                    @Override
                    public void onSuccess(Downloader downloader) {
                        openPhoto(item);
                    }

                    @Override
                    public void onError(Downloader downloader) {
                        toast("下载照片失败");
                    }
                });
                downloader.start();
            }

            /**
             * 处理点击
             */
            private void handleItemClick(DownloadItem item) {
                // A local video opens; a pending or active one is removed from the queue, which
                // the toast reports as paused; any other status starts a download.
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    //已下载，则开始打开视频
                    openVideo(item);
                } else if (item.status == DownloadItem.STATUS.PENDING || item.status == DownloadItem.STATUS.DOWNLOADING) {
                    //取消列队或者暂停下载或者恢复下载
                    MonitorDownloaderKit.remove(item);
                    toast("视频下载已暂停");
                } else {
                    //启动下载中...
                    startItemDownload(MonitorDetailActivity.this, item);
                }
            }

            /**
             * 打开本地视频
             */
            private void openVideo(DownloadItem file) {
                //拼接一个假的
                MediaItem mediaItem = new MediaItem();
                mediaItem.url = file.local;
                mediaItem.name = FilenameUtils.getName(mediaItem.url);
                List<MediaItem> list = new ArrayList<MediaItem>();
                list.add(mediaItem);
                HotStatus.setSwapData(list, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/video", activity);
                overridePendingTransition(0, 0);
            }

            private void updateStatusIcon(DownloadItem item) {
                // A resource id of 0 means no icon. LOCAL takes priority over a temp file, and
                // with no icon the view becomes INVISIBLE, so it still keeps its space in the
                // layout.
                int downloadStatus = 0;
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    downloadStatus = R.mipmap.type_video_downloaded_icon;

                } else if (hasTempFile(item)) {
                    downloadStatus = R.mipmap.type_video_cache_icon;
                }
                statusIcon.setImageResource(downloadStatus);
                statusIcon.setVisibility(downloadStatus == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            private void loadThumbnail(DownloadItem item) {
                // Local items load the stored file, with the remote thumbnail request as a quick
                // preview. Other items load only the remote thumbnail, cached on disk. Both fall
                // back to default_pic on error and skip the fade so refreshes do not flicker.
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    //如果是本地
                    RequestBuilder<Drawable> thumbnailBuilder = Glide
                            .with(activity)
                            .load(Utils.buildGlideUrl(item.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide
                            .with(activity)
                            .load(item.local)
                            .error(R.mipmap.default_pic)
                            .thumbnail(thumbnailBuilder)
                            .dontAnimate()
                            .into(previewImage);
                } else {
                    Glide
                            .with(activity)
                            .load(Utils.buildGlideUrl(item.thumbnail))
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(previewImage);
                }

            }

            private void updateProgress(DownloadItem item) {
                // The circle shows only while pending or downloading, as a float percent from 0 to
                // 100, with 0 when the size is unknown.
                if (item.status == DownloadItem.STATUS.PENDING || item.status == DownloadItem.STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(item.size == 0L ? 0F : item.current * 100F / item.size);
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            /**
             * The tag is set first because the click listener relies on it; the other steps only
             * redraw this cell.
             */
            public void bind(DownloadItem item) {
                //放置tag
                itemView.setTag(item);
                //更新进度状态
                updateProgress(item);
                //更新状态icon
                updateStatusIcon(item);
                //更新加载缩略图
                loadThumbnail(item);
                //更新大小
                sizeText.setText(Utils.formatFileSize(item.displaySize));
            }
        }

    }


    /**
     * Static pass-throughs to private members; the inner classes use showLoadingFor,
     * updateLoadingFor and startItemDownload to reach the activity's loading and download methods.
     */
    public static void dismissLoading(MonitorDetailActivity monitorDetailActivity) {
        monitorDetailActivity.hideLoading();
    }

    public static DetailAdapter getAdapter(MonitorDetailActivity monitorDetailActivity) {
        return monitorDetailActivity.adapter;
    }

    public static TimaLoadingDialog getLoadingDialog(MonitorDetailActivity monitorDetailActivity) {
        return monitorDetailActivity.loadingDialog;
    }

    public static boolean getVideoMode(MonitorDetailActivity monitorDetailActivity) {
        return monitorDetailActivity.videoMode;
    }

    public static MonitorItem getMonitorItem(MonitorDetailActivity monitorDetailActivity) {
        return monitorDetailActivity.monitorItem;
    }

    public static TimaLoadingDialog setLoadingDialog(MonitorDetailActivity monitorDetailActivity, TimaLoadingDialog timaLoadingDialog) {
        monitorDetailActivity.loadingDialog = timaLoadingDialog;
        return timaLoadingDialog;
    }

    public static void showLoadingFor(MonitorDetailActivity monitorDetailActivity, String str) {
        monitorDetailActivity.showLoading(str);
    }

    public static void updateLoadingFor(MonitorDetailActivity monitorDetailActivity, String str) {
        monitorDetailActivity.updateLoadingMessage(str);
    }

    public static void startItemDownload(MonitorDetailActivity monitorDetailActivity, DownloadItem downloadItem) {
        monitorDetailActivity.startDownload(downloadItem);
    }

    public static Activity getActivity(MonitorDetailActivity monitorDetailActivity) {
        return monitorDetailActivity.activity;
    }
}
