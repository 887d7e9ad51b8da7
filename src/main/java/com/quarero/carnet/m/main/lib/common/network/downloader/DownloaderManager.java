/*
 * Queues download items and runs at most maxConcurrent of them at once from one dispatcher thread.
 * add wraps each item in a PENDING Downloader and wakes the thread. run then starts the earliest
 * pending entry while fewer than maxConcurrent are DOWNLOADING, and otherwise waits. The
 * downloaders list is both the queue and the monitor for every wake-up. Downloader callbacks are
 * forwarded to the item listener, and onStop removes an entry and frees its slot. Nothing begins
 * until start is called, and stop halts every download and joins the thread.
 */
package com.quarero.carnet.m.main.lib.common.network.downloader;

import android.util.Log;

import com.quarero.app.main.sns.dao.network.downloader.DownloadItem;
import com.quarero.app.main.sns.dao.network.downloader.Downloader;

import java.util.ArrayList;
import java.util.List;

public class DownloaderManager implements Downloader.DownloaderListener, Runnable {

    private static final String TAG = "DownloadManager.java";

    private final List<Downloader> downloaders = new ArrayList<Downloader>();

    private int maxConcurrent;
    private boolean running;
    private long lastProgressTime = 0;
    private OnDownloadItemListener listener;

    private Thread thread;

    private DownloaderManager(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    /**
     * A limit of zero or below becomes 1, so at least one download can run.
     */
    public static DownloaderManager create(int maxConcurrent) {
        if (maxConcurrent <= 0) {
            maxConcurrent = 1;
        }
        return new DownloaderManager(maxConcurrent);
    }

    public static interface OnDownloadItemListener {
        void onItemUpdate(DownloadItem downloadItem);

        void onItemDownloaded(DownloadItem downloadItem);
    }

    public OnDownloadItemListener getListener() {
        return listener;
    }

    public void setListener(OnDownloadItemListener listener) {
        this.listener = listener;
    }

    public void add(DownloadItem downloadItem) {
        if (downloadItem != null) {
            // Any earlier status is overwritten, so a re-added item is queued afresh. The listener
            // hears of it before the run thread can see it in the list.
            downloadItem.status = DownloadItem.STATUS.PENDING;
            Downloader downloader = new Downloader(downloadItem);
            downloader.setDownloaderListener(this);

            if (listener != null) {
                listener.onItemUpdate(downloadItem);
            }

            synchronized (downloaders) {
                downloaders.add(downloader);
                // Wakes run if it is waiting for work.
                downloaders.notifyAll();
            }
        }
    }

    public void remove(DownloadItem downloadItem) {
        if (downloadItem != null && downloadItem.tag != null) {
            // 找到对应的item
            Downloader downloader = findDownloader(downloadItem.tag);
            // 没有找到，可能在等待没有开始下载，也可能已经下载完成，要做特殊处理，避免从本地删除一个未下载的文件
            if (downloader != null) {
                // This only asks the downloader to stop. The list entry is removed later, in
                // onStop.
                downloader.stop();
                // 已经找到并删除了
            } else {
                // 如果已经被下载之前已经被下载了，那么当删除的时候要注意，并不会删除本地的文件
                if (downloadItem.status != DownloadItem.STATUS.LOCAL) {
                    downloadItem.status = DownloadItem.STATUS.REMOTE;
                }

                // 要通知用户
                if (listener != null) {
                    listener.onItemUpdate(downloadItem);
                }
            }
        }
    }

    public DownloadItem findItem(String tag) {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                // tag must be non-null because equals is called on it, and the first entry with a
                // matching tag wins.
                if (tag.equals(downloader.item.tag)) {
                    return downloader.item;
                }
            }
        }
        return null;
    }

    private Downloader findDownloader(String tag) {
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (tag.equals(downloader.item.tag)) {
                    return downloader;
                }
            }
        }
        return null;
    }

    private int countDownloading() {
        int count = 0;
        synchronized (downloaders) {
            for (Downloader downloader : downloaders) {
                if (DownloadItem.STATUS.DOWNLOADING == downloader.item.status) {
                    count++;
                }
            }
        }
        return count;
    }

    private Downloader startNextDownload() {
        Downloader downloader = null;
        int currentJobs = countDownloading();
        // Example: with maxConcurrent 2 and two items DOWNLOADING, nothing starts and null is
        // returned, so run goes on to wait.
        if (currentJobs >= maxConcurrent) {
            Log.d(TAG, "Max Downloading reached, tray again latter, current size:" + currentJobs);
        } else {
            downloader = findPendingDownloader();
            if (downloader != null) {
                // The item is marked DOWNLOADING before start so the next countDownloading already
                // includes it. This keeps the limit when run loops straight back here.
                downloader.item.status = DownloadItem.STATUS.DOWNLOADING;
                if (listener != null) {
                    listener.onItemUpdate(downloader.item);
                }
                downloader.start();
            }
        }
        return downloader;
    }

    private Downloader findPendingDownloader() {
        synchronized (downloaders) {
            for (Downloader td : downloaders) {
                // Entries are scanned in insertion order, so pending items start first-in
                // first-out.
                if ((td.item.status == DownloadItem.STATUS.PENDING)) {
                    return td;
                }
            }
        }
        return null;
    }

    @Override
    public void run() {
        while (running) {
            Downloader downloader = startNextDownload();
            if (downloader != null) {
                Log.d(TAG, "Item start downloading:" + downloader.item);
                // Loops back at once to fill any other free slots before waiting.
                continue;
            }
            // The pending and capacity checks are repeated under the same lock that add, onStop
            // and stop hold when they notify. A change made just before this block is therefore
            // seen, and the wait is skipped rather than missed.
            synchronized (downloaders) {
                try {
                    // 等待,不是sleep
                    // 如果有新加入，被唤醒继续执行
                    // 在上一个任务结束时被唤醒，继续执行
                    if (running && (findPendingDownloader() == null || countDownloading() >= maxConcurrent)) {
                        downloaders.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop re-checks running.
                    e.printStackTrace();
                }
            }
        }
    }

    public void start() {
        // Only one dispatcher thread exists at a time. stop resets thread to null, so start can be
        // called again afterwards.
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        // 控制running，停止线程
        running = false;

        // 使用唤醒的方式，直接命令所有任务退出
        synchronized (downloaders) {
            // 停止所有下载任务，使之唤醒线程结束
            for (Downloader d : downloaders) {
                if (!d.isStopped()) {
                    d.stop();
                }
            }
            // 清空任务列表并唤醒线程
            downloaders.clear();
            downloaders.notifyAll();
        }

        if (thread != null) {
            try {
                // 等待调度线程结束
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        thread = null;
    }

    @Override
    public void onStart(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
    }

    @Override
    public void onProgress(Downloader downloader) {
        if (listener != null) {
            // 需要控制通知下载进度
            long now = System.currentTimeMillis();
            // One timestamp is shared by all downloaders, so the listener gets at most one
            // progress update per 500 ms in total. Example: an update sent at 1000 ms, one dropped
            // at 1300 ms (300 ≤ 500), one sent at 1600 ms (600 > 500). Dropped updates are not
            // replayed, but the success, error and stop callbacks each send their own.
            if (now - lastProgressTime > 500) {
                listener.onItemUpdate(downloader.item);
                lastProgressTime = now;
            }
        }
    }

    @Override
    public void onError(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
    }

    @Override
    public void onSuccess(Downloader downloader) {
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
            // onItemUpdate comes first, so the listener sees the final status before
            // onItemDownloaded.
            listener.onItemDownloaded(downloader.item);
        }
    }

    @Override
    public void onStop(Downloader downloader) {
        Log.d(TAG, "onStop in DownloaderManager, current size:" + downloaders.size() + ", removing downloader:"
                + downloader);
        if (listener != null) {
            listener.onItemUpdate(downloader.item);
        }
        synchronized (downloaders) {
            // Removing the entry frees its slot, and notifyAll lets run start the next pending
            // item.
            downloaders.remove(downloader);
            downloaders.notifyAll();
        }
    }
}
