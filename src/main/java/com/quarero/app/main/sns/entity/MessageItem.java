/*
 * Builds the in-memory form of a message from one of three sources: a push JSON string, a stored
 * MessageData row or a network Response.MessageInfo, each through its own parse method. All three
 * map category to an icon drawable and a label string resource the same way: SYSTEM, CONTRARY, and
 * anything else treated as dynamic. DBManager.addMessage turns the item back into a MessageData
 * row, so these fields are the ones that get stored.
 */
package com.quarero.app.main.sns.entity;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.dao.api.bean.Response;
import com.quarero.app.main.sns.dao.db.table.MessageData;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {

	/**
	 * Key names in the push payload: title is at the top level, and the rest sit inside the nested
	 * param JSON string.
	 */
	private final String TITLE = "title";
	private final String PARAM = "param";
	private final String TOPIC_ID = "topicId";
	private final String MESSAGE_TYPE = "messageType";
	private final String CATEGORY = "category";
	private final String USER_ID = "userId";
	private final String COMMENT_ID = "commentId";
	private final String CREATED_TIME = "created_time";
	private final String ID = "id";

	/**
	 * Category values are compared case-sensitively with equals.
	 */
	private final String CATEGORY_SYSTEM = "SYSTEM";
	private final String CATEGORY_CONTRARY = "CONTRARY";
	private final String CATEGORY_DYNAMIC = "DYNAMIC";

	// 消息
	public String msg;
	// 类别
	public int typeId;
	// 图片
	public int drawableId;

	public String commentId;
	// 可能是动态id
	public String topicId;
	public String messageType;
	public String category;
	public String userId;

	// 消息发送时间
	public String time;

	// 消息id
	public String id;

	/**
	 * Set only from a stored row; the JSON and network paths leave it false.
	 */
	public boolean isRead;

	public MessageItem(String jsonData) {
		parseJson(jsonData);
	}

	/**
	 * 
	 * @param data
	 *            从数据库获取的数据转化为item
	 **/
	public MessageItem(MessageData data) {
		parseData(data);
	}

	/**
	 * 
	 * @param info
	 *            从网络获取的数据转化为item
	 **/
	public MessageItem(Response.MessageInfo info) {
		parseMessageInfo(info);
	}

	private void parseData(MessageData data) {
		msg = data.title;
		topicId = data.topicId;
		messageType = data.messageType;
		category = data.category;
		// A null category falls to the dynamic branch, because equals is called on the constant.
		if (CATEGORY_SYSTEM.equals(category)) {
			drawableId = R.drawable.msg_system;
			typeId = R.string.msg_system;
		} else if (CATEGORY_CONTRARY.equals(category)) {
			drawableId = R.drawable.msg_contray;
			typeId = R.string.msg_contray;
		} else {
			// 其他都当成动态
			drawableId = R.drawable.msg_dynamic;
			typeId = R.string.msg_dynamic;
		}
		userId = data.user_id;
		commentId = data.commentId;
		time = data.createdTime;
		isRead = data.isRead;
		id = data.id;
	}

	/**
	 * Unlike parseData, this does not copy isRead, so items from the network start as unread.
	 */
	private void parseMessageInfo(Response.MessageInfo info) {
		msg = info.message;
		topicId = info.topicId;
		messageType = info.messageType;
		category = info.category;
		if (CATEGORY_SYSTEM.equals(category)) {
			drawableId = R.drawable.msg_system;
			typeId = R.string.msg_system;
		} else if (CATEGORY_CONTRARY.equals(category)) {
			drawableId = R.drawable.msg_contray;
			typeId = R.string.msg_contray;
		} else {
			// 其他都当成动态
			drawableId = R.drawable.msg_dynamic;
			typeId = R.string.msg_dynamic;
		}
		userId = info.userId;
		commentId = info.commentId;
		time = info.createdTime;
		id = info.id;
	}

	/**
	 * 
	 * @param jsonData
	 *            push 接收到的数据
	 */
	private void parseJson(String jsonData) {

		JSONObject obj = null;
		try {
			// Malformed input throws JSONException, which is caught below. Fields parsed before
			// the failure keep their values, and the rest stay null or 0.
			obj = new JSONObject(jsonData);
			if (obj.has(TITLE)) {
				msg = obj.getString(TITLE);
			}
			if (obj.has(PARAM)) {
				// param is itself a JSON-encoded string, so it is read as text and parsed a second
				// time.
				String strParam = obj.getString(PARAM);
				JSONObject param = new JSONObject(strParam);
				if (param.has(TOPIC_ID)) {
					topicId = param.getString(TOPIC_ID);
				}

				if (param.has(MESSAGE_TYPE)) {
					messageType = param.getString(MESSAGE_TYPE);
				}

				// Icon and label are assigned only when category is present; otherwise drawableId
				// and typeId stay 0, unlike in the other two parse paths.
				if (param.has(CATEGORY)) {
					category = param.getString(CATEGORY);

					if (CATEGORY_SYSTEM.equals(category)) {
						drawableId = R.drawable.msg_system;
						typeId = R.string.msg_system;
					} else if (CATEGORY_CONTRARY.equals(category)) {
						drawableId = R.drawable.msg_contray;
						typeId = R.string.msg_contray;
					} else {
						// 其他都当成动态
						drawableId = R.drawable.msg_dynamic;
						typeId = R.string.msg_dynamic;
					}
				}

				if (param.has(USER_ID)) {
					userId = param.getString(USER_ID);
				}

				if (param.has(COMMENT_ID)) {

					commentId = param.getString(COMMENT_ID);
				}

				// This push key is snake_case created_time, unlike the camelCase keys around it.
				if (param.has(CREATED_TIME)) {
					time = param.getString(CREATED_TIME);
				}

				if (param.has(ID)) {
					id = param.getString(ID);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
