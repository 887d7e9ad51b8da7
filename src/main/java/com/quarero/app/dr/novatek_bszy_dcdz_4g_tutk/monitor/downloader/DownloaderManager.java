/*
 * Queues DownloadItems and keeps the number running at once to maxDownloading by counting
 * DOWNLOADING items. add() wraps an item in a Downloader marked PENDING. The worker loop in run()
 * starts pending ones while below the limit and otherwise waits on the downloaders list, which
 * add(), onStop() and stop() notify. The manager is each Downloader's listener and forwards
 * changes to one OnDownloadItemListener, plus onItemDownloaded on success. A downloader leaves the
 * list when it reports onStop.
 */
package com.quarero.app.dr.novatek_bszy_dcdz_4g_tutk.monitor.downloader;

import com.blankj.utilcode.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloaderManager implements Runnable, Downloader.DownloaderListener {

    private static final String LOG_TAG = "DownloadManager.java";

    /**
     * A limit of zero or less becomes 1; create(0) runs one download at a time.
     */
    public static DownloaderManager create(int maxDownloading) {
        if(maxDownloading <= 0) {
            maxDownloading = 1;
        }
        return new DownloaderManager(maxDownloading);
    }

    public interface OnDownloadItemListener {
        void onItemUpdate(DownloadItem item);
        void onItemDownloaded(DownloadItem item);
    }

    private Thread thread;
    /**
     * Loop flag for run(); stop() clears it, then notifies, so the worker leaves its wait.
     */
    private boolean running;
    /**
     * Copy-on-write lets loops read without the lock while callbacks remove entries; the list is
     * also the wait/notify monitor.
     */
    private final List<Downloader> downloaders = new CopyOnWriteArrayList<>();
    private int maxDownloading;
    private OnDownloadItemListener listener;

    private DownloaderManager(int maxDownloading) {
        this.maxDownloading = maxDownloading;
    }

    /**
     * Follows item status, so a download counts from startNext() until its downloader sets LOCAL,
     * ERROR or REMOTE.
     */
    private int countDownloading() {
        int count = 0;
        for(Downloader downloader: downloaders) {
            if(DownloadItem.STATUS.DOWNLOADING == downloader.item.status) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the downloader of this very item. Items of one list share a tag, so the tag cannot tell them apart.
     */
    private Downloader findDownloader(DownloadItem item) {
        for (Downloader downloader : downloaders) {
            if(downloader.item == item) {
                return downloader;
            }
        }
        return null;
    }

    /**
     * Returns the first PENDING downloader in the order added.
     */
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
     * DOWNLOADING is set before start() so the next count includes it and nextPending() skips it.
     */
    private Downloader startNext() {
        int downloading = countDownloading();
        if(downloading >= maxDownloading) {
            LogUtils.d(LOG_TAG, "Max Downloading reached, tray again latter, current size:" + downloading);
            return null;
        }

        Downloader downloader = nextPending();
        if (downloader != null) {
            downloader.item.status = DownloadItem.STATUS.DOWNLOADING;
            if(listener != null) {
                listener.onItemUpdate(downloader.item);
            }
            downloader.start();
            return downloader;
        }
        return null;
    }

    /**
     * One timestamp for all downloaders, so progress updates are throttled across every item
     * together.
     */
    private long lastProgressTime = 0;

    /**
     * A null item is ignored; the notify wakes the worker to start the new item if a slot is free.
     */
    public void add(DownloadItem item) {
        if(item == null) {
            return;
        }

        item.status = DownloadItem.STATUS.PENDING;

        Downloader downloader = new Downloader(item);
        downloader.setDownloaderListener(this);
        if(listener != null) {
            listener.onItemUpdate(item);
        }

        synchronized (downloaders) {
            downloaders.add(downloader);
            downloaders.notifyAll();
        }
    }

    /**
     * Returns the first item with this tag; tag must be non-null because equals is called on it.
     */
    public DownloadItem findItem(String tag) {
        for(Downloader downloader: downloaders) {
            if(tag.equals(downloader.item.tag)) {
                return downloader.item;
            }
        }
        return null;
    }

    public OnDownloadItemListener getListener() {
        return listener;
    }

    @Override
    public void onError(Downloader flagDownloader) {
        if(listener != null) {
            listener.onItemUpdate(flagDownloader.item);
        }
    }

    @Override
    public void onProgress(Downloader flagDownloader) {
        if(listener != null) {
            long now = System.currentTimeMillis();
            // Example: updates at 0 ms and 600 ms are sent, while one at 300 ms is dropped.
            if(now - lastProgressTime > 500){
                listener.onItemUpdate(flagDownloader.item);
                lastProgressTime = now;
            }
        }
    }

    @Override
    public void onStart(Downloader flagDownloader) {
        if(listener != null) {
            listener.onItemUpdate(flagDownloader.item);
        }
    }

    /**
     * Removing the downloader and notifying frees its slot and wakes the worker to start the next
     * pending item.
     */
    @Override
    public void onStop(Downloader flagDownloader) {
        LogUtils.d(LOG_TAG, "onStop in DownloaderManager, current size:" + this.downloaders.size() + ", removing downloader:" + flagDownloader);
        if(listener != null) {
            listener.onItemUpdate(flagDownloader.item);
        }

        synchronized (downloaders) {
            downloaders.remove(flagDownloader);
            downloaders.notifyAll();
        }
    }

    @Override
    public void onSuccess(Downloader flagDownloader) {
        if(listener != null) {
            listener.onItemUpdate(flagDownloader.item);
            listener.onItemDownloaded(flagDownloader.item);
        }
    }

    /**
     * With a live downloader, stop() resets the status and its onStop removes it from the list.
     */
    public void remove(DownloadItem item) {
        if(item == null || item.tag == null) {
            return;
        }
        Downloader downloader = findDownloader(item);
        if(downloader != null) {
            downloader.stop();
        } else {
            // There is no active downloader for this item, so the status is reset and reported
            // here.
            if(item.status != DownloadItem.STATUS.LOCAL) {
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
                continue;
            }
            synchronized (downloaders) {
                try {
                    // Rechecked under the lock, so an item added after startNext() returned null
                    // is seen and the loop does not sleep past it.
                    if (running && (countDownloading() >= maxDownloading || nextPending() == null)) {
                        downloaders.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    /**
     * Runs only once until stop() clears thread.
     */
    public void start() {
        if(thread != null) {
            return;
        }
        this.running = true;
        this.thread = new Thread(this);
        thread.start();
    }

    /**
     * Stops every active downloader, clears the queue and wakes the worker, then joins it. Each
     * downloader's onStop reenters the lock this thread already holds.
     */
    public void stop() {
        this.running = false;
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (!downloader.isStopped()) {
                    downloader.stop();
                }
            }
            downloaders.clear();
            downloaders.notifyAll();
        }
        try {
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }

}
