/*
 * Turns server topic and comment responses into TopicItem and CommentItem objects for the friends
 * feed. It also keeps the first page of the hot, new and official topic lists as JSON in
 * CacheManager. Each list loader may first answer from that stored JSON, then asks ApiManager for
 * the page, converts it through convertTopics and toTopicItem, hands it to the listener, and
 * stores it again when it is the first page. The praiseStates map is shared by conversion and
 * isPraiseUpdated, so a flag recorded there is applied to every converted item with that id.
 * Images are loaded into ImageViews with Glide, but only while the owning Activity is not
 * finishing.
 */
package com.quarero.app.main.sns.dao.cache;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.quarero.app.main.sns.dao.api.ApiCallback;
import com.quarero.app.main.sns.dao.api.ApiManager;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.entity.CommentItem;
import com.quarero.app.main.sns.entity.TopicItem;
import com.quarero.carnet.m.main.sns.entity.TopicMediaInfo;
import com.quarero.app.main.sns.utils.SnsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 朋友圈数据缓存管理.
 * <p>
 * 
 */

public class TopicCacheManager2
{

	/**
	 * Created on the first getInstance call and then kept, so every caller shares the same lists
	 * and praiseStates.
	 */
	private static TopicCacheManager2			instance		= null;

	public static boolean						initialized		= false;

	// Topic 列表数据缓存
	public LinkedList<TopicItem>				hotTopics		= new LinkedList<TopicItem>();
	public LinkedList<TopicItem>				newTopics		= new LinkedList<TopicItem>();
	public LinkedList<TopicItem>				officialTopics	= new LinkedList<TopicItem>();

	/**
	 * Keyed by topic id. A present entry is copied into each TopicItem built by convertTopics and
	 * is returned by isPraiseUpdated; an absent id leaves the item's default and makes
	 * isPraiseUpdated return false.
	 */
	public HashMap<Long, Boolean>				praiseStates	= new HashMap<Long, Boolean>();

	public static boolean						refreshing		= false;

	public static TopicCacheManager2 getInstance()
	{
		if (null == instance)
		{
			instance = new TopicCacheManager2();
		}
		return instance;
	}

	/**
     * 获取热门Topic列表
     * 
     * @param rebind
     *        true, 优先读取本地Cache. false, 直接读取网络
     * @param perPageSize
     *        分页大小
     * @param sinceId
     *        分页参数
     * @param cursorId
     *        当前分页相应参数
     * @param listener
     *        分页回调
     */
	public void loadHotTopics(boolean rebind, int perPageSize, long sinceId, final long cursorId, final TopicListResponseListener listener)
	{
		// The cached copy is shown only for the first page and only when rebind is set. The
		// network request still follows, so the listener can get onSuccess twice: first with
		// cached data, then with the fresh page.
		if (rebind && cursorId == 0l)
		{
			// Same key the network callback below saves under; the entry is null when no first
			// page has been stored yet.
			CacheEntry cache = CacheManager.getInstance().getEntry("hot_cache");
			if (null != cache)
			{
				final long saveTime = cache.timestamp;
				// parseTopics returns null for JSON that Gson cannot read, so an unreadable entry
				// is skipped silently and only the network result reaches the listener.
				final Response.Topics topics = parseTopics(cache.value);
				if (null != topics)
				{
					LinkedList<TopicItem> list = convertTopics(topics.data, praiseStates);
					listener.onSuccess(topics.dataCount, list);
				}
			}
		}

		// The request is made whatever the cache step did; perPageSize, sinceId and cursorId go to
		// the API unchanged.
		ApiManager.getInstance().getHotTopics(perPageSize, sinceId, cursorId, new ApiCallback<Response.Topics>()
		{
			@Override
			public void onStart()
			{
				super.onStart();

			}

			@Override
			public void onSuccess(final Response.Topics topics, boolean fromCache)
			{
				// The count comes from the server's dataCount field, not from the size of the
				// converted list.
				final int dataCount = topics.dataCount;
				LinkedList<TopicItem> list = convertTopics(topics.data, praiseStates);
				listener.onSuccess(dataCount, list);
				// Only the first page is written back. A call with cursorId 0 replaces
				// "hot_cache", while a later call with any other cursorId leaves it alone, so the
				// cache always holds the last first page fetched.
				if (cursorId == 0l)
				{
					final String json = toJson(topics);
					CacheManager.getInstance().save("hot_cache", json);
				}
			}

			@Override
			public void onFailed(Response response)
			{
				super.onFailed(response);
				// The listener receives the server's error code and message; any cached page
				// already delivered earlier in this call is not withdrawn.
				listener.onFailure(response.returnErrCode, response.returnErrMsg);
			}

			@Override
			public void onStop()
			{
				super.onStop();
			}
		});
	}

	/**
     * 获取最新Topic列表
     * 
     * @param rebind
     *        true, 优先读取本地Cache. false, 直接读取网络
     * @param perPageSize
     *        分页大小
     * @param sinceId
     *        分页参数
     * @param cursorId
     *        当前分页相应参数
     * @param listener
     *        分页回调
     */
	public void loadNewTopics(boolean rebind, int perPageSize, long sinceId, final long cursorId, final TopicListResponseListener listener)
	{
		if (rebind && cursorId == 0l)
		{
			// Same cache-then-network flow as loadHotTopics, stored under "new_cache".
			CacheEntry cache = CacheManager.getInstance().getEntry("new_cache");
			if (null != cache)
			{
				final long saveTime = cache.timestamp;
				final Response.Topics topics = parseTopics(cache.value);
				if (null != topics)
				{
					LinkedList<TopicItem> list = convertTopics(topics.data, praiseStates);
					listener.onSuccess(topics.dataCount, list);
				}
			}
		}

		ApiManager.getInstance().getNewTopics(perPageSize, sinceId, cursorId, new ApiCallback<Response.Topics>()
		{
			@Override
			public void onStart()
			{
				super.onStart();

			}

			@Override
			public void onSuccess(final Response.Topics topics, boolean fromCache)
			{
				final int dataCount = topics.dataCount;
				LinkedList<TopicItem> list = convertTopics(topics.data, praiseStates);
				listener.onSuccess(dataCount, list);
				if (cursorId == 0l)
				{
					final String json = toJson(topics);
					CacheManager.getInstance().save("new_cache", json);
				}
			}

			@Override
			public void onFailed(Response response)
			{
				super.onFailed(response);
				listener.onFailure(response.returnErrCode, response.returnErrMsg);
			}

			@Override
			public void onStop()
			{
				super.onStop();
			}
		});
	}

	/**
     * 获取官方Topic列表
     * 
     * @param rebind
     *        true, 优先读取本地Cache. false, 直接读取网络
     * @param perPageSize
     *        分页大小
     * @param sinceId
     *        分页参数
     * @param cursorId
     *        当前分页相应参数
     * @param listener
     *        分页回调
     */
	public void loadOfficialTopics(boolean rebind, int perPageSize, long sinceId, final long cursorId, final TopicListResponseListener listener)
	{
		if (rebind && cursorId == 0l)
		{
			// Same cache-then-network flow as loadHotTopics, stored under "official_cache".
			CacheEntry cache = CacheManager.getInstance().getEntry("official_cache");
			if (null != cache)
			{
				final long saveTime = cache.timestamp;
				final Response.Topics topics = parseTopics(cache.value);
				if (null != topics)
				{
					LinkedList<TopicItem> list = convertTopics(topics.data, praiseStates);
					listener.onSuccess(topics.dataCount, list);
				}
			}
		}

		ApiManager.getInstance().getOfficialTopics(perPageSize, sinceId, cursorId, new ApiCallback<Response.Topics>()
		{
			@Override
			public void onStart()
			{
				super.onStart();

			}

			@Override
			public void onSuccess(final Response.Topics topics, boolean fromCache)
			{
				final int dataCount = topics.dataCount;
				LinkedList<TopicItem> list = convertTopics(topics.data, praiseStates);
				listener.onSuccess(dataCount, list);
				if (cursorId == 0l)
				{
					final String json = toJson(topics);
					CacheManager.getInstance().save("official_cache", json);
				}
			}

			@Override
			public void onFailed(Response response)
			{
				super.onFailed(response);
				listener.onFailure(response.returnErrCode, response.returnErrMsg);
			}

			@Override
			public void onStop()
			{
				super.onStop();
			}
		});
	}

	/**
	 * Keeps the server's order. A null praiseStates map just skips the praise override.
	 */
	private LinkedList<TopicItem> convertTopics(ArrayList<Response.Topic> topics, HashMap<Long, Boolean> praiseStates)
	{
		LinkedList<TopicItem> list = new LinkedList<TopicItem>();
		for (Response.Topic item : topics)
		{

			TopicItem topicItem = toTopicItem(item);
			// The long id is boxed to a Long for the lookup; a null result means no praise flag
			// was recorded for that topic.
			if (null != praiseStates && null != praiseStates.get(item.id))
			{
				topicItem.setPraiseUpdated(praiseStates.get(item.id));
			}

			list.add(topicItem);
		}
		return list;
	}

	/**
	 * Copies the server fields across. The server's comment becomes the item's content, totalCount
	 * becomes the total praise count, and createdTime is reformatted by formatTime.
	 */
	public TopicItem toTopicItem(Response.Topic topic)
	{
		TopicItem item = new TopicItem();
		item.setId(topic.id);
		item.setCursorId(topic.cursorId);
		item.setUserId(topic.userId);
		item.setUserNickName(topic.userNickName);
		item.setLogoUrl(topic.logoUrl);
		item.setContent(topic.comment);
		item.setCommentCount(topic.commentCount);
		item.setCreatedTime(formatTime(topic.createdTime));
		item.setLocation(topic.location);
		item.setAllowComments(topic.isAllowComments);
		item.setDelete(topic.isDelete);
		item.setValid(topic.isValid);
		item.setMediaType(topic.mediaType);
		item.setTotalPraiseCount(topic.totalCount);

		item.setAccessCount(topic.accessCount);
		item.setTopicCategoryId(topic.topicCategoryId);

		item.vipLevel = topic.vipLevel;
		ArrayList<TopicMediaInfo> mediaInfos = new ArrayList<TopicMediaInfo>();
		// Each media entry is copied into a new TopicMediaInfo, in the same order the server sent
		// them.
		for (Response.MediaInfo info : topic.mediaInfos)
		{
			TopicMediaInfo mInfo = new TopicMediaInfo();
			mInfo.setDuration(info.duration);
			mInfo.setSize(info.size);
			mInfo.setWidth(info.width);
			mInfo.setHeight(info.height);
			mInfo.setOriginalUrl(info.originalUrl);
			mInfo.setLargeThumbnailUrl(info.largeThumbnailUrl);
			mInfo.setMiddleThumbnailUrl(info.middleThumbnailUrl);
			mInfo.setSmallThumbnailUrl(info.smallThumbnailUrl);
			mediaInfos.add(mInfo);
		}
		item.setMediaInfos(mediaInfos);
		return item;
	}

	// 获取图片
	public void displayImageWithPlaceholder(Context context, ImageView mImage, String url, int placeholder)
	{
		// A non-Activity context or a finishing Activity makes this return without starting Glide,
		// and the view keeps what it showed before.
		if (context instanceof Activity)
		{
			if (!((Activity) context).isFinishing())
			{
				try
				{
					// DiskCacheStrategy.DATA keeps the downloaded source data on disk. The same
					// placeholder resource is shown while loading and again if loading fails.
					Glide.with(context).load(SnsUtils.buildGlideUrl(url)).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().placeholder(placeholder)
							.error(placeholder).into(mImage);
				}
				catch (Exception e)
				{
					// Exceptions thrown while setting up the Glide request are logged and
					// swallowed, so the caller never sees them.
					Log.e("TopicCacheManager", "displayImageView Exception- " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as displayImageWithPlaceholder, but with no placeholder or error image.
	 */
	public void displayImage(Context context, ImageView mImage, String url)
	{
		if (context instanceof Activity)
		{
			if (!((Activity) context).isFinishing())
			{
				try
				{
					Glide.with(context).load(SnsUtils.buildGlideUrl(url)).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop().into(mImage);
				}
				catch (Exception e)
				{
					Log.e("TopicCacheManager", "displayImageView Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * pageIndex, pageSize and the topic id are passed to the API unchanged. The listener receives
	 * the server's totalRows together with the converted page.
	 */
	public void loadComments(int pageIndex, int pageSize, long id, final CommentListener listener)
	{
		ApiManager.getInstance().getComments(pageIndex, pageSize, id, new ApiCallback<Response.Comments>()
		{

			@Override
			public void onSuccess(Response.Comments t, boolean fromCache)
			{
				int totalRows = t.totalRows;
				ArrayList<CommentItem> comment = convertComments(t.data);
				listener.onCommentsLoaded(totalRows, comment);
			}

			@Override
			public void onFailed(Response response)
			{
				super.onFailed(response);
				listener.onError(response.returnErrCode, response.returnErrMsg);
			}

		});
	}

	/**
	 * Builds one CommentItem per server entry, in the same order, with createdTime reformatted by
	 * formatTime.
	 */
	private ArrayList<CommentItem> convertComments(ArrayList<Response.CommentInfo> data)
	{
		ArrayList<CommentItem> details = new ArrayList<CommentItem>();
		for (Response.CommentInfo item : data)
		{
			CommentItem detail = new CommentItem();
			detail.setCommentLogoUrl(item.commentLogoUrl);
			detail.setCommentNickname(item.commentNickname);
			detail.setCommentType(item.commentType);
			detail.setCommentUserId(item.commentUserId);
			detail.setContent(item.content);
			detail.setCreatedTime(formatTime(item.createdTime));
			detail.setGid(item.gid);
			detail.setDelete(item.isDelete);
			detail.setValid(item.isValid);
			detail.setReceiveNickname(item.receiveNickname);
			detail.setReceiveUserId(item.receiveUserId);
			detail.setToCommentId(item.toCommentId);
			detail.setTopicId(item.topicId);
			detail.commentUserVipLevel = item.commentUserVipLevel;
			detail.receiveUserVipLevel = item.receiveUserVipLevel;
			details.add(detail);
		}
		return details;
	}

	/**
	 * Fetches one topic by id and converts it with the same toTopicItem used for list pages.
	 * Unlike the list loaders, it does not apply praiseStates.
	 */
	public void loadTopicDetail(long id, final TopicListener listener)
	{
		ApiManager.getInstance().getTopicInfo(id, new ApiCallback<Response.TopicInfo>()
		{

			@Override
			public void onSuccess(Response.TopicInfo t, boolean fromCache)
			{
				TopicItem topic = toTopicItem(t.topicInfo);
				listener.onTopicLoaded(topic);
			}

			@Override
			public void onFailed(Response response)
			{
				super.onFailed(response);
				listener.onFailed(response.returnErrCode, response.returnErrMsg);
			}

		});
	}

	/**
	 * Returns false for any topic id that has no entry in praiseStates.
	 */
	public boolean isPraiseUpdated(long topicId)
	{
		boolean updated = false;
		if (null != praiseStates && null != praiseStates.get(topicId))
		{
			updated = praiseStates.get(topicId);
		}
		return updated;
	}

	private String toJson(Response.Topics topics)
	{
		Gson gson = new Gson();
		return gson.toJson(topics);
	}

	/**
	 * Any exception from Gson is caught and turned into a null result, which the list loaders
	 * treat as "no usable cache".
	 */
	private Response.Topics parseTopics(String json)
	{
		Gson gson = new Gson();
		Response.Topics topic = null;
		try
		{
			topic = gson.fromJson(json, Response.Topics.class);
		}
		catch (Exception e)
		{
		}
		return topic;
	}

	/**
	 * Parses the server form yyyy-MM-dd HH:mm:ss and prints it as yyyy-MM-dd HH:mm, so the seconds
	 * are dropped.
	 */
	private String formatTime(String time)
	{
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		Date date = null;
		try
		{
			date = inputFormat.parse(time);
		}
		catch (ParseException e)
		{
			// A parse failure is only printed here and is not rethrown.
			e.printStackTrace();
		}

		return outputFormat.format(date);
	}

}
