/*
 * Stores and reads social messages in a local SQLite table through ORMLite. Each public method
 * gets the DataBaseHelper from getHelper, runs one ORMLite builder against the MessageData DAO and
 * releases the helper in a finally block, so the helper is acquired and released per call rather
 * than held. addMessage turns a MessageItem into a MessageData row and either inserts it or hands
 * off to updateMessage when the topic id is already stored. getMaxRowId builds on the
 * three-argument getMessages. SQL failures are printed and returned as -1, null or an empty list
 * instead of being thrown.
 */
package com.quarero.app.main.sns.dao.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quarero.app.main.sns.dao.db.table.MessageData;
import com.quarero.app.main.sns.entity.MessageItem;
import com.quarero.carnet.m.main.push.db.XOpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据 数据库帮助类
 */
public class DBManager {

    private Context appContext = null;

    private DataBaseHelper helper = null;

    private static DBManager manager = null;

    private DBManager(Context c) {
        appContext = c;
    }

    /**
     * Lazily creates the single instance under a class lock. The context from the first call is
     * the one kept, and later arguments are ignored.
     */
    public static DBManager getInstance(Context appContext) {
        synchronized (DBManager.class) {
            if (manager == null) {
                manager = new DBManager(appContext);
            }
            return manager;
        }
    }

    // --------------------------msg--------------------------

    public int addMessage(MessageItem item) {
        // A null item counts as 0 rows written, the same as in updateMessage.
        if (item == null)
            return 0;
        // Copies the item field by field into a new row; dbId is left for the generated _id column
        // to fill.
        MessageData msgData = new MessageData();
        msgData.title = item.msg;
        msgData.topicId = item.topicId;
        msgData.category = item.category;
        msgData.commentId = item.commentId;
        msgData.createdTime = item.time;
        msgData.messageType = item.messageType;
        msgData.user_id = item.userId;
        msgData.isRead = item.isRead;
        msgData.id = item.id;
        try {
            Dao<MessageData, Integer> msgDao = getHelper().getMsgDao();
            //如果相同topicId消息，则更新消息
            List<MessageData> results;
            // The three INTERDICTION_ types are always inserted as new rows, so several can share
            // one topic id; every other type is deduplicated by topic_id. A null messageType
            // throws NullPointerException here, which the SQLException catch does not handle.
            if (msgData.messageType.equals("INTERDICTION_TOPIC") || msgData.messageType.equals("INTERDICTION_COMMENT") || msgData.messageType.equals("INTERDICTION_REPORT")) {
                return msgDao.create(msgData);
            } else {
                // For example, a second message for topic 42 finds the earlier row and overwrites
                // it through updateMessage, keeping one row for that topic. updateMessage's own
                // finally releases the helper first, so the outer release finds the field null and
                // skips.
                results = msgDao.queryBuilder().where().eq("topic_id", msgData.topicId).query();
                if (results.size() > 0) {
                    return updateMessage(item);
                } else {
                    return msgDao.create(msgData);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // -1 marks a SQL error; otherwise create and update return the number of rows they
            // affected.
            return -1;
        } finally {
            releaseHelper();
        }
    }

    /**
     * 根据TopicId来更新消息
     */
    public int updateMessage(MessageItem item) {
        if (item == null)
            return 0;

        try {
            Dao<MessageData, Integer> msgDao = getHelper().getMsgDao();
            UpdateBuilder<MessageData, Integer> updateBuilder = msgDao.updateBuilder();
            // Rewrites every column except _id and topic_id on all rows matching the topic id. The
            // returned count can exceed 1 when interdiction inserts left several rows for one
            // topic.
            updateBuilder.updateColumnValue("read", item.isRead);
            updateBuilder.updateColumnValue("title", item.msg);
            updateBuilder.updateColumnValue("category", item.category);
            updateBuilder.updateColumnValue("comment_id", item.commentId);
            updateBuilder.updateColumnValue("created_time", item.time);
            updateBuilder.updateColumnValue("message_type", item.messageType);
            updateBuilder.updateColumnValue("user_id", item.userId);
            updateBuilder.updateColumnValue("id", item.id);
            updateBuilder.where().eq("topic_id", item.topicId);
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            releaseHelper();
        }

    }

    public List<MessageData> getMessages(int minId, int maxId, boolean asc, String user_id) {
        List<MessageData> list = null;
        try {
            QueryBuilder<MessageData, Integer> builder = getHelper().getMsgDao().queryBuilder();
            // Keeps one user's rows whose _id lies in the inclusive range [minId, maxId].
            // created_time is a text column, so the ordering is textual. Returns null if the query
            // fails.
            builder.orderBy("created_time", asc);
            list = builder.where().le("_id", maxId).and().ge("_id", minId).and().eq("user_id", user_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }

        return list;
    }

    /**
     * 从数据库取得数据，按时间排序
     *
     * @param maxId 起始
     */
    public List<MessageData> getMessages(int maxId, boolean asc, String user_id) {
        // Starting from an empty list means a failed query returns empty, not null.
        List<MessageData> list = new ArrayList<>();
        try {
            QueryBuilder<MessageData, Integer> builder = getHelper().getMsgDao().queryBuilder();
            builder.orderBy("created_time", asc);
            list = builder.where().ge("_id", maxId).and().eq("user_id", user_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return list;
    }

    /**
     * 取得该用户最新一条消息的数据库Id，没有则返回-1
     */
    public long getMaxRowId(String user_id) {
        // A lower bound of 0 selects all of the user's rows, because generated ids start at 1.
        // Rows are sorted by created_time descending, so the first dbId is the row with the latest
        // created_time, not necessarily the highest _id.
        List<MessageData> list = getMessages(0, false, user_id);
        if (list != null && !list.isEmpty()) {
            return list.get(0).dbId;
        } else {
            return -1;
        }
    }

    /**
     * 删除指定TopicId的数据
     */
    public int deleteMsg(String topicId) {
        try {
            // Removes every row with this topic id, including repeated interdiction rows. Returns
            // -1 only when the delete throws.
            DeleteBuilder<MessageData, Integer> deleteBuilder = getHelper().getMsgDao().deleteBuilder();
            deleteBuilder.where().eq("topic_id", topicId);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return -1;
    }

    // --------------------------msg--------------------------

    // --------------------------helper--------------------------

    private DataBaseHelper getHelper() {
        // The helper is cached only from getHelper until the next releaseHelper;
        // XOpenHelperManager is asked for it by class.
        if (helper == null) {
            helper = (DataBaseHelper) XOpenHelperManager.getHelper(appContext, DataBaseHelper.class);
        }
        return helper;
    }

    private void releaseHelper() {
        // Clearing the field after release makes a second call in a row do nothing.
        if (helper != null) {
            XOpenHelperManager.releaseHelper(DataBaseHelper.class);
            helper = null;
        }
    }

    // --------------------------helper--------------------------
}
