/*
 * Pairs a user's shared Response.Topic with media details for display: whether it holds video or
 * pictures, how many pictures and the video length. The topic is reached through its accessor
 * pair, and the other fields are public.
 */
package com.quarero.app.main.sns.entity;

import com.quarero.app.main.sns.dao.api.bean.Response;

public class MyShareTopicItem {

	public static enum MediaType {
		VIDEO, PICTURE;
	}

	private Response.Topic userTopicData;
	public MediaType type;
	public int picCount;
	public long videoDuration;

	public Response.Topic getUserTopicData() {
		return userTopicData;
	}

	public void setUserTopicData(Response.Topic userTopicData) {
		this.userTopicData = userTopicData;
	}

}
