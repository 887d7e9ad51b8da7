/*
 * Adds an int count and an int status to Response and prints both in toString.
 */
package com.quarero.app.main.sns2.response;

public class FollowCountResponse extends Response {
    public int count;
    public int status;

    @Override
    public String toString() {
        return "FollowCountResponse{" +
                "status=" + status +
                ", count=" + count +
                '}';
    }

}
