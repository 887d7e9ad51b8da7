/*
 * Receives comment-load results: a total count with a batch of items, or an error code and
 * message.
 */
package com.quarero.app.main.sns.dao.cache;

import com.quarero.app.main.sns.entity.CommentItem;

import java.util.ArrayList;

public interface CommentListener {
    public void onCommentsLoaded(int totalSize, ArrayList<CommentItem> comments);

    public void onError(String errCode, String errMsg);
}
