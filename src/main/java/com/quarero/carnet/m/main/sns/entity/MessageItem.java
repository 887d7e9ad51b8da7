/*
 * Turns a message from one of three sources (a stored MessageData row, a JSON string, or a
 * Response.MessageInfo) into the same set of public display fields. Each constructor hands its
 * source to one parse method. Each parse path picks drawableId from the category: SYSTEM gives
 * msg_system, CONTRARY gives msg_contray, and anything else gives msg_dynamic. isRead is filled
 * only from a MessageData row and stays false on the other two paths.
 */
package com.quarero.carnet.m.main.sns.entity;

import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.sns.dao.api.bean.Response;
import com.quarero.carnet.m.main.sns.dao.db.table.MessageData;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {
	private final String TITLE = "title";
	private final String PARAM = "param";
	private final String TOPIC_ID = "topicId";
	private final String MESSAGE_TYPE = "messageType";
	private final String CATEGORY = "category";
	private final String USER_ID = "userId";
	private final String COMMENT_ID = "commentId";
	/**
	 * This key is snake_case, unlike the camelCase keys above it, so incoming JSON must use
	 * "created_time" for the time to be picked up.
	 */
	private final String CREATED_TIME = "created_time";
	private final String ID = "id";

	private final String CATEGORY_SYSTEM = "SYSTEM";
	private final String CATEGORY_CONTRARY = "CONTRARY";
	private final String CATEGORY_DYNAMIC = "DYNAMIC";

	public String msg;// 内容
	public String topicId;
	public String commentId;// 评论id
	public String messageType;// 消息类型
	public String category;
	public String userId;
	public String time;
	public int drawableId;
	public boolean isRead;
	public String id;

	public MessageItem(MessageData data) {
		parseData(data);
	}

	public MessageItem(String info) {
		parseJson(info);
	}

	public MessageItem(Response.MessageInfo messageInfo) {
		parseMessageInfo(messageInfo);
	}

	private void parseData(MessageData data) {
		msg = data.title;
		topicId = data.topicId;
		messageType = data.messageType;
		category = data.category;
		// equals is called on the constant, so a null category falls through to msg_dynamic
		// without an exception. For example, "SYSTEM" gives msg_system, while null or "OTHER"
		// gives msg_dynamic.
		if (CATEGORY_SYSTEM.equals(category)) {
			drawableId = R.drawable.msg_system;
		} else if (CATEGORY_CONTRARY.equals(category)) {
			drawableId = R.drawable.msg_contray;
		} else {
			drawableId = R.drawable.msg_dynamic;
		}
		userId = data.user_id;
		commentId = data.commentId;
		time = data.createdTime;
		isRead = data.isRead;
		id = data.id;
	}

	/**
	 * Keys that are missing leave their fields null. When a JSONException occurs, the stack trace
	 * is printed and any fields already set are kept, so the item can come out partly filled.
	 */
	private void parseJson(String info) {
		JSONObject object;
		try {
			object = new JSONObject(info);
			if (object.has(TITLE)) {
				msg = object.getString(TITLE);
			}

			if (object.has(PARAM)) {
				// The param value is read as text and parsed again as its own JSON object. If that
				// text is not an object, the exception skips every key inside param.
				String param = object.getString(PARAM);
				JSONObject obj = new JSONObject(param);
				if (obj.has(TOPIC_ID)) {
					topicId = obj.getString(TOPIC_ID);
				}
				if (obj.has(MESSAGE_TYPE)) {
					messageType = obj.getString(MESSAGE_TYPE);
				}
				if (obj.has(CATEGORY)) {
					category = obj.getString(CATEGORY);

					// Here drawableId is set only when a category key exists. Without it,
					// drawableId stays 0, whereas the other two parse paths fall back to
					// msg_dynamic.
					if (CATEGORY_SYSTEM.equals(category)) {
						drawableId = R.drawable.msg_system;
					} else if (CATEGORY_CONTRARY.equals(category)) {
						drawableId = R.drawable.msg_contray;
					} else {
						drawableId = R.drawable.msg_dynamic;
					}
				}
				if (obj.has(USER_ID)) {
					userId = obj.getString(USER_ID);
				}
				if (obj.has(COMMENT_ID)) {
					commentId = obj.getString(COMMENT_ID);
				}
				if (obj.has(CREATED_TIME)) {
					time = obj.getString(CREATED_TIME);
				}
				if (obj.has(ID)) {
					id = obj.getString(ID);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseMessageInfo(Response.MessageInfo messageInfo) {
		msg = messageInfo.message;
		topicId = messageInfo.topicId;
		messageType = messageInfo.messageType;
		category = messageInfo.category;
		if (CATEGORY_SYSTEM.equals(category)) {
			drawableId = R.drawable.msg_system;
		} else if (CATEGORY_CONTRARY.equals(category)) {
			drawableId = R.drawable.msg_contray;
		} else {
			drawableId = R.drawable.msg_dynamic;
		}
		userId = messageInfo.userId;
		commentId = messageInfo.commentId;
		time = messageInfo.createdTime;
		id = messageInfo.id;
	}
}
