/*
 * Paged list of comment records plus a long value named other; getRecord never returns null.
 */
package com.quarero.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CommentsListResponse extends PagedCussorResponse {
    @SerializedName("other")
    private long other;
    @SerializedName("record")
    private List<Forum2CommentBean> record;

    public long getOther() {
        return other;
    }

    /**
     * On a null list it stores a new empty ArrayList, so later calls return the same instance and
     * items added to it persist.
     */
    public List<Forum2CommentBean> getRecord() {
        if (record == null) {
            record = new ArrayList<>();
        }
        return record;
    }

    public void setOther(long other) {
        this.other = other;
    }

    public void setRecord(List<Forum2CommentBean> record) {
        this.record = record;
    }
}
