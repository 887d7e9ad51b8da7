/*
 * OrmLite maps each annotated field to a column of the ad_info table; a field without columnName
 * uses its field name as the column name.
 */
package com.quarero.carnet.m.main.push.ad;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 广告信息, as pushed or listed by the server and kept in the carnet database.
 */
@DatabaseTable(tableName = "ad_info")
public class AdInfo {

    /** Local autoincrement key, separate from the server id string. */
    @DatabaseField(columnName = "_id", generatedId = true)
    public long dbId;

    /**
     * The server's id, stored as text with no unique constraint in this table.
     */
    @DatabaseField
    public String id;
    @DatabaseField
    public String title;
    /**
     * Start, end and update times are kept as plain strings, so any ordering on them compares
     * text.
     */
    @DatabaseField
    public String startTime;
    @DatabaseField
    public String endTime;
    /** PushConstant.AdStatus */
    @DatabaseField
    public String status;
    @DatabaseField
    public String displayTime;
    /** PushConstant.AdLocation */
    @DatabaseField
    public String location;
    @DatabaseField
    public String adUrl;
    @DatabaseField
    public String describe;
    @DatabaseField
    public String downloadUrl;
    @DatabaseField
    public String serAdInfoTag;
    @DatabaseField
    public String updateDate;
}
