package com.huantansheng.easyphotos.models.album.entity;

/**
 * Stand-in for the EasyPhotos album library: one picked photo or video.
 */
public class Photo {
    public String path;
    public long size;
    public long time;
    /** mime type, e.g. "image/jpeg" or "video/mp4" */
    public String type;
}
