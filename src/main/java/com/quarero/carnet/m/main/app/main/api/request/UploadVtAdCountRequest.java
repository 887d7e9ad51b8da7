/*
 * Pairs an id with a displayTimes count, both longs, for upload.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class UploadVtAdCountRequest {
    public long id;
    public long displayTimes;

}
