/*
 * Cancellation handle for one download, which callers can check through the canceled flag.
 */
package com.quarero.lib.dr.res.medialist.dao;

public class Cancelable {
    public boolean canceled = false;
    private Downloader downloader;

    /**
     * Sets the flag first, then stops the attached downloader, if one is attached.
     */
    public void cancel() {
        canceled = true;
        if (downloader != null) {
            downloader.stop();
        }
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }
}
