/*
 * A request body with only the id, which its single constructor requires.
 */
package com.quarero.app.main.sns2.request;

/**
 * Body of the 标记分享 call: the forum item's id.
 */
public class ShareRequest {
    public long id;

    public ShareRequest(long id) {
        this.id = id;
    }
}
