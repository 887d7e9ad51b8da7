/*
 * Queues downloads and runs no more than maxDownloading of them at a time. add() wraps an item in
 * a PENDING Downloader and wakes the worker thread started by start(). run() starts the first
 * PENDING downloader while fewer items than the limit are DOWNLOADING, and otherwise waits on the
 * downloaders list. Each Downloader reports back through this class's DownloaderListener methods,
 * which forward item changes to one OnDownloadItemListener. onStop removes the finished downloader
 * and wakes the worker so the freed slot can be used, and stop() ends the loop, stops and clears
 * all downloaders, and joins the thread.
 */
package com.quarero.app.dr.novatek_jxw_mkx_4g.monitor.downloader;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloaderManager implements Runnable, Downloader.DownloaderListener {

    private static final String FILE_TAG = "DownloadManager.java";
    /**
     * A copy-on-write list lets the loops iterate without a lock while callback threads remove
     * entries; it is also the monitor used for wait and notify.
     */
    private final List<Downloader> downloaders = new CopyOnWriteArrayList<>();
    private int maxDownloading;

    private Thread thread;
    /**
     * Set by start() and cleared by stop(); stop() also notifies, so a waiting run() rechecks the
     * flag.
     */
    private boolean running;

    private OnDownloadItemListener listener;

    /**
     * Last time an update was forwarded to the listener for a progress event.
     */
    private long lastProgressTime = 0;

    private DownloaderManager(int maxDownloading) {
        this.maxDownloading = maxDownloading;
    }

    /**
     * Counts by item status rather than by started downloaders, so an item already in ERROR but
     * not yet removed does not take a slot.
     */
    private int countDownloading() {
        int count = 0;
        for (Downloader downloader : downloaders) {
            if (DownloadItem.STATUS.DOWNLOADING == downloader.item.status) {
                count++;
            }
        }
        return count;
    }

    /**
     * Items built from one group share a tag, so this matches the item itself.
     */
    private Downloader findDownloader(DownloadItem item) {
        // Matches by reference, since batch-built items share tags.
        for (Downloader downloader : downloaders) {
            if (downloader.item == item) {
                return downloader;
            }
        }
        return null;
    }

    private Downloader nextPending() {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (downloader.item.status == DownloadItem.STATUS.PENDING) {
                    return downloader;
                }
            }
        }
        return null;
    }

    /**
     * A limit of zero or less becomes 1; for example, create(0) allows one download at a time.
     */
    public static DownloaderManager create(int maxDownloading) {
        if (maxDownloading <= 0) {
            maxDownloading = 1;
        }
        return new DownloaderManager(maxDownloading);
    }

    private Downloader startNextPending() {
        int currentDownloading = countDownloading();
        if (currentDownloading >= maxDownloading) {
            LogUtils.d(FILE_TAG, "Max Downloading reached, tray again latter, current size:" + currentDownloading);
            return null;
        }
        Downloader downloader = nextPending();
        if (downloader != null) {
            // Marking the item before start() makes countDownloading include it at once, so the
            // next loop pass cannot exceed the limit.
            downloader.item.status = DownloadItem.STATUS.DOWNLOADING;
            OnDownloadItemListener listener = this.listener;
            if (listener != null) {
                listener.onItemUpdate(downloader.item);
            }
            downloader.start();
            return downloader;
        }
        return null;
    }

    public void add(DownloadItem downloadItem) {
        if (downloadItem != null) {
            // Even a LOCAL item is set back to PENDING; Downloader.start() then reports success
            // right away if the file exists.
            downloadItem.status = DownloadItem.STATUS.PENDING;
            Downloader downloader = new Downloader(downloadItem);
            downloader.setDownloaderListener(this);
            OnDownloadItemListener listener = this.listener;
            if (listener != null) {
                listener.onItemUpdate(downloadItem);
            }
            synchronized (downloaders) {
                downloaders.add(downloader);
                downloaders.notifyAll();
            }
        }
    }

    /**
     * Returns the first item with this tag, which for a batch is the first of its group; tag must
     * be non-null.
     */
    public DownloadItem findItem(String tag) {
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
        OnDownloadItemListener listener = this.listener;
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
    }

    @Override
    public void onProgress(Downloader downloader) {
        if (listener != null) {
            long currentTime = System.currentTimeMillis();
            // With progress events at t, t+300 and t+600 ms, only those at t and t+600 are
            // forwarded; the first event always passes because lastProgressTime starts at 0.
            if (currentTime - lastProgressTime > 500) {
                listener.onItemUpdate(downloader.item);
                lastProgressTime = currentTime;
            }
        }
    }

    @Override
    public void onStart(Downloader downloader) {
        OnDownloadItemListener listener = this.listener;
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
    }

    @Override
    public void onStop(Downloader downloader) {
        LogUtils.d(FILE_TAG, "onStop in DownloaderManager, current size:" + downloaders.size() + ", removing downloader:" + downloader);
        OnDownloadItemListener listener = this.listener;
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
        synchronized (downloaders) {
            // Removing the downloader frees its slot, and the notify wakes run() to start the next
            // pending one.
            downloaders.remove(downloader);
            downloaders.notifyAll();
        }
    }

    @Override
    public void onSuccess(Downloader downloader) {
        OnDownloadItemListener listener = this.listener;
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
            listener.onItemDownloaded(downloader.item);
        }
    }

    /**
     * An active downloader is stopped, and its onStop removes it; an item with no downloader only
     * has its status reset and is reported.
     */
    public void remove(DownloadItem item) {
        if (item != null && item.tag != null) {
            Downloader downloader = findDownloader(item);
            if (downloader != null) {
                downloader.stop();
            } else {
                if (item.status != DownloadItem.STATUS.LOCAL) {
                    item.status = DownloadItem.STATUS.REMOTE;
                }
                OnDownloadItemListener listener = this.listener;
                if (listener != null) {
                    listener.onItemUpdate(item);
                }
            }
        }
    }

    @Override
    public void run() {
        Downloader nextDownloader;
        while (running) {
            if ((nextDownloader = startNextPending()) != null) {
                LogUtils.d(FILE_TAG, "Item start downloading:" + nextDownloader.item);
            } else {
                synchronized (downloaders) {
                    try {
                        // The pending work and the slot count are checked again under the lock, so
                        // a notify from add or onStop between startNextPending and here is not
                        // missed.
                        if (running && (nextPending() == null || countDownloading() >= maxDownloading)) {
                            downloaders.wait();
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Calling start() again is a no-op while a worker thread exists.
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
            for (Downloader downloader : downloaders) {
                if (!downloader.isStopped()) {
                    downloader.stop();
                }
            }
            // Each stopped downloader's onStop also removes itself; clearing the list drops
            // anything left, and the notify wakes run() so it sees running is false.
            downloaders.clear();
            downloaders.notifyAll();
        }
        try {
            if (thread != null) {
                // Blocks until run() returns.
                thread.join();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        thread = null;
    }

    public interface OnDownloadItemListener {

        void onItemUpdate(DownloadItem downloader);

        void onItemDownloaded(DownloadItem downloader);
    }
}
