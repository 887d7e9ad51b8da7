/*
 * A request body with only the id, which its single constructor requires.
 */
package com.quarero.app.main.sns2.request;

/**
 * Body of the 不感兴趣 call: the forum item's id.
 */
public class UnInterestRequest {
    public long id;

    public UnInterestRequest(long id) {
        this.id = id;
    }
}
