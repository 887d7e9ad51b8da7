/*
 * Holds the state of one file upload in public fields that callers read and write directly. create
 * fills only the tag, local path and size. Status, progress, name, remote and message are assigned
 * later by whoever runs the upload. toString prints every field on one line for logging.
 */
package com.quarero.app.main.sns.dao.network.uploader;

public class UploadItem {

    public static enum UploadStatus {
        LOCAL,
        PENDING, // 准备上传
        UPLOADING, // 正在上传
        ERROR, // 失败
        REMOTE
    }

    public UploadStatus status;
    public String tag;
    public String remote;
    public String local;
    public long size;
    public long current;
    public String message;
    public String name;
    /**
     * percent is stored separately and is not computed from current and size.
     */
    public double percent;


    /**
     * 创建上传项目
     */
    public static UploadItem create(String tag, String local, long size) {

        // Status is left null rather than LOCAL, and name, remote, current and percent are
        // unset. Set name before UploadTask uploads this item, because upload() passes it as the
        // object key.
        UploadItem item = new UploadItem();
        item.tag = tag;
        item.local = local;
        item.size = size;

        return item;
    }

    @Override
    public String toString() {
        // Unset strings print as null inside the quotes, so an item whose name was never assigned
        // shows name='null'.
        return "UploadItem{" +
                "tag='" + tag + '\'' +
                ", status=" + status +
                ", remote='" + remote + '\''
                + ", local='" + local + '\''
                + ", size=" + size
                + ", current=" + current
                + ", msg='" + message + '\''
                + ", name='" + name + '\''
                + ", percent=" + percent + '}';
    }
}
