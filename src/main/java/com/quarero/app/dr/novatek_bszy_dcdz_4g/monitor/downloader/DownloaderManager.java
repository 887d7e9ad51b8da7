/*
 * Queues Downloader objects and runs them from one background thread, keeping at most
 * maxDownloading items in DOWNLOADING status. add marks an item PENDING and wakes the thread. The
 * run loop starts the next pending downloader while below the limit; otherwise it waits on the
 * downloaders list, which serves as the monitor. onStop removes a finished or cancelled downloader
 * and notifies, so the loop re-checks. Downloader callbacks are forwarded to a single listener,
 * with progress throttled. start must be called for queued items to begin; stop cancels every
 * downloader, clears the list and joins the thread.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g.monitor.downloader;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloaderManager implements Runnable, Downloader.DownloaderListener {
    private static final String LOG_TAG = "DownloadManager.java";
    /**
     * The copy-on-write list lets countDownloading, findDownloader and findItem iterate without
     * the lock while other threads add or remove. The same object is locked for wait/notify.
     */
    private final List<Downloader> downloaders = new CopyOnWriteArrayList<>();
    private OnDownloadItemListener listener;
    private Thread thread;
    private long lastProgressTime = 0;
    private boolean running;
    private int maxDownloading;

    private DownloaderManager(int maxDownloading) {
        this.maxDownloading = maxDownloading;
    }

    public static DownloaderManager create(int maxDownloading) {
        // A zero or negative limit becomes 1, so create(0) downloads one item at a time.
        if (maxDownloading <= 0) maxDownloading = 1;
        return new DownloaderManager(maxDownloading);
    }

    public void add(DownloadItem item) {
        if (item == null) return;
        // The status is set to PENDING before queuing so that nextPending will select it.
        item.status = DownloadItem.STATUS.PENDING;
        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(this);
        if (null != listener) {
            listener.onItemUpdate(item);
        }

        synchronized (downloaders) {
            downloaders.add(downloader);
            // Wakes the run loop if it is blocked in wait.
            downloaders.notifyAll();
        }
    }

    private int countDownloading() {
        int count = 0;
        for (Downloader downloader : downloaders)
            if (DownloadItem.STATUS.DOWNLOADING == downloader.item.status) count++;
        return count;
    }

    private Downloader findDownloader(DownloadItem item) {
        for (Downloader downloader : downloaders)
            if (downloader.item == item) return downloader;
        return null;
    }

    public DownloadItem findItem(String tag) {
        for (Downloader downloader : downloaders)
            if (tag.equals(downloader.item.tag)) return downloader.item;
        return null;
    }

    /*
     * 下载列表的监听器
     */
    public OnDownloadItemListener getListener() {
        return listener;
    }

    /*
     * 设置监听器
     */
    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    /*
     * 出错
     */
    @Override
    public void onError(Downloader downloader) {
        if (null != listener) listener.onItemUpdate(downloader.item);
    }

    /*
     * 回调进度，最多每500毫秒一次
     */
    @Override
    public void onProgress(Downloader downloader) {
        if (null != listener) {
            long now = System.currentTimeMillis();
            // A single timestamp is shared by all downloaders, so an update from one item can
            // suppress another's. Example: last update at 1000 ms, a call at 1200 is dropped, and
            // one at 1600 is delivered.
            if (now - lastProgressTime > 500) {
                listener.onItemUpdate(downloader.item);
                lastProgressTime = now;
            }
        }
    }

    /*
     * 开始下载
     */
    @Override
    public void onStart(Downloader downloader) {
        if (null != listener) listener.onItemUpdate(downloader.item);
    }

    /*
     * 下载停止
     */
    @Override
    public void onStop(Downloader downloader) {
        LogUtils.d(LOG_TAG, "onStop in DownloaderManager, current size:" + downloaders.size() + ", removing downloader:" + downloader);
        if (null != listener) listener.onItemUpdate(downloader.item);
        // Removing the downloader frees its slot, and notifyAll lets the loop start the next
        // pending item.
        synchronized (downloaders) {
            downloaders.remove(downloader);
            downloaders.notifyAll();
        }
    }

    /*
     * 下载成功
     */
    @Override
    public void onSuccess(Downloader downloader) {
        if (null != listener) {
            listener.onItemUpdate(downloader.item);
            listener.onItemDownloaded(downloader.item);
        }
    }

    /*
     * 删除下载项
     */
    public void remove(DownloadItem item) {
        // Items with a null tag are ignored.
        if (item == null || item.tag == null) return;
        Downloader downloader = findDownloader(item);
        // For a queued downloader only stop() is called here. An item with no downloader is reset
        // to REMOTE unless it is already LOCAL, and the listener is told.
        if (downloader != null) downloader.stop();
        else {
            if (item.status != DownloadItem.STATUS.LOCAL)
                item.status = DownloadItem.STATUS.REMOTE;
            if (null != listener) listener.onItemUpdate(item);
        }
    }

    @Override
    public void run() {
        while (running) {
            Downloader downloader = startNext();
            if (downloader != null) {
                LogUtils.d(LOG_TAG, "Item start downloading:" + downloader.item);
                // Loops again at once so that several free slots are filled without waiting.
                continue;
            }

            synchronized (downloaders) {
                try {
                    // The conditions are re-checked under the lock before waiting, so the thread
                    // sleeps only when stop has not been requested and no pending item can start.
                    // An interrupt is only logged, and the loop continues.
                    if (running && (countDownloading() >= maxDownloading || nextPending() == null))
                        downloaders.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Downloader nextPending() {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders)
                if (downloader.item.status == DownloadItem.STATUS.PENDING) return downloader;
            return null;
        }
    }

    /**
     * The status is set to DOWNLOADING before start(), so countDownloading counts the item
     * immediately and the limit holds on the next pass.
     */
    private Downloader startNext() {
        int current = countDownloading();
        if (current >= maxDownloading) {
            LogUtils.d(LOG_TAG, "Max Downloading reached, tray again latter, current size:" + current);
            return null;
        }
        Downloader downloader = nextPending();
        if (downloader != null) {
            DownloadItem item = downloader.item;
            item.status = DownloadItem.STATUS.DOWNLOADING;
            if (null != listener) listener.onItemUpdate(item);
            downloader.start();
            return downloader;
        }
        return null;
    }

    /*
     * 线程启动
     */
    public void start() {
        // A second call is ignored while a thread exists.
        if (thread != null) return;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /*
     * 停止所有下载并结束线程
     */
    public void stop() {
        // running is cleared first so that the loop exits once notifyAll wakes it. join then waits
        // for the thread to end before the reference is dropped.
        running = false;
        synchronized (downloaders) {
            for (Downloader downloader : downloaders)
                if (!downloader.isStopped()) downloader.stop();
            downloaders.clear();
            downloaders.notifyAll();
        }
        try {
            if (null != thread) thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }

    /**
     * onItemUpdate fires on every status or progress change; onItemDownloaded fires only after
     * success.
     */
    public interface OnDownloadItemListener {
        void onItemUpdate(DownloadItem item);

        void onItemDownloaded(DownloadItem item);
    }
}
