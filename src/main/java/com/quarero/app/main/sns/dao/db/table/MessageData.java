/*
 * Defines how ORMLite maps one stored message to the MessageData table. The column names are the
 * literal strings that DBManager's query, update and delete builders use, so renaming a column
 * means changing both places.
 */
package com.quarero.app.main.sns.dao.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MessageData")
public class MessageData {

    @DatabaseField(columnName = "_id", generatedId = true)
    public int dbId;

    /** 消息内容 */
    @DatabaseField(columnName = "title")
    public String title;

    /** 消息id */
    @DatabaseField(columnName = "id")
    public String id;

    /** 与动态相关则为其对应Id */
    @DatabaseField(columnName = "topic_id")
    public String topicId;

    /** 可以是评论也可以是回复的评论 */
    @DatabaseField(columnName = "comment_id")
    public String commentId;

    /** 消息类别 */
    @DatabaseField(columnName = "category")
    public String category;

    /** 时间 */
    @DatabaseField(columnName = "created_time")
    public String createdTime;

    /** 消息类型 */
    @DatabaseField(columnName = "message_type")
    public String messageType;

    @DatabaseField(columnName = "user_id")
    public String user_id;

    @DatabaseField(columnName = "read")
    public boolean isRead;

    /**
     * extend1 and extend2 are mapped to columns but are not set by DBManager or read by
     * MessageItem.
     */
    @DatabaseField(columnName = "extend1")
    public String extend1;

    @DatabaseField(columnName = "extend2")
    public String extend2;

}
