/*
 * Response carrying a list of topic categories under the JSON key record.
 */
package com.quarero.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TopicCategoryResponse extends Response {
    @SerializedName("record")
    private List<TopicCategoryBean> record;

    public List<TopicCategoryBean> getRecord() {
        // A missing record becomes an empty list that is stored, so callers never get null and
        // later calls return that same list.
        if (record == null) {
            record = new ArrayList<>();
        }
        return record;
    }

    public void setRecord(List<TopicCategoryBean> record) {
        this.record = record;
    }
}
