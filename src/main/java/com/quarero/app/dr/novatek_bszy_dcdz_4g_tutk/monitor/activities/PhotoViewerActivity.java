/*
 * A swipeable full-screen viewer for a list of DownloadItems that EasyBridge supplies as either
 * alarm or monitor data. Each page shows the local file if the item is already downloaded, or else
 * its remote thumbnail with a size label and a download button. Downloading goes through
 * AlarmDownloaderKit or MonitorDownloaderKit, chosen by EasyBridge.dataType() at each call.
 * ItemListener receives progress and completion callbacks, updates the progress circle, reloads
 * the finished page and may start a share. The shared state that ties pages, buttons and downloads
 * together is currentPosition, the index of the visible page.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.R;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.view.CircleProgressView;

import java.io.File;
import java.util.List;

public class PhotoViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private PhotoPagerAdapter adapter;
    /**
     * Taken from the EasyBridge item in initData; it stays null when the data type is neither
     * alarm nor monitor, which makes the pager empty.
     */
    private List<DownloadItem> downloadItems;
    private CircleProgressView progressView;
    private View downloadingProgressLayout;
    private View titleBg;
    private ViewPager viewPager;
    /**
     * Index of the visible page. Pages are tagged with their position, so this value also finds
     * the visible page's view through findViewWithTag.
     */
    private int currentPosition;
    /**
     * Set when Share is pressed on an item that is not yet local, so that the finished download is
     * shared. It is cleared on cancel, when there is no network, and after every completed
     * download.
     */
    private boolean shareAfterDownload;

    /**
     * Called from the download-finished callback; the work is posted to the UI thread because it
     * touches views.
     */
    private void loadImage(final DownloadItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 图片缓存完后显示
                if (new File(item.local).exists()) {
                    // The page is found by the item's own position tag; a page not currently built
                    // loads the local file when it is bound again.
                    View page = viewPager.findViewWithTag(downloadItems.indexOf(item));
                    if (page == null) {
                        return;
                    }
                    PhotoView photoView = page.findViewById(R.id.photo_view);
                    Glide.with(PhotoViewerActivity.this)
                            .load(item.local)
                            .error(R.mipmap.default_pic)// 加载失败显示图片
                            .diskCacheStrategy(DiskCacheStrategy.ALL)// 设置缓存
                            .dontAnimate()
                            .into(photoView);
                }
            }
        });
    }

    /**
     * Shows or hides the overlay with the progress circle and cancel button, posted to the UI
     * thread so download callbacks can call it.
     */
    private void setDownloadingVisible(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadingProgressLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void clickBack(View v) {
        finish();
    }

    /**
     * A local item is shared at once. A missing or not-yet-local item instead starts a download,
     * and shareIfRequested shares it on completion.
     */
    public void clickShare(View v) {
        DownloadItem item = getCurrentItem();
        if (item != null && item.status == DownloadItem.STATUS.LOCAL) {
            Utils.shareToSNS(this, item.local, false);
        } else {
            shareAfterDownload = true;
            onDownloadClick();
        }
    }

    private void initView() {
        downloadingProgressLayout = findViewById(R.id.downloading_progress_layout);
        titleBg = findViewById(R.id.base_title_bg);
        progressView = findViewById(R.id.circle_progress_view);
        viewPager = findViewById(R.id.photo_view_pager);
        findViewById(R.id.cancel_downloading_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first means a cancelled download that still completes
                // afterwards is not shared.
                shareAfterDownload = false;
                cancelDownload();
            }
        });
    }

    /**
     * Queues the visible item with the kit that matches the data type. Other types fall through
     * and queue nothing.
     */
    private void startDownload() {
        int type = EasyBridge.dataType();
        switch (type) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.add(getCurrentItem());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.add(getCurrentItem());
                break;
        }
    }

    /**
     * Returns null when there is no list or the position is past its end, for example an
     * IMG_POSITION of 5 with only 3 items.
     */
    private DownloadItem getCurrentItem() {
        if (downloadItems != null && downloadItems.size() > currentPosition) {
            return downloadItems.get(currentPosition);
        }
        return null;
    }

    private void initData() {
        // With no extra the viewer opens on the first photo.
        currentPosition = getIntent().getIntExtra(EasyBridge.IMG_POSITION, 0);
        int type = EasyBridge.dataType();
        switch (type) {
            case EasyBridge.TYPE_ALARM: {
                AlarmItem item = EasyBridge.getAlarmItem();
                if (item == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadItems = item.downloadList;
                break;
            }
            case EasyBridge.TYPE_MONITOR: {
                MonitorItem item = EasyBridge.getMonitorItem();
                if (item == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadItems = item.downloadList;
                break;
            }
        }
        // The adapter is built only after downloadItems is set, because getCount and
        // instantiateItem read that list.
        adapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(this);
        // The listener is registered after the pager exists, since its callbacks look up pager
        // pages.
        startDownloaderListener();
    }

    /**
     * Starts the downloader before attaching a fresh ItemListener. stopDownloader undoes both
     * steps in onDestroy.
     */
    private void startDownloaderListener() {
        int type = EasyBridge.dataType();
        switch (type) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.start();
                AlarmDownloaderKit.setListener(new ItemListener());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.start();
                MonitorDownloaderKit.setListener(new ItemListener());
                break;
        }
    }

    /**
     * The flag is cleared whether or not a share happened, so the next plain download does not
     * share.
     */
    private void shareIfRequested(DownloadItem item) {
        if (shareAfterDownload) {
            Utils.shareToSNS(this, item.local, false);
        }
        shareAfterDownload = false;
    }

    /**
     * Removes the visible item from the active kit's queue. cancelDownload uses this to abort the
     * current download.
     */
    private void removeCurrent() {
        int type = EasyBridge.dataType();
        switch (type) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.remove(getCurrentItem());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.remove(getCurrentItem());
                break;
        }
    }

    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PhotoViewerActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Without a network, nothing is queued and any pending share request is dropped. Otherwise the
     * item is queued, the progress overlay is shown and the page's download button is hidden.
     */
    private void onDownloadClick() {
        if (!Utils.isNetworkAvailable(this)) {
            shareAfterDownload = false;
            showToast("请检查网络连接");
            return;
        }
        startDownload();
        setDownloadingVisible(true);
        adapter.showDownloadButton(false);
    }

    /**
     * The reverse of onDownloadClick: the item is dequeued, the overlay is hidden and the download
     * button is shown again.
     */
    private void cancelDownload() {
        removeCurrent();
        setDownloadingVisible(false);
        adapter.showDownloadButton(true);
    }

    private void toggleControls() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Flips the title bar between visible and gone. The adapter's toggleDownloadButton
                // flips the download button in step with it.
                boolean show = titleBg.getVisibility() == View.VISIBLE;
                titleBg.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void stopDownloader() {
        int type = EasyBridge.dataType();
        switch (type) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.stop();
                // Clearing the listener means the kit no longer holds a callback into this
                // destroyed activity.
                AlarmDownloaderKit.setListener(null);
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.stop();
                MonitorDownloaderKit.setListener(null);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DownloadItem item = getCurrentItem();
        // While the visible item is downloading, Back cancels that download and leaves the screen
        // open. A second press then closes it.
        if (item != null && item.status == DownloadItem.STATUS.DOWNLOADING) {
            cancelDownload();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDownloader();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // The download button follows the title bar, so on a newly selected page it shows only if
        // the controls are currently visible.
        adapter.showDownloadButton(titleBg.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one inflated page per item and tags each page with its Integer position, which the
     * activity uses to find pages again.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        /**
         * These fields point at the most recently inflated page only. initViews must run before
         * bindItem for the same page, because bindItem writes into whatever these fields hold.
         */
        private PhotoView photoView;
        private View downloadView;
        private TextView sizeText;

        public PhotoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Does nothing for a missing or local item, since local photos never show a download
         * button.
         */
        public void showDownloadButton(boolean isShow) {
            DownloadItem item = getCurrentItem();
            if (item == null || item.status == DownloadItem.STATUS.LOCAL) {
                return;
            }
            // The int is boxed and findViewWithTag compares with equals, so it matches the Integer
            // tag set in instantiateItem.
            viewPager.findViewWithTag(currentPosition).findViewById(R.id.download_view).setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View)object;
                // Clearing the tag stops this removed page from answering later position lookups.
                view.setTag(null);
                container.removeView(view);
            }
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager rather than an exception.
            return downloadItems != null ? downloadItems.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DownloadItem item = downloadItems.get(position);
            View view = inflater.inflate(R.layout.sliding_photo_view_item, container, false);
            // This tag is how loadImage, showDownloadButton and toggleDownloadButton locate a page
            // by index.
            view.setTag(position);
            initViews(view);
            bindItem(item);
            container.addView(view);
            return view;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The download button is hidden when the item is LOCAL or DOWNLOADING and shown for any
         * other status. Glide loads the local path for LOCAL items and the thumbnail URL built by
         * Utils otherwise.
         */
        private void bindItem(DownloadItem item) {
            // 网络图片已下载到本地
            boolean isDownloaded = item.status == DownloadItem.STATUS.LOCAL;
            boolean isDownloading = item.status == DownloadItem.STATUS.DOWNLOADING;
            downloadView.setVisibility(isDownloaded || isDownloading ? View.GONE : View.VISIBLE);
            // 设置图片大小
            sizeText.setText(Utils.formatFileSize(item.displaySize));
            // 加载图片
            Glide.with(PhotoViewerActivity.this).load(isDownloaded ? item.local : Utils.buildGlideUrl(item.thumbnail))
                    .error(R.mipmap.default_pic)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(photoView);
        }

        private void initViews(View contentView) {
            downloadView = contentView.findViewById(R.id.download_view);
            photoView = (PhotoView) contentView.findViewById(R.id.photo_view);
            sizeText = (TextView)contentView.findViewById(R.id.img_size_tv);
            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadClick();
                }
            });
            // A tap on the photo toggles both the title bar and the download button, keeping the
            // two in step.
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    toggleControls();
                    toggleDownloadButton();
                }
            });
        }

        /**
         * Flips the visible page's download button. Like showDownloadButton, it skips missing or
         * local items.
         */
        private void toggleDownloadButton() {
            DownloadItem item = getCurrentItem();
            if (item == null || item.status == DownloadItem.STATUS.LOCAL) {
                return;
            }
            View downloadButton = viewPager.findViewWithTag(currentPosition).findViewById(R.id.download_view);
            boolean show = downloadButton.getVisibility() == View.VISIBLE;
            downloadButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Receives callbacks from the active downloader kit. Every UI change goes through
     * runOnUiThread, either directly or through the activity helpers.
     */
    public class ItemListener implements DownloaderManager.OnDownloadItemListener {
        @Override
        public void onItemDownloaded(DownloadItem item) {
            // The media store is updated only when a local path is set. The rest of the completion
            // steps run either way.
            if (!TextUtils.isEmpty(item.local)) {
                Utils.updateMediaStorage(PhotoViewerActivity.this, item.local);
            }
            loadImage(item);
            shareIfRequested(item);
            setDownloadingVisible(false);
            showToast("下载成功");
        }

        @Override
        public void onItemUpdate(final DownloadItem item) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Percent done, for example current 512 of size 2048 gives 100f*512/2048 = 25.
                    // A size of 0 would make the float division non-finite, so it shows 0 instead.
                    progressView.setProgress(item.size == 0 ? 0 : 100f * item.current / item.size);
                }
            });
        }
    }
}
