/*
 * Receives one loaded topic, or the server's error code and message.
 */
package com.quarero.app.main.sns.dao.cache;

import com.quarero.app.main.sns.entity.TopicItem;

public interface TopicListener
{

	void onTopicLoaded(TopicItem topic);

	void onFailed(String errCode, String errMsg);
}
