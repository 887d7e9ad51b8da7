package com.quarero.carnet.m.main.sns.entity;

import com.quarero.carnet.m.main.sns.dao.api.bean.Response;

/**
 * A MyShareRow that holds only the Response.Topic it shows. Unlike MyImageShareItem, it keeps no
 * image count.
 */
public class MyVideoShareItem extends MyShareRow {
	private Response.Topic getUserTopicListData;

	public Response.Topic getGetUserTopicListData() {
		return getUserTopicListData;
	}

	public void setGetUserTopicListData(Response.Topic getUserTopicListData) {
		this.getUserTopicListData = getUserTopicListData;
	}
}
