/*
 * Pairs an id with a boolean status, both filled in by the constructor.
 */
package com.quarero.app.main.sns2.request;

public class CollectRequest {
    public long id;
    public boolean status;

    public CollectRequest(long id, boolean status) {
        this.id = id;
        this.status = status;
    }
}
