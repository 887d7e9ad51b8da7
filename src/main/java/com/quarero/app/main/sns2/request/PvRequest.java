/*
 * Groups an int category, an int array of fid values, an operaCategory int and a uvStatus flag;
 * the array reference is stored as passed, so later changes the caller makes to it show up here.
 */
package com.quarero.app.main.sns2.request;

public class PvRequest {
    public int category;
    public int[] fid;
    public int operaCategory;
    public boolean uvStatus;

    public PvRequest(int category, int[] fid, int operaCategory, boolean uvStatus) {
        this.category = category;
        this.fid = fid;
        this.operaCategory = operaCategory;
        this.uvStatus = uvStatus;
    }
}
