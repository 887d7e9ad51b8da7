package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu cloud storage SDK: told the share of the file sent, 0 to 1.
 */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
