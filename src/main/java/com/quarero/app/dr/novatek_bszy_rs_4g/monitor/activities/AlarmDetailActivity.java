/*
 * Shows one alarm's photos or videos in a grid below a map panel, together with the alarm's date
 * and address, and lets the user fetch each file. onCreate takes the alarm from EasyBridge and
 * closes the screen if there is none. Video downloads go through the shared AlarmDownloaderKit
 * queue. Its listener is set in startDownloading and cleared in stopDownloading on back press, and
 * it redraws the grid as items change. Each photo tap runs its own Downloader behind a loading
 * dialog, then opens the photo plugin. Network checks decide whether a video queues at once or
 * first asks about mobile data.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

import android.app.Activity;
import android.content.Context;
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
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.Downloader;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.map.model.MapUtils;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.EasyBridge;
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

public class AlarmDetailActivity extends RemoteMapBaseActivity {

    private final static String TAG8 = "AlarmDetailActivity";

    private AlarmItem alarmItem;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    private TextView dateView;
    private TextView addressView;
    private View defaultView;
    /**
     * Set once in onCreate from the alarm type. It decides the click behaviour, whether the play
     * icon shows, and the title wording.
     */
    private boolean isVideo;
    private Activity activity;
    /**
     * Created lazily by showLoading and reused for every later photo download.
     */
    private TimaLoadingDialog loadingDialog;

    /**
     * The confirm button turns on mobile-data use through Utils before it queues the item. Both
     * buttons redraw the list so the row shows the result.
     */
    private void showMobileDataConfirm(final DownloadItem item) {
        TimaMsgDialog.Builder builder = new TimaMsgDialog.Builder(activity);
        builder.setMsg("您要在非WiFi模式下载此视频吗？")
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

    /**
     * Work is posted to the UI thread so that Downloader callbacks can call this method. Any
     * exception from showing the dialog is printed and swallowed.
     */
    private void showLoading(final String msg) {
        AlarmDetailActivity.this.runOnUiThread(new Runnable() {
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
     * The listener passes each finished file's local path to Utils.updateMediaStorage when the
     * path is not empty, and it redraws the whole list on the UI thread for every item update.
     */
    private void startDownloading() {
        AlarmDownloaderKit.start();
        AlarmDownloaderKit.setListener(new DownloaderManager.OnDownloadItemListener() {
            @Override
            public void onItemDownloaded(DownloadItem item) {
                if (!TextUtils.isEmpty(item.local)) {
                    Utils.updateMediaStorage(AlarmDetailActivity.this, item.local);
                }
            }

            @Override
            public void onItemUpdate(DownloadItem event) {
                AlarmDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * The listener is cleared so that queue events stop reaching this activity once it finishes.
     * The toast appears only if some item is still pending or downloading.
     */
    private void stopDownloading() {
        AlarmDownloaderKit.stop();
        AlarmDownloaderKit.setListener(null);
        if (adapter != null && adapter.hasPendingItem()) {
            toast("视频下载已暂停");
        }
    }

    /**
     * The message changes only while the dialog is showing, so progress that arrives after
     * hideLoading is dropped.
     */
    private void refreshLoadingMessage(final String msg) {
        AlarmDetailActivity.this.runOnUiThread(new Runnable() {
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
        AlarmDetailActivity.this.runOnUiThread(new Runnable() {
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
     * Holds the same list object as alarmItem.downloadList, so status and progress changes on
     * those items appear on the next redraw. alarmItem must already be set when the adapter is
     * built.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
        private List<DownloadItem> downloads = alarmItem.downloadList;

        /**
         * Returns null only for a null or empty list; the position is not range-checked.
         */
        private DownloadItem getItem(List<DownloadItem> list, int pos) {
            if (list != null && list.size() > 0) {
                return list.get(pos);
            }
            return null;
        }

        /**
         * True as soon as any item is PENDING or DOWNLOADING; false for a null or empty list.
         */
        private boolean hasPendingItem() {
            if (downloads != null && downloads.size() > 0) {
                for (DownloadItem item : downloads) {
                    if (item.status == DownloadItem.STATUS.PENDING
                            || item.status == DownloadItem.STATUS.DOWNLOADING) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onBindViewHolder(DetailViewHolder holder, int position) {
            holder.bind(getItem(downloads, position));
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.detail_item_content, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return downloads == null ? 0 : downloads.size();
        }

        public class DetailViewHolder extends RecyclerView.ViewHolder {
            private ImageView preview;
            private TextView sizeView;
            private CircleProgressView progressView;
            private ImageView playIcon;
            private ImageView statusIcon;

            /**
             * The play icon's visibility is fixed per holder from isVideo. The click handler reads
             * the item from the view tag that bind sets, so a recycled row always acts on its
             * current item.
             */
            public DetailViewHolder(View itemView) {
                super(itemView);
                preview = itemView.findViewById(R.id.media_preview);
                sizeView = itemView.findViewById(R.id.media_size);
                progressView = itemView.findViewById(R.id.media_video_progress);
                playIcon = itemView.findViewById(R.id.media_video_play);
                statusIcon = itemView.findViewById(R.id.media_download_status);

                playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof DownloadItem) {
                            // A photo tap always goes through downloadPhoto, whatever the item's
                            // status.
                            if (isVideo) handleVideoClick((DownloadItem) tag);
                            else downloadPhoto((DownloadItem) tag);
                        }
                    }
                });


            }

            /**
             * Wraps the local path in a one-item MediaItem list and hands it to HotStatus as swap
             * data at index 0, with delete turned off. It then opens the common photo plugin and
             * suppresses the transition animation.
             */
            private void openPhoto(DownloadItem item) {
                String url = item.local;
                MediaItem mmi = new MediaItem();
                mmi.url = url;
                mmi.name = FilenameUtils.getName(mmi.url);
                List<MediaItem> list = new ArrayList<>();
                list.add(mmi);
                HotStatus.setSwapData(list, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/photo", AlarmDetailActivity.this.activity);
                AlarmDetailActivity.this.overridePendingTransition(0, 0);
            }


            /**
             * Looks for a partial file next to the target. For example, local "/a/b.mp4" is
             * checked as "/a/b.mp4.tmp".
             */
            private boolean isCached(DownloadItem file) {
                File temp = new File(file.local + ".tmp");
                return temp.exists();
            }

            /**
             * A new Downloader is made on each tap. onStart shows the dialog, onProgress rewrites
             * its message, onStop hides it, onSuccess opens the photo and onError shows a toast.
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
                        // For example, size 2000 and current 500 give 500 * 100 / 2000 = 25, shown
                        // as "25%". A size of 0 shows 0 instead of dividing by zero.
                        int progress = (int) (file.size == 0 ? 0F : (file.current * 100F / file.size));
                        refreshLoadingMessage("正在加载：" + progress + "%");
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
             * A tap cycles a video through its states. A LOCAL item opens. A queued or running
             * item is removed from the queue, which pauses it. Any other item starts downloading.
             */
            private void handleVideoClick(DownloadItem item) {
                // video
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    openVideo(item);
                } else {
                    if (item.status == DownloadItem.STATUS.PENDING
                            || item.status == DownloadItem.STATUS.DOWNLOADING) {
                        AlarmDownloaderKit.remove(item);
                        toast("视频下载已暂停");
                    } else {
                        startDownload(item);
                    }
                }
            }

            private void openVideo(DownloadItem item) {
                String url = item.local;
                MediaItem mmi = new MediaItem();
                mmi.url = url;
                mmi.name = FilenameUtils.getName(mmi.url);
                List<MediaItem> list = new ArrayList<>();
                list.add(mmi);
                HotStatus.setSwapData(list, 0, true);
                HotStatus.setDelete(false);
                Small.openUri("plugin.common.dr/video", AlarmDetailActivity.this.activity);
                AlarmDetailActivity.this.overridePendingTransition(0, 0);
            }

            /**
             * A resource of 0 means no icon. The view is then set to INVISIBLE rather than GONE,
             * so the row layout keeps its space.
             */
            private void updateStatusIcon(DownloadItem item) {
                int res = 0;
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    res = R.mipmap.type_video_downloaded_icon;
                } else {
                    if (isCached(item)) {
                        res = R.mipmap.type_video_cache_icon;
                    }
                }

                statusIcon.setImageResource(res);
                statusIcon.setVisibility(res == 0 ? View.INVISIBLE : View.VISIBLE);
            }

            /**
             * A LOCAL item loads its local file and uses the remote thumbnail, cached on disk, as
             * the preview shown while it loads. Any other item shows only the remote thumbnail.
             * Both paths fall back to default_pic on error and skip the load animation.
             */
            private void loadThumbnail(DownloadItem item) {
                if (item.status == DownloadItem.STATUS.LOCAL) {
                    RequestBuilder<Drawable> thumbRequest = Glide.with(activity)
                            .load(Utils.buildGlideUrl(item.thumbnail))
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(activity).load(item.local)
                            .error(R.mipmap.default_pic)
                            .thumbnail(thumbRequest)
                            .dontAnimate()
                            .into(preview);
                } else {
                    Glide.with(activity).load(Utils.buildGlideUrl(item.thumbnail))
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(preview);
                }
            }

            private void updateProgress(DownloadItem item) {
                if (item.status == DownloadItem.STATUS.PENDING
                        || item.status == DownloadItem.STATUS.DOWNLOADING) {
                    progressView.setVisibility(View.VISIBLE);
                    // For example, current 750 of size 1000 draws 75 percent; a size of 0 draws 0.
                    progressView.setProgress(item.size == 0 ? 0F : (item.current * 100F / item.size));
                } else {
                    progressView.setVisibility(View.GONE);
                }
            }

            public void bind(DownloadItem item) {
                // The tag is set first so the click listener always sees the item bound to this
                // row.
                itemView.setTag(item);
                updateProgress(item);
                updateStatusIcon(item);
                loadThumbnail(item);
                sizeView.setText(Utils.formatFileSize(item.displaySize));
            }
        }
    }

    /**
     * With no network, the user gets a toast and the row is redrawn. With neither Wi-Fi nor usable
     * mobile data, the user is asked first. Otherwise the item is queued and the list redrawn.
     */
    private void startDownload(DownloadItem item) {
        if (!Utils.isNetworkAvailable(activity)) {
            toast("请检查网络连接");
            adapter.notifyDataSetChanged();
        } else {
            if (!Utils.isWIFINetworkAvailable(activity) && !Utils.isMobileDataUsable(activity)) {
                showMobileDataConfirm(item);
            } else {
                AlarmDownloaderKit.add(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void clickBack(View view) {
        onBackPressed();
    }

    /**
     * Map updates from the base class are ignored here; the alarm's location is pushed to the base
     * map once in initViews instead.
     */
    @Override
    public void onMapUpdate(double latitude, double longitude, String addr, String city) {

    }

    private void initViews(View parentView) {
        int size = alarmItem.downloadList == null ? 0 : alarmItem.downloadList.size();

        recyclerView = parentView.findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        // A single item gets one column, and the decoration below pads both sides by a quarter of
        // the list width. For example, a width of 1080 gives 270 on each side, leaving 540 for the
        // item.
        int columns = (size == 1 ? 1 : 2);
        layoutManager = new GridLayoutManager(activity, columns, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (columns == 1) {
                    /* 1个显示 --> 50%显示 */
                    outRect.right = outRect.left = parent.getWidth() / 4;
                }
            }
        });
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);

        defaultView = findViewById(R.id.default_view);
        // The placeholder view shows only when the alarm has no media.
        defaultView.setVisibility((alarmItem == null || alarmItem.downloadList == null || alarmItem.downloadList.size() <= 0 ? View.VISIBLE : View.GONE));

        dateView = parentView.findViewById(R.id.media_date);
        addressView = parentView.findViewById(R.id.media_address);

        // The alarm's latitude and longitude strings are parsed and passed through
        // MapUtils.convertCoordinate, then given to the base map with no address or city.
        Location location = MapUtils.convertCoordinate(Utils.parseDouble(alarmItem.alarm.latitude),
                Utils.parseDouble(alarmItem.alarm.longitude));
        super.onMapUpdate(location.getLatitude(), location.getLongitude(), null, null);

        dateView.setText(alarmItem.date);
        addressView.setText(alarmItem.address);
        // The title is the media count plus a unit word, for example 3 videos give "3个视频".
        setActionTitle(size + (isVideo ? "个视频" : "张照片"));
        setActionRight(null);
    }

    @Override
    public void onBackPressed() {
        // Downloading stops before finish so the queue listener is cleared while the activity
        // still exists.
        stopDownloading();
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
        // isVideo must be set before initViews, because the holders and the title read it.
        // startDownloading runs last because its listener redraws the adapter that initViews
        // creates.
        isVideo = "VIDEO".equals(alarmItem.type);
        View view = setDragupView(R.layout.panel_media_detail);
        initViews(view);
        startDownloading();
    }
}
