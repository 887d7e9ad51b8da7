/*
 * Keeps one DBManager instance that stores MessageItem data as MessageData rows through ORMLite.
 * Rows are upserted and deleted by topic_id, and read back per user by _id range, ordered by
 * created_time. Every public method acquires the helper lazily and releases it in a finally block,
 * so each call opens and releases the database on its own. SQL failures are printed and reported
 * only through the return value (-1, null or an empty list).
 */
package com.quarero.carnet.m.main.sns.dao.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quarero.carnet.m.main.sns.dao.db.table.MessageData;
import com.quarero.carnet.m.main.sns.entity.MessageItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * The helper is non-null only during a call. releaseHelper sets it back to null.
     */
    private DataBaseHelper helper = null;
    private static DBManager manager = null;
    private Context appContext;

    /**
     * 构造方法私有化
     */
    private DBManager(Context context) {
        this.appContext = context;
    }

    /**
     * This is reached again after each release, so every public call obtains a fresh helper
     * reference from OpenHelperManager.
     */
    private DataBaseHelper getHelper() {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(appContext, DataBaseHelper.class);
        }
        return helper;
    }

    /**
     * Creation happens under a lock on the class, so only one instance is ever built. The context
     * from the first call is kept, and contexts passed later are ignored.
     */
    public static DBManager getInstance(Context context) {
        synchronized (DBManager.class) {
            if (manager == null) {
                manager = new DBManager(context);
            }
            return manager;
        }
    }

    /**
     * 释放资源
     */
    private void releaseHelper() {
        // The null guard pairs each getHelper acquisition with exactly one release, even when
        // nested calls both reach a finally block.
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }


    /**
     * Returns 0 for null input, -1 on a SQL error, and otherwise the row count from the insert or
     * the update.
     */
    public int addMessage(MessageItem info) {
        int ret = 0;
        if (info == null) {

            return ret;
        } else {

            MessageData msg = new MessageData();
            msg.title = info.msg;
            msg.topicId = info.topicId;
            msg.category = info.category;
            msg.commentId = info.commentId;
            msg.createdTime = info.time;
            msg.messageType = info.messageType;
            msg.user_id = info.userId;
            msg.isRead = info.isRead;
            msg.id = info.id;
            try {
                Dao<MessageData, Integer> userDao = getHelper().getMsgDao();

                // The three interdiction types always insert a new row, even if the topic already
                // has one. Every other type is stored as an upsert keyed on topic_id.
                if (msg.messageType.equals("INTERDICTION_TOPIC")
                        || msg.messageType.equals("INTERDICTION_COMMENT")
                        || msg.messageType.equals("INTERDICTION_REPORT")) {

                    ret = userDao.create(msg);
                } else {
                    QueryBuilder<MessageData, Integer> builder = userDao.queryBuilder();
                    Where<MessageData, Integer> where = builder.where();
                    where.eq("topic_id", msg.topicId);
                    List<MessageData> list = where.query();
                    int size = list.size();
                    if (size > 0) {
                        // The nested call reuses the helper that is already open, then releases it
                        // and sets it to null in its own finally block. The outer finally
                        // therefore finds null and skips a second release.
                        ret = updateMessage(info);
                    } else {
                        ret = userDao.create(msg);
                    }
                }


            } catch (SQLException e) {
                e.printStackTrace();
                ret = -1;
            } finally {
                releaseHelper();
            }
            return ret;
        }
    }

    /**
     * Removes every row for the topic. It returns the deleted count, or keeps -1 if a SQL error
     * occurs.
     */
    public int deleteMsg(String topicId) {
        int ret = -1;
        try {

            Dao<MessageData, Integer> userDao = getHelper().getMsgDao();
            DeleteBuilder<MessageData, Integer> builder = userDao.deleteBuilder();
            Where<MessageData, Integer> where = builder.where();
            where.eq("topic_id", topicId);
            ret = builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();

        } finally {
            releaseHelper();
        }
        return ret;
    }


    /**
     * This reads all of the user's rows in descending created_time order and takes the dbId of the
     * first one, so it returns the newest row rather than necessarily the highest _id. The result
     * is -1 when there are no rows or the query fails.
     */
    public long getMaxRowId(String userId) {
        long id = -1;
        List<MessageData> list = getMessages(0, false, userId);
        if (list != null && !list.isEmpty()) {
            id = list.get(0).dbId;
        }

        return id;
    }

    /**
     * Selects the user's rows with _id from startRowId up to newRowId. Returns null on SQL error.
     */
    public List<MessageData> getMessages(int startRowId, int newRowId, boolean first, String userId) {
        // Both bounds are inclusive. For example, startRowId 5 and newRowId 9 return the user's
        // rows with _id 5 through 9. Passing true for first sorts by created_time ascending, and
        // false sorts descending.
        List<MessageData> list = null;
        try {
            Dao<MessageData, Integer> userDao = getHelper().getMsgDao();
            QueryBuilder<MessageData, Integer> builder = userDao.queryBuilder();
            builder.orderBy("created_time", first);

            Where<MessageData, Integer> where = builder.where();
            list = where.le("_id", newRowId).and().ge("_id", startRowId).and().eq("user_id", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }
        return list;

    }

    public List<MessageData> getMessages(int startRowId, boolean first, String userId) {
        // Starting with an empty list means a SQL error returns an empty list, not null, unlike
        // the bounded overload.
        List<MessageData> list = new ArrayList<>();

        try {
            Dao<MessageData, Integer> userDao = getHelper().getMsgDao();
            QueryBuilder<MessageData, Integer> builder = userDao.queryBuilder();
            builder.orderBy("created_time", first);

            Where<MessageData, Integer> where = builder.where();

            list = where.ge("_id", startRowId).and().eq("user_id", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            releaseHelper();
        }

        return list;
    }


    /**
     * Overwrites the listed columns on every row that matches topic_id and leaves topic_id itself
     * unchanged. It returns the number of rows changed, 0 for null input, or -1 on a SQL error.
     */
    public int updateMessage(MessageItem info) {
        int ret = 0;
        if (info == null) {

            return ret;
        } else {
            try {

                Dao<MessageData, Integer> userDao = getHelper().getMsgDao();

                UpdateBuilder<MessageData, Integer> builder = userDao.updateBuilder();
                builder.updateColumnValue("read", info.isRead);
                builder.updateColumnValue("title", info.msg);
                builder.updateColumnValue("category", info.category);
                builder.updateColumnValue("comment_id", info.commentId);
                builder.updateColumnValue("created_time", info.time);
                builder.updateColumnValue("message_type", info.messageType);
                builder.updateColumnValue("user_id", info.userId);
                // This writes the "id" column, which is a different column name from the "_id"
                // used by the range queries.
                builder.updateColumnValue("id", info.id);
                Where<MessageData, Integer> where = builder.where();
                where.eq("topic_id", info.topicId);
                ret = builder.update();
            } catch (SQLException e) {
                e.printStackTrace();
                ret = -1;
            } finally {
                releaseHelper();
            }
        }
        return ret;
    }

}
