/*
 * Opens the sns_message.db SQLite database and keeps the MessageData table matched to the schema
 * version. onCreate builds the table on first open. onUpgrade drops the table, discarding every
 * stored message, and rebuilds it through onCreate. getMsgDao lazily caches the DAO that DBManager
 * uses for every query.
 */
package com.quarero.app.main.sns.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quarero.app.main.sns.dao.db.table.MessageData;

import java.sql.SQLException;

/**
 * 数据库操作类
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	// 数据库名
	private static final String DATABASE_NAME = "sns_message.db";

	// 数据库版本
	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {

		try {

			// 消息
			TableUtils.createTable(connectionSource, MessageData.class);

		} catch (SQLException e) {

			// A creation failure is only printed, which leaves the database without the table.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {

		try {

			// 消息
			TableUtils.dropTable(connectionSource, MessageData.class, true);
			// Reusing onCreate makes the rebuilt table identical to the one a fresh install
			// creates.
			onCreate(sqliteDatabase, connectionSource);

		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	// -----------dao---------------

	// 消息
	private Dao<MessageData, Integer> msgDao;

	public Dao<MessageData, Integer> getMsgDao() throws SQLException {
		// Created on first request for each helper instance and reused after that.
		if (msgDao == null) {
			msgDao = getDao(MessageData.class);
		}
		return msgDao;
	}
}
