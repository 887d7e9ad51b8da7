/*
 * An ORMLite SQLite open helper for a database that holds a single MessageData table; DBManager
 * obtains it through OpenHelperManager. The table is created when the database is first made. Any
 * version change drops the table and rebuilds it, so every stored message is lost.
 */
package com.quarero.carnet.m.main.sns.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quarero.carnet.base.log.Logger;
import com.quarero.carnet.m.main.sns.dao.db.table.MessageData;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "sns_message.db";
    /**
     * Changing this value runs onUpgrade on the next open, which discards every stored message.
     */
    private static final int DATABASE_VERSION = 1;


    /**
     * The DAO is built once per helper instance and reused by later calls.
     */
    private Dao<MessageData, Integer> msgDao;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Dao<MessageData, Integer> getMsgDao() throws SQLException {
        if (msgDao == null) {
            msgDao = getDao(MessageData.class);
        }
        return msgDao;
    }


    // 数据库第一次创建时，会调用onCreate
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // A failure here is only printed and is not rethrown to the caller.
            TableUtils.createTable(connectionSource, MessageData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 当数据库版本升级时，会调用onUpgrade
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Logger.d("xxx onUpgrade-------");
        try {
            // Passing true ignores errors such as the table being missing, so the recreate step
            // still runs.
            TableUtils.dropTable(connectionSource, MessageData.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
