/*
 * A request body with only the id, which its single constructor requires.
 */
package com.quarero.app.main.sns2.request;

/**
 * Body of the 删除作品 call: the forum item's id.
 */
public class ForumDeleteRequest {
    public long id;

    public ForumDeleteRequest(long id) {
        this.id = id;
    }
}
