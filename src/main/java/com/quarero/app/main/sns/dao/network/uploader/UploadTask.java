/*
 * Uploads one UploadItem through a single UploadManager that is shared by every task and built
 * once when the class loads; upload() blocks and returns the service's ResponseInfo.
 */
package com.quarero.app.main.sns.dao.network.uploader;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

public class UploadTask {

    public UploadItem item;
    private boolean uploading;
    private String key;

    private static UploadManager uploadManager;

    static {
        // 分片 256K，超过 512K 分片上传
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024)
                .connectTimeout(10).responseTimeout(60).build();
        uploadManager = new UploadManager(config);
    }


    public UploadTask(UploadItem item, String username) {

        this.item = item;
        // The username is stored as key and later passed as the third argument to syncPut, after
        // item.local and item.name.
        this.key = username;

        uploading = false;
    }

    /**
     * Blocks until the upload finishes, so keep it off the main thread.
     */
    public ResponseInfo upload() {

        ResponseInfo r = uploadManager.syncPut(item.local, item.name, key, null);


        return r;
    }


}
