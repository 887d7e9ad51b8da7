package com.quarero.app.main.sns.dao.upload;

public class UploadItem2 {

    public static enum UploadStatus {
        LOCAL,
        PENDING, // 准备上传
        UPLOADING, // 正在上传
        ERROR, // 失败
        REMOTE
    }

    public UploadStatus status;
    public String tag;
    public String remotePath;
    public String localPath;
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
    public static UploadItem2 create(String tag, String localPath, long size) {

        // Status is left null rather than LOCAL, and name, remotePath, current and percent are
        // unset. Set name before UploadTask uploads this item, because upload() passes it as the
        // object key.
        UploadItem2 item = new UploadItem2();
        item.tag = tag;
        item.localPath = localPath;
        item.size = size;

        return item;
    }

    @Override
    public String toString() {
        return "UploadItem{" +
                "tag='" + tag + '\'' +
                ", status=" + status +
                ", remote='" + remotePath + '\''
                + ", local='" + localPath + '\''
                + ", size=" + size
                + ", current=" + current
                + ", msg='" + message + '\''
                + ", name='" + name + '\''
                + ", percent=" + percent + '}';
    }
}
