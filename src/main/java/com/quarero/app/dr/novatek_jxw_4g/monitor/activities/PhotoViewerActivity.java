/*
 * Shows a swipeable pager of photos for the alarm or monitor item that EasyBridge currently holds,
 * starting at the page given by the POSITION extra. Each page shows either the downloaded local
 * file or a thumbnail URL, plus a download button. Tapping download or share enqueues the current
 * item in the downloader kit that matches EasyBridge.dataType(). That kit's listener drives the
 * progress ring. On completion it draws the file into its page, runs any pending share and hides
 * the progress layout. Every start, stop, add and remove switch picks the kit by the same data
 * type, and pages are found later by their integer position tag.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.activities;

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
import com.quarero.app.dr.novatek_jxw_4g.R;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloadItem;
import com.quarero.app.dr.novatek_jxw_4g.monitor.downloader.DownloaderManager;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.AlarmDownloaderKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.EasyBridge;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.MonitorDownloaderKit;
import com.quarero.app.dr.novatek_jxw_4g.monitor.utils.Utils;
import com.quarero.carnet.m.main.kit.Toast;
import com.quarero.carnet.m.main.lib.common.view.CircleProgressView;

import java.io.File;
import java.util.List;

/**
 * The page change listener is used only to track the shown position and to sync that page's
 * download button with the title bar.
 */
public class PhotoViewerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private View downloadingLayout;
    private View titleBar;
    private CircleProgressView progressView;
    private ViewPager viewPager;

    /**
     * Shared with the adapter. It stays null when dataType() matches neither case, which leaves
     * the pager empty and makes findCurrentItem return null.
     */
    private List<DownloadItem> downloadItems;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Index of the shown page. It is set from the intent, then by onPageSelected, and read by
     * findCurrentItem and by the adapter's tag lookups.
     */
    private int currentPosition;
    /**
     * Set when share is tapped on an item that is not yet local, so the share runs once the
     * download finishes. It is cleared on cancel, when there is no network, and after each
     * completion.
     */
    private boolean sharePending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        initView();
        initData();
    }

    private void initView() {
        downloadingLayout = findViewById(R.id.downloading_progress_layout);
        titleBar = findViewById(R.id.base_title_bg);
        progressView = (CircleProgressView) findViewById(R.id.circle_progress_view);
        viewPager = (ViewPager) findViewById(R.id.photo_view_pager);

        // Clearing sharePending before cancelling means that a completion callback still arriving
        // for this item will not share it.
        findViewById(R.id.cancel_downloading_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePending = false;
                requestCancelDownload(PhotoViewerActivity.this);
            }
        });
    }


    private void initData() {
        // Falls back to the first page when the extra is missing.
        currentPosition = getIntent().getIntExtra("POSITION", 0);
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM:
                AlarmItem alarmItem = EasyBridge.getAlarmItem();
                // Invalid data ends the activity before the adapter is set, so no downloader
                // listener is started.
                if (alarmItem == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadItems = alarmItem.downloadList;
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorItem monitorItem = EasyBridge.getMonitorItem();
                if (monitorItem == null) {
                    Toast.makeText(this, "数据无效！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                downloadItems = monitorItem.downloadList;
                break;
        }

        // The adapter must be set before setCurrentItem can move to currentPosition. The listener
        // is added afterwards, so this initial move does not pass through onPageSelected.
        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(this);
        startDownloaderListener();
    }

    /**
     * Starts the kit for the current data type and attaches a fresh listener.
     * stopDownloaderListener picks the kit by the same type and undoes both steps.
     */
    private void startDownloaderListener() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.start();
                AlarmDownloaderKit.setListener(new DownloadListener2());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.start();
                MonitorDownloaderKit.setListener(new DownloadListener2());
                break;
        }
    }

    private void stopDownloaderListener() {
        switch (EasyBridge.dataType()) {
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
     * Without network, the pending share is dropped so a later download will not trigger it.
     * Otherwise the current item is enqueued, the progress layout is shown and the page's download
     * button is hidden.
     */
    private void startDownload() {
        if (!Utils.isNetworkAvailable(this)) {
            sharePending = false;
            showToast("请检查网络连接");
            return;
        }
        enqueueDownload();
        setDownloadingLayoutVisible(true);
        pagerAdapter.setDownloadButtonVisible(false);
    }

    /**
     * Reverses startDownload: it removes the current item from its kit, hides the progress layout
     * and shows the download button again, unless the item is already local.
     */
    private void cancelDownload() {
        removeDownload();
        setDownloadingLayoutVisible(false);
        pagerAdapter.setDownloadButtonVisible(true);
    }

    /**
     * The item at currentPosition is added, so the download is for whichever page is shown at the
     * moment of the call.
     */
    private void enqueueDownload() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.add(findCurrentItem());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.add(findCurrentItem());
                break;
        }
    }

    private void removeDownload() {
        switch (EasyBridge.dataType()) {
            case EasyBridge.TYPE_ALARM:
                AlarmDownloaderKit.remove(findCurrentItem());
                break;
            case EasyBridge.TYPE_MONITOR:
                MonitorDownloaderKit.remove(findCurrentItem());
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the new page's download button in step with the title bar, so both are shown or both
     * hidden. setDownloadButtonVisible leaves LOCAL items unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        boolean visible = titleBar.getVisibility() == View.VISIBLE;
        pagerAdapter.setDownloadButtonVisible(visible);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * These static forwarders let the inner classes reach this activity's private methods through
     * an explicit instance.
     */
    private static void requestSetDownloadingVisible(PhotoViewerActivity context, boolean visible) {
        context.setDownloadingLayoutVisible(visible);
    }

    private static void requestToggleTitleBar(PhotoViewerActivity context) {
        context.toggleTitleBar();
    }

    private static void requestStartDownload(PhotoViewerActivity context) {
        context.startDownload();
    }

    private static void requestShowToast(PhotoViewerActivity context, String text) {
        context.showToast(text);
    }

    /**
     * Stops the kit for this data type and detaches this activity's listener from it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDownloaderListener();
    }

    /**
     * Loads the finished file into the item's own page, only when that page exists and the file
     * exists on disk.
     */
    private void loadPhoto(final DownloadItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // indexOf locates the item's page. For an item not in the list, the -1 tag matches
                // no page, because instantiateItem only sets non-negative positions. A destroyed
                // page has lost its tag, so it gets nothing here; when it is rebuilt, bindItem
                // picks its image source from the item's status.
                int position = downloadItems != null ? downloadItems.indexOf(item) : -1;
                View page = viewPager.findViewWithTag(position);
                if (new File(item.local).exists() && page != null) {
                    ImageView photoView = (ImageView) page.findViewById(R.id.photo_view);
                    Glide.with(PhotoViewerActivity.this).load(item.local)
                            .error(R.mipmap.default_pic)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate().into(photoView);
                }
            }
        });
    }

    private void setDownloadingLayoutVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Shares the finished file only if share was tapped for it. The flag is cleared either way, so
     * one tap causes at most one share.
     */
    private void shareItem(DownloadItem item) {
        if (sharePending) {
            Utils.shareToSNS(this, item.local, false);
        }
        sharePending = false;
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

    /**
     * With three items, position 2 yields the last item and position 3 yields null instead of an
     * out-of-range get.
     */
    private DownloadItem findCurrentItem() {
        return downloadItems != null && downloadItems.size() > currentPosition ?
                downloadItems.get(currentPosition) : null;
    }

    /**
     * While the shown item's status is DOWNLOADING, back cancels that download and keeps the
     * viewer open instead of closing it.
     */
    @Override
    public void onBackPressed() {
        DownloadItem item = findCurrentItem();
        if (item != null && item.status == DownloadItem.STATUS.DOWNLOADING) {
            cancelDownload();
        } else {
            super.onBackPressed();
        }
    }

    public void clickBack(View v) {
        finish();
    }

    /**
     * A LOCAL item is shared at once. Otherwise, including when no item is current, the share is
     * deferred: sharePending is set and a download is started, and shareItem fires the share on
     * completion.
     */
    public void clickShare(View v) {
        DownloadItem item = findCurrentItem();
        if (item != null && item.status == DownloadItem.STATUS.LOCAL) {
            Utils.shareToSNS(this, item.local, false);
        } else {
            sharePending = true;
            startDownload();
        }
    }

    /* ************************ Downloader Listener ************************** */
    public class DownloadListener2 implements DownloaderManager.OnDownloadItemListener {
        /**
         * Only this activity creates these listeners, one per startDownloaderListener call.
         */
        private DownloadListener2() {
        }

        @Override
        public void onItemUpdate(final DownloadItem item) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Computes the percentage as a float: 512 of 2048 gives 25.0. A size of 0
                    // gives 0 instead of dividing by zero.
                    progressView.setProgress(item.size == 0 ? 0 : item.current * 100f / item.size);
                }
            });
        }

        /**
         * The steps run in order: register the file with media storage when a local path is set,
         * draw it into its page, run a pending share, then hide the progress and toast success.
         * Each step that touches views posts itself to the UI thread.
         */
        @Override
        public void onItemDownloaded(DownloadItem item) {
            if (!TextUtils.isEmpty(item.local)) {
                Utils.updateMediaStorage(PhotoViewerActivity.this, item.local);
            }
            requestLoadPhoto(PhotoViewerActivity.this, item);
            requestShareItem(PhotoViewerActivity.this, item);
            requestSetDownloadingVisible(PhotoViewerActivity.this, false);
            requestShowToast(PhotoViewerActivity.this, "下载成功");
        }
    }

    /* ************************ Photo Pager Adapter ************************** */
    public class PhotoPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        /**
         * These three fields point at the page most recently instantiated. initItemViews
         * overwrites them for each new page and bindItem fills that page, so they only describe
         * one page during its instantiateItem call. Later page lookups go through findViewWithTag
         * instead.
         */
        private View downloadButton;

        private PhotoView photoView;
        private TextView sizeText;


        public PhotoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast is needed because getDownloadItems returns a raw List.
            DownloadItem item = (DownloadItem) getDownloadItems(PhotoViewerActivity.this).get(position);
            View itemView = inflater.inflate(R.layout.sliding_photo_view_item, container, false);
            // loadPhoto, toggleDownloadButton and setDownloadButtonVisible find this page later by
            // its Integer position tag; destroyItem clears it.
            itemView.setTag(position);

            initItemViews(itemView);
            bindItem(item);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                // Clearing the tag keeps a removed page from matching a later position lookup.
                view.setTag(null);
                container.removeView(view);
            }

        }

        @Override
        public int getCount() {
            return downloadItems != null ? downloadItems.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        private void initItemViews(View parent) {
            downloadButton = parent.findViewById(R.id.download_view);
            photoView = (PhotoView) parent.findViewById(R.id.photo_view);
            sizeText = (TextView) parent.findViewById(R.id.img_size_tv);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStartDownload(PhotoViewerActivity.this);
                }
            });
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    requestToggleTitleBar(PhotoViewerActivity.this);
                    toggleDownloadButton();
                }
            });
        }

        /**
         * A LOCAL item loads its file path and any other item loads a URL built from its
         * thumbnail. The download button shows only when the item is neither LOCAL nor
         * DOWNLOADING.
         */
        private void bindItem(DownloadItem item) {
            boolean isLocal = item.status == DownloadItem.STATUS.LOCAL;
            boolean isDownloading = item.status == DownloadItem.STATUS.DOWNLOADING;

            downloadButton.setVisibility(isLocal || isDownloading ? View.GONE : View.VISIBLE);

            sizeText.setText(Utils.formatFileSize(item.displaySize));

            Glide.with(PhotoViewerActivity.this).load(isLocal ? (Object) item.local :
                    (Object) Utils.buildGlideUrl(item.thumbnail))
                    .error(R.mipmap.default_pic)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate().into(photoView);
        }

        /**
         * Runs on each photo tap right after the title bar toggle, so both flip together. Missing
         * or LOCAL items are skipped. The lookup expects the current page to be attached and
         * carrying its position tag.
         */
        private void toggleDownloadButton() {
            DownloadItem item = getCurrentItem(PhotoViewerActivity.this);
            if (item == null || item.status == DownloadItem.STATUS.LOCAL) {
                return;
            }

            View button = getViewPager(PhotoViewerActivity.this).findViewWithTag(getCurrentPosition
                    (PhotoViewerActivity.this)).findViewById(R.id.download_view);
            boolean visible = button.getVisibility() == View.VISIBLE;
            button.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        /**
         * Sets the button on the current page directly instead of flipping it. It skips missing
         * and LOCAL items, and it relies on the same tag lookup as toggleDownloadButton.
         */
        private void setDownloadButtonVisible(boolean visible) {
            DownloadItem item = getCurrentItem(PhotoViewerActivity.this);
            if (item == null || item.status == DownloadItem.STATUS.LOCAL) {
                return;
            }

            View button = getViewPager(PhotoViewerActivity.this).findViewWithTag(getCurrentPosition
                    (PhotoViewerActivity.this)).findViewById(R.id.download_view);
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /* helper methods for inner classes */
    private static void requestLoadPhoto(PhotoViewerActivity context, DownloadItem item) {
        context.loadPhoto(item);
    }

    private static void requestCancelDownload(PhotoViewerActivity context) {
        context.cancelDownload();
    }

    private static void requestShareItem(PhotoViewerActivity context, DownloadItem item) {
        context.shareItem(item);
    }

    private static ViewPager getViewPager(PhotoViewerActivity context) {
        return context.viewPager;
    }

    private static int getCurrentPosition(PhotoViewerActivity context) {
        return context.currentPosition;
    }

    private static DownloadItem getCurrentItem(PhotoViewerActivity context) {
        return context.findCurrentItem();
    }

    private static List getDownloadItems(PhotoViewerActivity context) {
        return context.downloadItems;
    }
}
