/*
 * Gson bean for one message; field names are JSON keys. MessageStore uses id to key storage and
 * updatedTime to order the list.
 */
package com.quarero.carnet.m.main.library.message.bean;

/**
 * One message (ad) of a message package, as the heartbeat hands it out.
 */
public class MessageInfo {
    /**
     * The key suffix MessageStore uses for storage, read flag and deleted marker.
     */
    public int id;
    public int packageId;
    public String buttonLocation;
    public int displayTime;
    public int index;
    public String thumbnailDownloadUrl;
    public String downloadUrl;
    public String accessUrl;
    public String imageUrl;
    public String content;
    public String title;
    public String status;
    public String messageLocationList;
    public String updatedTime;
}
