package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu cloud storage SDK: asked before the file is sent.
 */
public interface UpCancellationSignal {
    boolean isCancelled();
}
