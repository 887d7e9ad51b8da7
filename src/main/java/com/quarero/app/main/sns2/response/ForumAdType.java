package com.quarero.app.main.sns2.response;

/**
 * Gson and valueOf match these constants by their exact spelling, case included.
 */
public enum ForumAdType {
	/** 广告 */
	ad,
	/** 话题 */
	topic,
	/** 广告横幅 */
	banner,
	/** 图片 */
	image,
	/** 视频 */
	video,
	/** 文章 */
	article,
	/** 没有 */
	none,
	/** 我的话题 */
	topicMy,
	/** 呗仔广告 */
	beiZiAd
}
