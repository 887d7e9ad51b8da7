package com.qiniu.android.storage;

import java.util.Map;

/**
 * Stand-in for the Qiniu cloud storage SDK: extra form fields, the file's mime type, and the
 * progress and cancellation hooks of one upload.
 */
public final class UploadOptions {
    final Map<String, String> params;
    final String mimeType;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        // checkCrc is ignored; Qiniu's SDK then sends a CRC32 checksum.
        this.params = params;
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
