/*
 * Shows a swipeable gallery of photos from a list of download items, and downloads, reloads and
 * shares the photo on the current page. initData takes the list and picks the downloader kit
 * (alarm or monitor) from EasyBridge.dataType(), and every later enqueue, cancel and listener call
 * switches on that same type. Each page view is tagged with its index, so code outside the adapter
 * finds the current page through viewPager.findViewWithTag(position). Sharing a remote photo sets
 * pendingShare and starts a download. DownloadListener2 then updates the progress, loads the local
 * file into its page and shares it once the download completes.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.quarero.app.dr.novatek_jxw_mkx_4g.R;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloadItem.STATUS;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.view.CircleProgressView;

import java.io.File;
import java.util.List;

public class PhotoViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private View titleBg;
    private ViewPager viewPager;
    /**
     * Index of the page on screen, set from the POSITION extra and by onPageSelected. It picks the
     * current item and also serves as the tag used to find that item's page view.
     */
    private int position;
    private PhotoPagerAdapter adapter;
    private CircleProgressView progressView;
    private View downloadingProgressLayout;
    /**
     * Taken from the alarm or monitor item that EasyBridge returns. It stays null when the data
     * type matches neither case, which gives an empty pager.
     */
    private List<DownloadItem> downloadList;
    /**
     * Set by clickShare when the photo must be downloaded first, then consumed and cleared by
     * shareItem after the next completed download. The no-network and cancel paths clear it so
     * that a later download doesn't share.
     */
    private boolean pendingShare;

    /**
     * Builds one page per download item. downloadView, photoView and sizeText point only at the
     * most recently inflated page, so they hold the right views only between bindViews and
     * bindItem inside instantiateItem; other code looks pages up by tag instead.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private View downloadView;
        private PhotoView photoView;
        private TextView sizeText;

        public PhotoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return downloadList != null ? downloadList.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                // Clearing the tag stops a removed page from matching a later findViewWithTag
                // lookup for its index.
                view.setTag(null);
                container.removeView(view);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DownloadItem item = downloadList.get(position);
            View view = inflater.inflate(R.layout.sliding_photo_view_item, container, false);
            // The boxed Integer tag lets findViewWithTag(position) find this page, because the
            // lookup compares tags with equals.
            view.setTag(position);
            bindViews(view);
            // bindItem writes through the fields that bindViews has just set, so the two calls
            // must stay in this order.
            bindItem(item);
            container.addView(view);
            return view;
        }

        private void bindViews(View view) {
            downloadView = view.findViewById(R.id.download_view);
            photoView = (PhotoView) view.findViewById(R.id.photo_view);
            sizeText = (TextView) view.findViewById(R.id.img_size_tv);
            // 下载
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            // 切换标题栏
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    // A tap flips the title bar and the download button together; for local items
                    // only the title bar changes.
                    toggleTitleBar();
                    toggleDownloadView();
                }
            });
        }

        private void bindItem(DownloadItem item) {
            boolean isLocal = item.status == STATUS.LOCAL;
            boolean isDownloading = item.status == STATUS.DOWNLOADING;
            // The download button shows only for items that are not yet on the device and not
            // already downloading.
            downloadView.setVisibility((isLocal || isDownloading) ? View.GONE : View.VISIBLE);
            sizeText.setText(Utils.formatFileSize(item.displaySize));
            // Local items load from their file path, and others load their thumbnail through
            // Utils.buildGlideUrl; default_pic is shown if loading fails.
            Glide.with(PhotoViewerActivity.this)
                    .load(isLocal ? (Object) item.local : (Object) Utils.buildGlideUrl(item.thumbnail))
                    .error(R.mipmap.default_pic)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(photoView);
        }

        // 显隐下载视图
        private void setDownloadViewVisible(boolean visible) {
            DownloadItem item = getCurrentItem();
            // Local items never show a download button, so they are skipped.
            if (item != null && item.status != STATUS.LOCAL) {
                View contentView = viewPager.findViewWithTag(position);
                View downloadView = contentView.findViewById(R.id.download_view);
                downloadView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        // 显隐下载视图
        private void toggleDownloadView() {
            DownloadItem item = getCurrentItem();
            if (item != null && item.status != STATUS.LOCAL) {
                View contentView = viewPager.findViewWithTag(position);
                View downloadView = contentView.findViewById(R.id.download_view);
                boolean visible = downloadView.getVisibility() != View.VISIBLE;
                downloadView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Receives download progress and completion from the kit that startDownloaderListener
     * registered it with. Each view change is posted to the UI thread by the helper it calls.
     */
    public class DownloadListener2 implements DownloaderManager.OnDownloadItemListener {
        private DownloadListener2() {
        }

        @Override
        public void onItemUpdate(final DownloadItem downloadItem) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is a percentage: current 512 of size 2048 gives 512 * 100 / 2048 =
                    // 25. A size of 0 shows 0 instead of dividing by zero.
                    progressView.setProgress(downloadItem.size == 0 ? 0
                            : downloadItem.current * 100f / downloadItem.size);
                }
            });
        }

        @Override
        public void onItemDownloaded(DownloadItem downloadItem) {
            // The media store is updated only when the item has a local path.
            if (!TextUtils.isEmpty(downloadItem.local)) {
                Utils.updateMediaStorage(PhotoViewerActivity.this, downloadItem.local);
            }
            // Loads into the page the item came from, if that page is still instantiated.
            loadImage(downloadItem);
            // Shares only if a share was requested.
            shareItem(downloadItem);
            setProgressVisible(false);
            showToast("下载成功");
        }
    }

    private void loadImage(final DownloadItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(item.local);
                if (file.exists()) {
                    // indexOf finds the page of the finished item, which may not be the page now
                    // on screen.
                    View contentView = viewPager.findViewWithTag(downloadList.indexOf(item));
                    if (contentView == null) {
                        return;
                    }
                    ImageView photoView = (ImageView) contentView.findViewById(R.id.photo_view);
                    Glide.with(PhotoViewerActivity.this)
                            .load(item.local)
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(photoView);
                }
            }
        });
    }

    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadingProgressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PhotoViewerActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void shareItem(DownloadItem item) {
        if (pendingShare) {
            Utils.shareToSNS(PhotoViewerActivity.this, item.local, false);
        }
        // Cleared after every completed download, so one share request is carried out at most
        // once.
        pendingShare = false;
    }

    private void toggleTitleBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean visible = titleBg.getVisibility() == View.VISIBLE;
                titleBg.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initView() {
        downloadingProgressLayout = findViewById(R.id.downloading_progress_layout);
        titleBg = findViewById(R.id.base_title_bg);
        progressView = (CircleProgressView) findViewById(R.id.circle_progress_view);
        viewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        // 取消下载
        View cancelBtn = findViewById(R.id.cancel_downloading_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingShare = false;
                cancelDownload();
            }
        });
    }

    private void initData() {
        // Defaults to the first page when no POSITION extra is given.
        position = getIntent().getIntExtra("POSITION", 0);
        // 获取下载列表
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM: {
                AlarmItem item = EasyBridge.getAlarmItem();
                // With no bridge item there is nothing to show, so the activity closes before the
                // adapter and the download listener are set up.
                if (item == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadList = item.downloadList;
                break;
            }
            case EasyBridge.TYPE_MONITOR: {
                MonitorItem item = EasyBridge.getMonitorItem();
                if (item == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadList = item.downloadList;
                break;
            }
        }
        adapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // The listener is added after the jump to the start page, so the initial page doesn't pass
        // through onPageSelected.
        viewPager.addOnPageChangeListener(this);
        // 启动下载监听
        startDownloaderListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        // initView must run first because initData uses viewPager.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止下载监听
        stopDownloaderListener();
    }

    // 移除下载
    private void removeCurrentItem() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM: {
                AlarmDownloaderKit.remove(getCurrentItem());
                break;
            }
            case EasyBridge.TYPE_MONITOR: {
                MonitorDownloaderKit.remove(getCurrentItem());
                break;
            }
        }
    }

    // 加入下载
    private void enqueueCurrentItem() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM: {
                AlarmDownloaderKit.add(getCurrentItem());
                break;
            }
            case EasyBridge.TYPE_MONITOR: {
                MonitorDownloaderKit.add(getCurrentItem());
                break;
            }
        }
    }

    // 获取当前下载对象
    private DownloadItem getCurrentItem() {
        // Returns null for a null list or an index past the end, for example position 3 with two
        // items.
        if (downloadList != null && downloadList.size() > position) {
            return downloadList.get(position);
        }
        return null;
    }

    // 开启下载
    private void startDownload() {
        // Without a network nothing is enqueued, and the pending share is dropped.
        if (!Utils.isNetworkAvailable(PhotoViewerActivity.this)) {
            pendingShare = false;
            showToast("请检查网络连接");
            return;
        }
        // Hands the current item to the kit chosen by dataType; progress then arrives through
        // DownloadListener2.
        enqueueCurrentItem();
        setProgressVisible(true);
        adapter.setDownloadViewVisible(false);
    }

    // 取消
    private void cancelDownload() {
        // Takes the current item out of the download kit and shows its download button again.
        removeCurrentItem();
        setProgressVisible(false);
        adapter.setDownloadViewVisible(true);
    }

    // 开始下载监听
    private void startDownloaderListener() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM: {
                // The kit is started before its listener is set, and each call creates a new
                // DownloadListener2.
                AlarmDownloaderKit.start();
                AlarmDownloaderKit.setListener(new DownloadListener2());
                break;
            }
            case EasyBridge.TYPE_MONITOR: {
                MonitorDownloaderKit.start();
                MonitorDownloaderKit.setListener(new DownloadListener2());
                break;
            }
        }
    }

    // 停止下载监听
    private void stopDownloaderListener() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM: {
                AlarmDownloaderKit.stop();
                AlarmDownloaderKit.setListener(null);
                break;
            }
            case EasyBridge.TYPE_MONITOR: {
                MonitorDownloaderKit.stop();
                MonitorDownloaderKit.setListener(null);
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The new index also changes which page findViewWithTag(position) returns.
        this.position = position;
        boolean visible = titleBg.getVisibility() == View.VISIBLE;
        // The download button on the new page follows the title bar, so both show or hide
        // together.
        adapter.setDownloadViewVisible(visible);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void clickBack(View v) {
        finish();
    }

    public void clickShare(View v) {
        // 是否本地数据
        DownloadItem item = getCurrentItem();
        // Local photos are shared at once; others are downloaded first and shared from
        // onItemDownloaded.
        if (item != null && item.status == STATUS.LOCAL) {
            Utils.shareToSNS(this, item.local, false);
        } else {
            pendingShare = true;
            startDownload();
        }
    }

    @Override
    public void onBackPressed() {
        // 取消下载
        DownloadItem item = getCurrentItem();
        // While the current item is downloading, Back cancels the download and keeps the activity
        // open; a second press then leaves.
        if (item != null && item.status == STATUS.DOWNLOADING) {
            cancelDownload();
        } else {
            super.onBackPressed();
        }
    }
}
