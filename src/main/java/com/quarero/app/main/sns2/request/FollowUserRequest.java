/*
 * Pairs a target user id with a boolean status, both public fields filled in by the constructor.
 */
package com.quarero.app.main.sns2.request;

public class FollowUserRequest {
    public long targetUserId;
    public boolean status;

    public FollowUserRequest(long targetUserId, boolean status) {
        this.targetUserId = targetUserId;
        this.status = status;
    }
}
