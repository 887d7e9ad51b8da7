/*
 * Used by AdManager.getAdTopicList, which passes the ad count as rows, and "-1" as errCode when
 * the list is null.
 */
package com.quarero.app.main.sns.dao.cache;

import com.quarero.app.main.sns.entity.TopicItem;

import java.util.LinkedList;

/**
 * Result of one topic list page.
 */
public interface TopicListResponseListener
{

	/**
	 * rows is the server's dataCount. This can be called twice per load, once for the cache and
	 * once for the network.
	 */
	void onSuccess(int rows, LinkedList<TopicItem> topics);

	void onFailure(String errCode, String errMsg);
}
