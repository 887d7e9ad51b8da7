/*
 * OrmLite open helper for carnet.db, which holds only the ad_info table. XOpenHelperManager
 * creates it by reflection, and that needs the public Context constructor.
 */
package com.quarero.carnet.m.main.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quarero.carnet.m.main.push.ad.AdInfo;

import java.sql.SQLException;

/**
 * The carnet database: pushed ads.
 */
public class DBCarNetHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "carnet.db";

    /**
     * Raising this makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    public DBCarNetHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AdInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Upgrading drops ad_info and recreates it empty, so every stored ad is lost. The true
            // flag ignores drop errors, such as a missing table.
            TableUtils.dropTable(connectionSource, AdInfo.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
