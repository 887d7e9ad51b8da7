/*
 * ORMLite maps this class to the MessageData table, binding each public field to the column named
 * in its annotation. MessageItem reads these fields one by one to build the form it displays.
 */
package com.quarero.carnet.m.main.sns.dao.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "MessageData")
public class MessageData {
    /**
     * Because of generatedId, the database assigns this key when the row is inserted. It is
     * separate from the id column further down.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public int dbId;

    @DatabaseField(columnName = "comment_id")
    public String commentId;

    @DatabaseField(columnName = "category")
    public String category;

    @DatabaseField(columnName = "user_id")
    public String user_id;

    @DatabaseField(columnName = "id")
    public String id;

    @DatabaseField(columnName = "message_type")
    public String messageType;

    @DatabaseField(columnName = "title")
    public String title;

    @DatabaseField(columnName = "topic_id")
    public String topicId;

    /**
     * This is the only message source that carries a read flag; MessageItem copies it to isRead.
     */
    @DatabaseField(columnName = "read")
    public boolean isRead;

    @DatabaseField(columnName = "created_time")
    public String createdTime;

    @DatabaseField(columnName = "extend1")
    public String extend1;

    @DatabaseField(columnName = "extend2")
    public String extend2;
}
