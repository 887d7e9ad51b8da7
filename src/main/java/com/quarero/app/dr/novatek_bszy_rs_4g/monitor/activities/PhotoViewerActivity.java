/*
 * Shows a swipeable pager of photos taken from the alarm or monitor item that EasyBridge holds,
 * chosen by EasyBridge.dataType(), and opens at the position passed in the launch intent. Each
 * page shows the local file when its item's status is LOCAL, and otherwise a thumbnail with a
 * download button. Starting a download hands the current item to the matching downloader kit and
 * shows a cancellable progress overlay. The nested listener then reloads the page, updates
 * progress and completes any share that was waiting for the file. The position field tracks the
 * selected page and is shared by the activity and the adapter, which find page views by their
 * position tag; the downloader kit is started once data loads in onCreate and stopped in
 * onDestroy.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_bszy_rs_4g.R;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.view.CircleProgressView;

import java.io.File;
import java.util.List;

public class PhotoViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the same list object as the EasyBridge item, assigned by reference. It stays null when
     * dataType matches neither case, and getCount then returns 0.
     */
    private List<DownloadItem> downloadList;
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    /**
     * Index of the selected page, set from the intent extra and then from onPageSelected.
     * getCurrentItem, the downloader kits and the adapter's tag lookups all read it, so it must
     * follow the pager.
     */
    private int position;
    private View downloadingLayout;
    private CircleProgressView progressView;
    private View titleBg;
    /**
     * Set by clickShare when the file is not local yet and consumed by shareIfPending after the
     * download finishes. It is cleared on cancel and when there is no network.
     */
    private boolean pendingShare;

    /**
     * Called from the download listener, so all view work is posted with runOnUiThread. It reloads
     * the finished item's page from its local path and does nothing when the file is absent or the
     * pager no longer holds that page.
     */
    private void loadImage(final DownloadItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                File localFile = new File(item.local);
                if (localFile.exists()) {
                    // Pages are found by the tag set in instantiateItem and cleared in
                    // destroyItem, so only pages the pager still holds can match. The lookup uses
                    // the item's index, not the current position.
                    View view = viewPager.findViewWithTag(downloadList.indexOf(item));
                    if (view == null) {
                        return;
                    }
                    ImageView photoView = (ImageView) view.findViewById(R.id.photo_view);
                    Glide.with(PhotoViewerActivity.this)
                            .load(item.local).error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate().into(photoView);
                }
            }
        });
    }

    private void setDownloadingVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initView() {
        downloadingLayout = findViewById(R.id.downloading_progress_layout);
        titleBg = findViewById(R.id.base_title_bg);
        progressView = (CircleProgressView) findViewById(R.id.circle_progress_view);
        viewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        // pendingShare is cleared before cancelling so that no share fires for a download the user
        // abandoned.
        findViewById(R.id.cancel_downloading_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingShare = false;
                cancelDownload();
            }
        });
    }

    /**
     * Both add and remove act on getCurrentItem(), which is null when position is out of range.
     * Any other dataType queues nothing.
     */
    private void addDownloadTask() {
        int dataType = EasyBridge.dataType();
        switch (dataType) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.add(getCurrentItem());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.add(getCurrentItem());
                break;
        }
    }

    /**
     * Returns null when the list is missing or position is at or past its end, for example size 3
     * and position 3. A negative position is not checked.
     */
    private DownloadItem getCurrentItem() {
        if (downloadList != null && downloadList.size() > position) {
            return downloadList.get(position);
        }
        return null;
    }

    /**
     * Must run after initView because it uses viewPager. If the EasyBridge item is missing, it
     * toasts and finishes, returning before the adapter and the downloader kit are set up.
     */
    private void loadData() {
        position = getIntent().getIntExtra(EasyBridge.IMG_POSITION, 0);
        int dataType = EasyBridge.dataType();
        switch (dataType) {
            case EasyBridge.TYPE_ALARM: {
                AlarmItem alarmItem = EasyBridge.getAlarmItem();
                if (alarmItem == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadList = alarmItem.downloadList;
            }
            break;
            case EasyBridge.TYPE_MONITOR: {
                MonitorItem monitorItem = EasyBridge.getMonitorItem();
                if (monitorItem == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadList = monitorItem.downloadList;
            }
            break;
        }
        adapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The page listener is added only afterwards, so this initial jump does not reach
        // onPageSelected.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(this);
        startDownloaderKit();
    }

    /**
     * Starts the kit for the current data type and registers a fresh DownloadItemListener.
     * stopDownloaderKit mirrors this by stopping the kit and clearing its listener.
     */
    private void startDownloaderKit() {
        int dataType = EasyBridge.dataType();
        switch (dataType) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.start();
                AlarmDownloaderKit.setListener(new DownloadItemListener());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.start();
                MonitorDownloaderKit.setListener(new DownloadItemListener());
                break;
        }
    }

    /**
     * Shares the downloaded file only if clickShare asked for it. The flag is reset either way, so
     * one share request yields at most one share.
     */
    private void shareIfPending(DownloadItem momentItem) {
        if (pendingShare) {
            Utils.shareToSNS(this, momentItem.local,false);
        }
        pendingShare = false;
    }

    private void removeDownloadTask() {
        int dataType = EasyBridge.dataType();
        switch (dataType) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.remove(getCurrentItem());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.remove(getCurrentItem());
                break;
        }
    }

    private void showToast(final String txt) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PhotoViewerActivity.this, txt, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Without a network, the pending share is dropped and nothing is queued. Otherwise the current
     * item is queued, the progress overlay is shown and the page's download button is hidden.
     */
    private void startDownload() {
        if (!Utils.isNetworkAvailable(this)) {
            pendingShare = false;
            showToast("请检查网络连接");
            return;
        }
        addDownloadTask();
        setDownloadingVisible(true);
        adapter.setDownloadButtonVisible(false);
    }

    /**
     * Reverses startDownload: it dequeues the current item, hides the overlay and shows the
     * download button again. The adapter leaves the button alone for items already LOCAL.
     */
    private void cancelDownload() {
        removeDownloadTask();
        setDownloadingVisible(false);
        adapter.setDownloadButtonVisible(true);
    }

    //====================================
    // == 界面点击
    //====================================
    public void clickBack(View v) {
        finish();
    }

    /**
     * Shares at once when the current item is already LOCAL. Otherwise it marks the share as
     * pending and starts a download, so that onItemDownloaded completes the share through
     * shareIfPending.
     */
    public void clickShare(View view) {
        DownloadItem currentItem = getCurrentItem();
        if (currentItem != null && currentItem.status == DownloadItem.STATUS.LOCAL){
            Utils.shareToSNS(this, currentItem.local,false);
        }else {
            pendingShare = true;
            startDownload();
        }
    }

    /**
     * Flips the title bar's visibility. onPageSelected reads this state to decide whether the
     * newly selected page shows its download button.
     */
    private void toggleTitleBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean show = titleBg.getVisibility() != View.VISIBLE;
                titleBg.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void stopDownloaderKit() {
        int dataType = EasyBridge.dataType();
        switch (dataType) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.stop();
                AlarmDownloaderKit.setListener(null);
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.stop();
                MonitorDownloaderKit.setListener(null);
                break;
        }
    }

    /**
     * While the current item's status is DOWNLOADING, back cancels that download instead of
     * closing the screen.
     */
    @Override
    public void onBackPressed() {
        DownloadItem currentItem = getCurrentItem();
        if (currentItem!=null && currentItem.status == DownloadItem.STATUS.DOWNLOADING){
            cancelDownload();
        }else {
            super.onBackPressed();
        }
    }

    //====================================
    // == Override
    //====================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        initView();
        loadData();
    }

    @Override
    public void onDestroy() {
        // Stopping the kit and clearing its listener keeps download callbacks from reaching this
        // destroyed activity.
        super.onDestroy();
        stopDownloaderKit();
    }

    //====================================
    // == OnPageChangeListener
    //====================================
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The new index is stored before the adapter call because setDownloadButtonVisible looks
        // up the page by this.position. The download button then follows the title bar, so both
        // are shown or both are hidden.
        this.position = position;
        boolean visible = titleBg.getVisibility() == View.VISIBLE;
        adapter.setDownloadButtonVisible(visible);
    }

    /**
     * 图片单页 视图适配器
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        /**
         * These three fields hold the views of the page most recently built by instantiateItem.
         * They are overwritten for each page and used only while that page is wired and bound.
         */
        private LayoutInflater inflater;
        private View downloadView;
        private PhotoView photoView;
        private TextView sizeText;

        public PhotoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Works on the current page, found by its position tag. Pages whose item is LOCAL never
         * show the button, so they are skipped.
         */
        private void toggleDownloadButton() {
            DownloadItem currentItem = getCurrentItem();
            if (currentItem != null) {
                if (currentItem.status != DownloadItem.STATUS.LOCAL) {
                    View view = viewPager.findViewWithTag(position);
                    View downloadView = view.findViewById(R.id.download_view);
                    boolean visible = downloadView.getVisibility() == View.VISIBLE;
                    downloadView.setVisibility(visible ? View.GONE : View.VISIBLE);
                }
            }
        }

        private void setDownloadButtonVisible(boolean show) {
            DownloadItem currentItem = getCurrentItem();
            if (currentItem != null) {
                if (currentItem.status != DownloadItem.STATUS.LOCAL) {
                    View view = viewPager.findViewWithTag(position);
                    View downloadView = view.findViewById(R.id.download_view);
                    downloadView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * Tapping the download view downloads getCurrentItem(), not this page's own item. Tapping
         * the photo toggles the title bar and the download button together.
         */
        private void initItemViews(View view) {
            downloadView = view.findViewById(R.id.download_view);
            photoView = (PhotoView) view.findViewById(R.id.photo_view);
            sizeText = (TextView) view.findViewById(R.id.img_size_tv);

            downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    toggleTitleBar();
                    toggleDownloadButton();
                }
            });
        }

        /**
         * The download button is hidden while the item is LOCAL or DOWNLOADING. Glide loads the
         * local path for LOCAL items and otherwise a URL built from the thumbnail, falling back to
         * default_pic on error.
         */
        private void bindItem(DownloadItem item) {
            Object data;
            boolean local = item.status == DownloadItem.STATUS.LOCAL;
            boolean downloading = item.status == DownloadItem.STATUS.DOWNLOADING;
            downloadView.setVisibility(local || downloading ? View.GONE : View.VISIBLE);
            sizeText.setText(Utils.formatFileSize(item.displaySize));
            data = local ? item.local : Utils.buildGlideUrl(item.thumbnail);
            Glide.with(PhotoViewerActivity.this)
                    .load(data).error(R.mipmap.default_pic)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate().into(photoView);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View v = (View) object;
                // Clearing the tag stops findViewWithTag from matching a page that is being
                // removed.
                v.setTag(null);
                container.removeView(v);
            }
        }

        @Override
        public int getCount() {
            if (downloadList != null)
                return downloadList.size();
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DownloadItem item = downloadList.get(position);
            View view = inflater.inflate(R.layout.sliding_photo_view_item, container, false);
            // Tags the page with its index for the later findViewWithTag lookups. initItemViews
            // must run before bindItem because bindItem writes into the fields that initItemViews
            // fills.
            view.setTag(position);
            initItemViews(view);
            bindItem(item);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }
    }

    //====================================
    // == 下载衍生类
    //====================================
    public class DownloadItemListener implements DownloaderManager.OnDownloadItemListener {
        @Override
        public void onItemDownloaded(final DownloadItem item) {
            if (!TextUtils.isEmpty(item.local)) {
                Utils.updateMediaStorage(PhotoViewerActivity.this, item.local);
            }
            loadImage(item);
            shareIfPending(item);
            setDownloadingVisible(false);
            showToast("下载成功");
        }

        @Override
        public void onItemUpdate(final DownloadItem downloadItem) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is a percentage of current over size, and the zero check avoids
                    // dividing by zero. For example, current 512 and size 2048 give 100 × 512 /
                    // 2048 = 25. Multiplying by 100f first makes the division a float division.
                    progressView.setProgress(downloadItem.size == 0 ? 0 :
                            100f * downloadItem.current / downloadItem.size);
                }
            });
        }
    }
}
