/*
 * Marks one banner event: display and click build the body with markType set to DISPLAY or CLICK.
 * The public constructor accepts any markType string without checking it.
 */
package com.quarero.carnet.m.main.app.main.api.request;

public class BannerMarkRequest {
    public static final String DISPLAY = "MARK_TYPE_DISPLAY";
    public static final String CLICK = "MARK_TYPE_CLICK";
    public long id;
    public String markType;

    public BannerMarkRequest(long id, String markType) {
        this.id = id;
        this.markType = markType;
    }

    public static BannerMarkRequest display(long id) {
        return new BannerMarkRequest(id, DISPLAY);
    }

    public static BannerMarkRequest click(long id) {
        return new BannerMarkRequest(id, CLICK);
    }
}
