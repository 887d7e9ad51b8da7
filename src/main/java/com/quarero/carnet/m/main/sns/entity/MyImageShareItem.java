package com.quarero.carnet.m.main.sns.entity;

import com.quarero.carnet.m.main.sns.dao.api.bean.Response;

/**
 * A MyShareRow that also holds an image count and the Response.Topic the row shows. Both are plain
 * fields that the caller sets, with no checks.
 */
public class MyImageShareItem extends MyShareRow {
	private int imgeCount;
	private Response.Topic getUserTopicListData;

	public Response.Topic getGetUserTopicListData() {
		return getUserTopicListData;
	}

	public int getImgeCount() {
		return imgeCount;
	}

	public void setGetUserTopicListData(Response.Topic getUserTopicListData) {
		this.getUserTopicListData = getUserTopicListData;
	}

	public void setImgeCount(int imgeCount) {
		this.imgeCount = imgeCount;
	}
}
