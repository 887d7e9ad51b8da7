/*
 * Shows a swipeable gallery of DownloadItem photos, taken from the monitor or the alarm source
 * that EasyBridge reports, and lets the user download and share the photo in view. onCreate builds
 * the views, then loadData picks the list and the starting index, installs PhotoPagerAdapter and
 * registers a DownloadListener2 with the matching downloader kit; onDestroy stops that kit. The
 * position field is the shared cursor: page selection updates it, and share, download, abort and
 * the download button all act on the item it points to. Progress and completion come back through
 * the listener, which moves the progress ring, reloads the page image and runs any share that was
 * waiting for the file.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.activities;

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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.view.CircleProgressView;

import java.io.File;
import java.util.List;

public class PhotoViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private List<DownloadItem> downloadList;
    private View downloadingLayout;
    private View titleBar;
    private CircleProgressView progressView;
    /**
     * Index into downloadList of the page in view; it starts from the intent extra and
     * onPageSelected keeps it current.
     */
    private int position;
    /**
     * Set when share is tapped on a photo that is not yet local, so the share runs once its
     * download completes; shareIfPending, a failed network check and the cancel button clear it.
     */
    private boolean sharePending;
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;

    public void clickBack(View v) {
        finish();
    }

    public void clickShare(View v) {
        DownloadItem item = getCurrentItem();
        // A local file is shared at once; any other status starts a download and defers the share
        // to onItemDownloaded.
        if (item != null && item.status == DownloadItem.STATUS.LOCAL) {
            Utils.shareToSNS(this, item.local,false);
        } else {
            sharePending = true;
            startDownload();
        }
    }

    @Override
    public void onBackPressed() {
        //cancel if downloading
        DownloadItem item = getCurrentItem();
        // While the current item is downloading, back only cancels that download and keeps the
        // viewer open.
        if (item != null && item.status == DownloadItem.STATUS.DOWNLOADING) {
            abortDownload();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        // initView must run first, because loadData hands the adapter to viewPager.
        initView();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the kit and clearing its listener keeps download callbacks from reaching this
        // finished activity.
        stopDownloaderListening();
    }

    private void initView() {
        downloadingLayout = findViewById(R.id.downloading_progress_layout);
        titleBar = findViewById(R.id.base_title_bg);
        progressView = findViewById(R.id.circle_progress_view);
        viewPager = findViewById(R.id.photo_view_pager);
        findViewById(R.id.cancel_downloading_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling also drops a pending share, so a later download does not trigger it.
                sharePending = false;
                abortDownload();
            }
        });
    }

    private void setDownloadingVisible(final boolean visible) {
        // runOnUiThread lets downloader callbacks call this from any thread; on the UI thread it
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PhotoViewerActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void toggleTitleBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean visible = titleBar.getVisibility() == View.VISIBLE;
                titleBar.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void loadData() {
        // A missing extra opens the first photo.
        position = getIntent().getIntExtra(EasyBridge.IMG_POSITION, 0);

        // data type: 0 = alarm, 1 = monitor
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_MONITOR:
                MonitorItem mItem = EasyBridge.getMonitorItem();
                // With no item there is nothing to page through, so the activity shows a toast and
                // closes before any adapter is set.
                if (mItem == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadList = mItem.downloadList;
                break;
            case EasyBridge.TYPE_ALARM: {
                AlarmItem aItem = EasyBridge.getAlarmItem();
                if (aItem == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadList = aItem.downloadList;
                break;
            }
        }

        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem must follow setAdapter, otherwise there are no pages to move to.
        viewPager.setCurrentItem(position);
        // Added after the jump, so the initial setCurrentItem does not reach onPageSelected;
        // position already holds that index.
        viewPager.addOnPageChangeListener(this);
        startDownloaderListening();
    }

    private void startDownload() {
        // With no network nothing is queued and the deferred share is dropped, so it will not fire
        // on some later download.
        if (!Utils.isNetworkAvailable(this)) {
            sharePending = false;
            showToast("请检查网络连接");
            return;
        }
        // Queues the current item, shows the progress overlay and hides the download button of the
        // page in view.
        addToDownloader();
        setDownloadingVisible(true);
        pagerAdapter.setDownloadButtonVisible(false);
    }

    private void addToDownloader() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.add(getCurrentItem());
                break;
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.add(getCurrentItem());
                break;
        }
    }

    /**
     * Reverses startDownload: dequeues the item, hides the overlay and shows the button again.
     */
    private void abortDownload() {
        removeFromDownloader();
        setDownloadingVisible(false);
        pagerAdapter.setDownloadButtonVisible(true);
    }

    private void removeFromDownloader() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.remove(getCurrentItem());
                break;
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.remove(getCurrentItem());
                break;
        }
    }

    private DownloadItem getCurrentItem() {
        // Returns null when the list is missing or position is past its end, e.g. position 5 with
        // 3 items.
        if (downloadList != null && downloadList.size() > position) {
            return downloadList.get(position);
        }
        return null;
    }

    private void startDownloaderListening() {
        // The kit for the other data type is neither started nor given a listener.
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.start();
                MonitorDownloaderKit.setListener(new DownloadListener2());
                break;
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.start();
                AlarmDownloaderKit.setListener(new DownloadListener2());
                break;
        }
    }

    private void stopDownloaderListening() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.stop();
                MonitorDownloaderKit.setListener(null);
                break;
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.stop();
                AlarmDownloaderKit.setListener(null);
                break;
        }
    }

    private void shareIfPending(DownloadItem item) {
        if (sharePending) {
            Utils.shareToSNS(this, item.local,false);
        }
        // Reset whether or not a share ran, so one request leads to at most one share.
        sharePending = false;
    }

    /**
     * Nothing is shown unless the file exists. The page is found through the tag set in
     * instantiateItem, using the item's index in downloadList.
     */
    private void loadImage(final DownloadItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File file = new File(item.local);
                // indexOf compares with equals, so the item from the callback must match an entry
                // of downloadList; a page that is not instantiated has no view with that tag and
                // is skipped.
                View page = viewPager.findViewWithTag(downloadList.indexOf(item));
                if (file.exists() && page != null) {
                    ImageView imageView = page.findViewById(R.id.photo_view);
                    Glide.with(PhotoViewerActivity.this)
                            .load(item.local)
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .into(imageView);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the shared cursor before the button logic reads it.
        this.position = position;
        boolean titleBarShown = titleBar.getVisibility() == View.VISIBLE;
        // The new page's button follows the title bar: shown when the bar is shown, hidden when it
        // is hidden; local items are left alone.
        pagerAdapter.setDownloadButtonVisible(titleBarShown);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //do nothing
    }

    //-------------------------inner class--------------------------

    public class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        /**
         * These three fields hold the views of the page most recently instantiated; each
         * instantiateItem overwrites them.
         */
        private View downloadButton;
        private TextView sizeText;
        private PhotoView photoView;

        public PhotoPagerAdapter(Context cxt) {
            inflater = LayoutInflater.from(cxt);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DownloadItem item = downloadList.get(position);
            View view = inflater.inflate(R.layout.sliding_photo_view_item, container, false);
            // The tag is the page index; loadImage, toggleDownloadButton and
            // setDownloadButtonVisible find pages by it.
            view.setTag(position);
            bindViews(view);
            bindItem(item);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            if (view instanceof View) {
                ((View) view).setTag(null);
                container.removeView((View) view);
            }
        }

        @Override
        public int getCount() {
            return downloadList != null ? downloadList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, since instantiateItem returns the inflated view.
            return view == object;
        }

        private void bindViews(View v) {
            downloadButton = v.findViewById(R.id.download_view);
            photoView = v.findViewById(R.id.photo_view);
            sizeText = v.findViewById(R.id.img_size_tv);

            // The button downloads whichever item position points at, i.e. the page in view.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });

            // A tap on the photo toggles the title bar and the download button together, so they
            // tend to stay in step.
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    toggleTitleBar();
                    toggleDownloadButton();
                }
            });
        }

        private void bindItem(DownloadItem item) {
            boolean isLocal = item.status == DownloadItem.STATUS.LOCAL;
            boolean isDownloading = item.status == DownloadItem.STATUS.DOWNLOADING;
            // The button is shown only for items that are neither local nor downloading.
            downloadButton.setVisibility(isLocal || isDownloading ? View.GONE : View.VISIBLE);
            sizeText.setText(Utils.formatFileSize(item.displaySize));
            // Local items load from the file, others from the thumbnail URL; a failed load shows
            // default_pic.
            Glide.with(PhotoViewerActivity.this)
                    .load(isLocal ? item.local : Utils.buildGlideUrl(item.thumbnail))
                    .error(R.mipmap.default_pic)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(photoView);
        }

        private void toggleDownloadButton() {
            DownloadItem item = getCurrentItem();
            // Local items never get the button back.
            if (item != null && item.status != DownloadItem.STATUS.LOCAL) {
                // Looks up the page by the activity's position, not the adapter's, so the page in
                // view is toggled.
                View downloadButton = viewPager.findViewWithTag(position).findViewById(R.id.download_view);
                boolean visible = downloadButton.getVisibility() == View.VISIBLE;
                downloadButton.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        }

        private void setDownloadButtonVisible(boolean visible) {
            DownloadItem item = getCurrentItem();
            if (item != null && item.status != DownloadItem.STATUS.LOCAL) {
                View v = viewPager.findViewWithTag(position);
                v.findViewById(R.id.download_view).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public class DownloadListener2 implements DownloaderManager.OnDownloadItemListener {
        /**
         * The private constructor leaves creation of listeners to this activity.
         */
        private DownloadListener2() {
        }

        @Override
        public void onItemUpdate(final DownloadItem downloadItem) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Percent is current*100/size, e.g. 512 of 2048 bytes gives 25; a size of 0
                    // shows 0 instead of dividing by zero, which in float math would give Infinity
                    // or NaN.
                    progressView.setProgress(downloadItem.size == 0 ? 0 : downloadItem.current * 100f / downloadItem.size);
                }
            });
        }

        @Override
        public void onItemDownloaded(DownloadItem downloadItem) {
            // The media store is told about the file only when a local path is set.
            if (!TextUtils.isEmpty(downloadItem.local)) {
                Utils.updateMediaStorage(PhotoViewerActivity.this, downloadItem.local);
            }
            // The image is reloaded from the new file before the pending share runs and the
            // overlay is hidden.
            loadImage(downloadItem);
            shareIfPending(downloadItem);
            setDownloadingVisible(false);
            showToast("下载成功");
        }
    }
}
