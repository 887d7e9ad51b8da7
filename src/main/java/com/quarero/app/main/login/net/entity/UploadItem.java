/*
 * Describes one file to upload: its local path, the remote key once uploaded, progress figures and
 * a status that Uploader moves to REMOTE on success or back to LOCAL on failure.
 */
package com.quarero.app.main.login.net.entity;

public class UploadItem {
    public enum STATUS {
        LOCAL,
        PENDING,
        UPLOADING,
        ERROR,
        REMOTE
    }

    public String tag;
    public STATUS status;
    public String remote;
    public String local;
    public long size;
    public long current;
    public String msg;
    public String name;
    public double percent;

    /**
     * Builds an item whose remote key and status are already known; size, progress and name stay
     * at their defaults.
     */
    public static UploadItem create (String tag, String remote, String local, STATUS status) {
        UploadItem u = new UploadItem();
        u.tag = tag;
        u.remote = remote;
        u.local = local;
        u.status = status;
        return u;
    }

    /**
     * Builds an item for a local file with its byte size; status and name stay null until the
     * caller sets them, and Uploader sends name as the storage key.
     */
    public static UploadItem create (String tag, String local, long size) {
        UploadItem u = new UploadItem();
        u.tag = tag;
        u.local = local;
        u.size = size;
        return u;
    }

    @Override
    public String toString() {
        return "UploadItem{" +
                "tag='" + tag + '\'' +
                ", status=" + status +
                ", remote='" + remote + '\'' +
                ", local='" + local + '\'' +
                ", size=" + size +
                ", current=" + current +
                ", msg='" + msg + '\'' +
                ", name='" + name + '\'' +
                ", percent=" + percent +
                '}';
    }
}
