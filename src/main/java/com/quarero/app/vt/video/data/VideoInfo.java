/*
 * A mutable, serializable record for one video. VideoFinder fills it through setters, and
 * VideoAdapter reads its name, duration, size and path.
 */
package com.quarero.app.vt.video.data;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private long id;
    private String name;
    private String artist;
    /**
     * Milliseconds, since TimeFormatter divides it by 1000.
     */
    private long duration;
    /**
     * Bytes, since SizeFormatter divides it by 1024 twice.
     */
    private long size;
    private String path;
    private String album;

    private boolean selected = false;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    /**
     * Stores the MediaStore data column value that VideoFinder passes in.
     */
    public void setPath(String url) {
        this.path = url;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

}
