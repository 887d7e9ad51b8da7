/*
 * ORMLite entity for the tb_abn table. The database generates id on insert, and aid, date, depict
 * and deviceType are stored in columns with the same names.
 */
package com.quarero.carnet.m.main.app.main.function.message.abnormal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//异常消息的数据库表
@DatabaseTable(tableName = "tb_abn")
public class AbnDBTable {
    @DatabaseField(generatedId = true)
    public int id;       //唯一id，自增
    @DatabaseField(columnName = "aid")
    public int aid;
    @DatabaseField(columnName = "date")
    public String date;
    @DatabaseField(columnName = "depict")
    public String depict;
    @DatabaseField(columnName = "deviceType")
    public String deviceType;
}
