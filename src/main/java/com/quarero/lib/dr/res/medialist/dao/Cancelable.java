/*
 * Acts as a cancel handle. cancel sets the public flag and stops the attached Downloader if one
 * was set; a downloader attached after cancel is not stopped.
 */
package com.quarero.lib.dr.res.medialist.dao;

public class Cancelable {
    private Downloader downloader;
    public boolean canceled = false;

    public void cancel() {
        canceled = true;
        if (downloader != null) downloader.stop();
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }
}
