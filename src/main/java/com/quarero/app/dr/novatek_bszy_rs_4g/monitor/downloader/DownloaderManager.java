/*
 * Queues downloads and runs at most maxDownloading Downloaders at once from one worker thread.
 * add() wraps an item in a Downloader and marks it PENDING. run() keeps starting the oldest
 * pending downloader while fewer than the limit are DOWNLOADING, and otherwise waits. The manager
 * acts as every Downloader's listener: it forwards each event as onItemUpdate, and onStop removes
 * the downloader and wakes the worker so the next one can start. The downloaders list also serves
 * as the monitor for wait and notifyAll.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.downloader;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloaderManager implements Downloader.DownloaderListener, Runnable {
    private static final String LOG_TAG = "DownloadManager.java";
    /**
     * A copy-on-write list lets callbacks on OkHttp threads remove entries while the worker or
     * stop() iterates over a snapshot.
     */
    private final List<Downloader> downloaders = new CopyOnWriteArrayList<>();
    private OnDownloadItemListener   listener;
    private boolean                running;
    private Thread                 thread;
    private int                    maxDownloading;
    // 限制进度条更新频率
    private long lastProgressTime = 0;

    /**
     * 工厂方法。
     *
     * @param maxDownloading 最大同时下载数。
     */
    public static DownloaderManager    create(int maxDownloading) {
        // A limit of zero or less becomes 1, so the worker can always start something.
        if (maxDownloading <= 0) {
            maxDownloading = 1;
        }
        return new DownloaderManager(maxDownloading);
    }

    private DownloaderManager(int maxDownloading) {
        this.maxDownloading = maxDownloading;
    }
    /**
     * Counts by item status rather than by live calls, so an item marked DOWNLOADING in startNext
     * counts before its request is even sent.
     */
    private int      countDownloading() {
        int count = 0;
        for (Downloader download : downloaders) {
            if (DownloadItem.STATUS.DOWNLOADING == download.item.status) {
                count++;
            }
        }
        return count;
    }
    private Downloader findDownloader(DownloadItem item) {
        for (Downloader download : downloaders) {
            if (download.item == item) {
                return download;
            }
        }
        return null;
    }
    private Downloader nextPending() {
        synchronized (downloaders) {
            for (Downloader download : downloaders) {
                if (download.item.status == DownloadItem.STATUS.PENDING) {
                    return download;
                }
            }
        }
        return null;
    }
    /**
     * Example with a limit of 2 and three pending items: two passes each start one downloader, and
     * the third pass finds 2 DOWNLOADING and returns null.
     */
    private Downloader startNext() {
        int downloading = countDownloading();
        if (downloading >= this.maxDownloading) {
            LogUtils.d(LOG_TAG, "Max Downloading reached, tray again latter, current size:" + downloading);
            return null;
        }
        // Scans in insertion order, so pending items start first in, first out.
        Downloader next = nextPending();
        if (next != null) {
            next.item.status = DownloadItem.STATUS.DOWNLOADING;
            if (listener != null) {
                listener.onItemUpdate(next.item);
            }
            next.start();
            return next;
        }
        return null;
    }

    /**
     * Add a new file to download.
     */
    public void      add(DownloadItem item) {
        if (item == null) {
            return;
        }
        // PENDING is set before the item is put on the list, so the worker, once notified, sees it
        // as ready to start.
        item.status = DownloadItem.STATUS.PENDING;
        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(this);

        if (listener != null) {
            listener.onItemUpdate(item);
        }

        synchronized (downloaders) {
            downloaders.add(downloader);
            // Wakes the worker if it is waiting in run().
            downloaders.notifyAll();
        }
    }

    /**
     * Returns the first queued item with this tag; items already removed on stop are not found,
     * and a null tag throws NullPointerException.
     */
    public DownloadItem  findItem(String tag) {
        for (Downloader downloader : downloaders) {
            if (tag.equals(downloader.item.tag)) {
                return downloader.item;
            }
        }
        return null;
    }

    public OnDownloadItemListener getListener() {
        return listener;
    }

    @Override
    public void onError(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
    }

    @Override
    public void onProgress(Downloader downloader) {
        if (listener != null) {
            long time = System.currentTimeMillis();
            long delta = time - lastProgressTime;
            // Passes on at most one update every 500 ms across all downloads and drops the rest;
            // final states still arrive through onSuccess and onStop.
            if (delta > 500) {//每500毫秒回调一次进度
                listener.onItemUpdate(downloader.item);
                lastProgressTime = time;
            }
        }
    }

    @Override
    public void onStart(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
    }

    @Override
    public void onStop(Downloader downloader) {
        LogUtils.d(LOG_TAG, "onStop in DownloaderManager, current size:" + downloaders.size() + ", removing downloader:" + downloader);
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
        synchronized (downloaders) {
            // Removing the downloader frees a slot, and notifyAll wakes the worker to start the
            // next pending item.
            downloaders.remove(downloader);
            downloaders.notifyAll();
        }
    }

    @Override
    public void onSuccess(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
            listener.onItemDownloaded(downloader.item);
        }
    }

    /**
     * Remove file from download.
     */
    public void remove(DownloadItem item) {
        if (item == null || item.tag == null) {
            return;
        }
        // Matches by object identity, not by tag.
        Downloader downloader = findDownloader(item);
        if (downloader != null) {//已经启动了的，通知它停止。
            // Stopping fires onStop, which removes the downloader from the list.
            downloader.stop();
        } else { //未启动的下载，立即更新状态
            if (item.status != DownloadItem.STATUS.LOCAL) {
                item.status = DownloadItem.STATUS.REMOTE;
            }
            if (listener != null) {
                listener.onItemUpdate(item);
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            Downloader downloader = startNext();
            if (downloader != null) {
                LogUtils.d(LOG_TAG, "Item start downloading:" + downloader.item);
            } else {
                // The condition is re-checked under the same lock that add and onStop hold when
                // they notify, so a change made after startNext returned null is not missed.
                synchronized (downloaders) {
                    try {
                        // Waits without a timeout while nothing can start. Only add, onStop and stop wake it.
                        if (running && (countDownloading() >= maxDownloading || nextPending() == null)) {
                            downloaders.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second call is ignored while the worker thread exists.
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        running = false;
        synchronized (downloaders) {
            // Each stop fires onStop, which removes the entry; the iteration continues over the
            // snapshot, and the lock is re-entered because it is held by this same thread.
            for (Downloader downloader : downloaders) {
                if (!downloader.isStopped()) {
                    downloader.stop();
                }
            }
            downloaders.clear();
            // Wakes a waiting worker so it sees running as false and exits, letting join return.
            downloaders.notifyAll();
        }
        try {
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared so that a later start() can launch a new worker.
        thread = null;
    }

    public interface OnDownloadItemListener {
        void      onItemUpdate(DownloadItem item);
        void      onItemDownloaded(DownloadItem item); //正常下载完毕
    }
}
