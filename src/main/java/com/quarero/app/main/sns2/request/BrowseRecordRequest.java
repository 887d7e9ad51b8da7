/*
 * Holds an id and a category for a browse record, plus video and view times that only the
 * four-argument constructor or the setters fill in; the fields are public and also reachable
 * through getters and setters.
 */
package com.quarero.app.main.sns2.request;

public class BrowseRecordRequest {
    public long id;
    public String category;
    public long videoTime;
    public long viewTime;

    /**
     * videoTime and viewTime stay at their default of 0 here, so a reader cannot tell an unset
     * time from a real zero.
     */
    public BrowseRecordRequest(long id, String category) {
        this.id = id;
        this.category = category;
    }

    public BrowseRecordRequest(long id, String category, long videoTime, long viewTime) {
        this.id = id;
        this.category = category;
        this.videoTime = videoTime;
        this.viewTime = viewTime;
    }

    public String getCategory() {
        return category;
    }

    public long getId() {
        return id;
    }

    public long getVideoTime() {
        return videoTime;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }
}
