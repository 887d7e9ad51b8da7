/*
 * Holds a list of Downloaders and runs a background thread that starts pending ones. No more than
 * maxDownloading items may have status DOWNLOADING at once. add queues an item as PENDING. The
 * loop thread finds the first PENDING entry, marks it DOWNLOADING and starts it, and waits on the
 * list when nothing can start. Each Downloader reports back to this manager. Those callbacks
 * forward item updates to one OnDownloadItemListener. onStop also removes the downloader and wakes
 * the loop, which frees a slot for the next item. All list access and waiting synchronize on the
 * downloaders list.
 */
package com.quarero.app.main.sns.dao.network.downloader;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloaderManager implements Runnable, Downloader.DownloaderListener {

    private static final String LOG_FILE_NAME = "DownloadManager.java";

    /**
     * Also the monitor the loop waits on; add, onStop and stop notify it.
     */
    private final List<Downloader> downloaders;
    private Thread thread;
    private int maxDownloading;

    /**
     * Cleared by stop to end the run loop.
     */
    private boolean running;

    /**
     * One timestamp shared by all downloaders, so progress updates from every download together
     * are limited to one per 500 ms.
     */
    private long lastProgressTime = 0;

    public interface OnDownloadItemListener {
        /**
         * Report downloaded item
         *
         * @param item Successful downloaded item
         */
        void onItemDownloaded(DownloadItem item);

        /**
         * Report item updated
         *
         * @param item Downloaded item
         */
        void onItemUpdate(DownloadItem item);
    }

    private OnDownloadItemListener listener;

    private DownloaderManager(int max) {
        downloaders = new ArrayList<>();
        maxDownloading = max;
    }

    /**
     * Add item to download manager queue, the status is always PENDING
     *
     * @param item DownloadItem
     */
    public void add(DownloadItem item) {
        if (item == null) {
            return;
        }
        // The status is overwritten to PENDING whatever it was before, so the loop will pick this
        // item up.
        item.status = DownloadItem.STATUS.PENDING;
        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(this);
        if (listener != null) {
            listener.onItemUpdate(item);
        }
        synchronized (downloaders) {
            downloaders.add(downloader);
            // Wakes the loop in case it is waiting with nothing pending.
            downloaders.notifyAll();
        }
    }

    public OnDownloadItemListener getListener() {
        return listener;
    }

    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    /**
     * Find the item with the given tag among the queued downloaders
     *
     * @param tag The download item tag
     * @return If no item found, return null, otherwise return the item
     */
    public DownloadItem findItem(String tag) {
        synchronized (downloaders) {
            for (Downloader d : downloaders) {
                if (tag.equals(d.item.tag)) {
                    return d.item;
                }
            }
        }
        return null;
    }

    /**
     * Remove item from download manager queue
     *
     * @param item DownloadItem
     */
    public void remove(DownloadItem item) {
        if (item != null && item.tag != null) {
            Downloader d = findDownloader(item.tag);
            if (d != null) {
                // Stopping triggers onStop, which removes the downloader from the list and
                // notifies the listener.
                d.stop();
            } else {
                // The item is not queued, so its status is reset here and reported directly, as
                // Downloader.stop would have done.
                if (item.status != DownloadItem.STATUS.LOCAL) {
                    item.status = DownloadItem.STATUS.REMOTE;
                }
                if (listener != null) {
                    listener.onItemUpdate(item);
                }
            }
        }
    }

    private Downloader findDownloader(String tag) {
        synchronized (downloaders) {
            for (Downloader d : downloaders) {
                if (tag.equals(d.item.tag)) {
                    return d;
                }
            }
        }
        return null;
    }

    public static DownloaderManager create(int maxDownloading) {
        // Zero or negative limits are raised to 1; for example create(0) allows one download at a
        // time.
        if (maxDownloading <= 0) {
            // should be greater than 0
            maxDownloading = 1;
        }
        return new DownloaderManager(maxDownloading);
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
            long curr = System.currentTimeMillis();
            // Updates that arrive within 500 ms of the previous forwarded one are dropped.
            if (curr - lastProgressTime > 500) {
                listener.onItemUpdate(downloader.item);
                lastProgressTime = curr;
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
        LogUtils.d(LOG_FILE_NAME, "onStop in DownloaderManager, current size:" + downloaders.size()
                + ", removing downloader:" + downloader);
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
        synchronized (downloaders) {
            // Removing the downloader lowers countDownloading, so the notify lets the loop start
            // the next pending item.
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
     * Start downloader manager
     */
    public void start() {
        // Does nothing while a loop thread exists, so calling it twice does not create a second
        // thread.
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stop download manager
     */
    public void stop() {
        running = false;
        synchronized (downloaders) {
            for (Downloader d : downloaders) {
                if (!d.isStopped()) {
                    d.stop();
                }
            }
            // Emptying the list and notifying wakes the loop, which then sees running as false and
            // exits; join waits for that exit.
            downloaders.clear();
            downloaders.notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }

    @Override
    public void run() {
        // Loop the pending item, will block if no pending item found
        while (running) {
            Downloader downloader = startNext();
            if (downloader != null) {
                LogUtils.d(LOG_FILE_NAME, "Item start downloading:" + downloader.item);
            } else {
                // Wait until the task added
                synchronized (downloaders) {
                    try {
                        // The condition is checked again under the lock, because add or onStop may
                        // have changed the list after startNext returned; waiting only when still
                        // blocked avoids missing that notify.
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

    /**
     * Counts items by status, not by running calls; startNext sets DOWNLOADING before start, so a
     * just-started item counts at once.
     */
    private int countDownloading() {
        int ret = 0;
        synchronized (downloaders) {
            for (Downloader ds : downloaders) {
                if (DownloadItem.STATUS.DOWNLOADING == ds.item.status) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * Start a pending downloader, or try again later if max downloading reached
     * @return the downloading item if success, otherwise null
     */
    private Downloader startNext() {
        Downloader downloader = null;
        int size = countDownloading();
        if (size >= maxDownloading) {
            LogUtils.d(LOG_FILE_NAME, "Max Downloading reached, tray again latter, current size:" + size);
        } else {
            downloader = nextPending();
            if (downloader != null) {
                // Marking the item before start stops nextPending from choosing it again on the
                // next loop pass.
                downloader.item.status = DownloadItem.STATUS.DOWNLOADING;
                if (listener != null) {
                    listener.onItemUpdate(downloader.item);
                }
                downloader.start();
            }
        }

        return downloader;
    }

    /**
     * Find the first pending downloader in one time
     * @return Returns the first pending downloader in one time
     */
    private Downloader nextPending() {
        // The list keeps insertion order, so pending items start first-in, first-out.
        synchronized (downloaders) {
            for (Downloader d : downloaders) {
                if (d.item.status == DownloadItem.STATUS.PENDING) {
                    return d;
                }
            }
        }

        return null;
    }
}
