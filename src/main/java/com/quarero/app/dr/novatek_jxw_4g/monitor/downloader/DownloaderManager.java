/*
 * Queues downloads and runs at most a fixed number at once on a background thread. add wraps an
 * item in a Downloader and marks it PENDING. The run loop starts the next pending downloader while
 * fewer than the limit are DOWNLOADING; otherwise it waits on the downloaders list's monitor until
 * add, onStop or stop calls notifyAll. The manager listens to every Downloader and forwards each
 * change to its own item listener. It removes a downloader from the list when that downloader
 * reports onStop, which frees its slot.
 */
package com.quarero.app.dr.novatek_jxw_4g.monitor.downloader;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloaderManager implements Runnable, Downloader.DownloaderListener {

    public static interface OnDownloadItemListener {
        void onItemUpdate(DownloadItem item);
        void onItemDownloaded(DownloadItem item);
    }

    private static final String LOG_TAG = "DownloadManager.java";
    /**
     * Copy-on-write, so the unsynchronized scans can iterate while callbacks on other threads add
     * or remove entries. The list also serves as the lock and the wait/notify monitor for the run
     * loop.
     */
    private final List<Downloader> downloaders = new CopyOnWriteArrayList<>();
    private int maxDownloading;
    private OnDownloadItemListener listener;
    private Thread thread;
    private boolean running;
    /**
     * Shared by all downloaders, so the 500 ms progress throttle applies to all of them together,
     * not to each item separately.
     */
    private long lastProgressMillis = 0;

    /**
     * Counts by item status, so an item counts from the moment startNext marks it DOWNLOADING,
     * before its network response arrives.
     */
    private int countDownloading() {
        int c = 0;
        for (Downloader d : downloaders) {
            if (DownloadItem.STATUS.DOWNLOADING == d.item.status) {
                c++;
            }
        }
        return c;
    }

    private DownloaderManager(int max) {
        this.maxDownloading = max;
    }

    private Downloader findDownloader(DownloadItem item) {
        for (Downloader downloader: downloaders) {
            // Matches by object identity, not by tag, so the caller must pass the same item
            // instance it added.
            if (downloader.item == item) {
                return downloader;
            }
        }
        return null;
    }

    public static DownloaderManager create(int max) {
        // A limit of zero or less becomes 1.
        int maxCount = max <= 0 ? 1 : max;
        return new DownloaderManager(maxCount);
    }

    private Downloader findPending() {
        synchronized (downloaders) {
            for (Downloader d : downloaders) {
                if (d.item.status == DownloadItem.STATUS.PENDING) {
                    return d;
                }
            }
        }
        return null;
    }

    private Downloader startNext() {
        int count = countDownloading();
        // A start is refused once the count reaches maxDownloading.
        if (count >= maxDownloading) {
            LogUtils.d(LOG_TAG, "Max Downloading reached, tray again latter, current size:" + count);
            return null;
        }

        Downloader next = findPending();
        if (next != null) {
            // Marked DOWNLOADING before start, so the next countDownloading already includes it
            // and the limit holds while the request is in flight.
            next.item.status = DownloadItem.STATUS.DOWNLOADING;
            if (listener != null) {
                listener.onItemUpdate(next.item);
            }
            next.start();
            return next;
        }
        return null;
    }

    public void add(DownloadItem item) {
        if (item == null) return;
        item.status = DownloadItem.STATUS.PENDING;
        Downloader d = new Downloader(item);
        d.setDownloaderListener(this);
        if (listener != null) {
            listener.onItemUpdate(item);
        }
        synchronized (downloaders) {
            downloaders.add(d);
            downloaders.notifyAll();
        }
    }

    /**
     * Returns the first queued item whose tag equals the given one. Items built from one list
     * share a tag, so only the earliest of them is found.
     */
    public DownloadItem findItem(String tag) {
        for (Downloader d: downloaders) {
            if (tag.equals(d.item.tag)) {
                return d.item;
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
            long now = System.currentTimeMillis();
            // Progress updates that arrive within 500 ms of the last forwarded one are dropped.
            // The other callbacks are always forwarded.
            if (now - lastProgressMillis > 500) {
                listener.onItemUpdate(downloader.item);
                lastProgressMillis = now;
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
            // Removing the finished downloader frees its slot, and notifyAll wakes the run loop to
            // start the next pending one.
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

    public void remove(DownloadItem item) {
        if (item == null || item.tag == null) {
            return;
        }

        // An item that is still PENDING in the queue is also stopped through its downloader, whose
        // onStop drops it from the queue.
        Downloader downloader = findDownloader(item);
        if (downloader != null) {
            downloader.stop();
        } else {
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
        // The loop waits when nothing was started and nothing can start. add, onStop and stop wake it.
        while(running) {
            Downloader downloader = startNext();
            if (downloader != null) {
                LogUtils.d(LOG_TAG, "Item start downloading:" + downloader.item);
            } else {
                synchronized (downloaders) {
                    try {
                        // The condition is rechecked under the lock, so a notifyAll from add or
                        // onStop that arrives between startNext and this point is not missed. An
                        // InterruptedException only ends this wait, and the loop continues.
                        if (running && (findPending() == null || countDownloading() >= maxDownloading)) {
                            downloaders.wait();
                        }
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }
    }

    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Active downloaders are stopped. Pending ones, which have no call yet, are only dropped by
     * clear. running is set to false before the loop is woken, so it exits instead of waiting
     * again. Because thread is then reset, a later start can create a new thread.
     */
    public void stop() {
        running = false;
        synchronized (downloaders) {
            for (Downloader d: downloaders) {
                if (!d.isStopped()) {
                    d.stop();
                }
            }
            downloaders.clear();
            downloaders.notifyAll();
        }

        try {
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        thread = null;
    }

}
