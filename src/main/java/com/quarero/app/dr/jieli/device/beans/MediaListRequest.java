/*
 * Holds the file-type and camera-type selectors for a media list query, each taken from the
 * constants below.
 */
package com.quarero.app.dr.jieli.device.beans;

/**
 * 媒体列表请求参数
 */
public class MediaListRequest {

    public static final int FILE_TYPE_GENERAL = 0;
    public static final int FILE_TYPE_EVENT = 1;
    public static final int FILE_TYPE_PARK = 2;
    public static final int FILE_TYPE_PICTURE = 3;

    public static final int CAMERA_TYPE_FRONT = 0;
    public static final int CAMERA_TYPE_REAR = 1;

    public int fType;
    public int cType;

}
