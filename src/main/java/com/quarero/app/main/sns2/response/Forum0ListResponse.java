/*
 * Paged list of Forum1DataBean items; getRecord stores an empty ArrayList when the field is null,
 * so it never returns null.
 */
package com.quarero.app.main.sns2.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Forum0ListResponse extends PagedCussorResponse {
    @SerializedName("record")
    private List<Forum1DataBean> record;

    public List<Forum1DataBean> getRecord() {
        if (record == null) {
            record = new ArrayList<>();
        }
        return record;
    }
}
