/*
 * Opens the SQLite database abn_message.db at schema version 1 through ORMLite and hands out one
 * process-wide helper from getInstance. onCreate builds the AbnDBTable table, and onUpgrade drops
 * that table and then rebuilds it by calling onCreate. DAOs are cached in daoCache under the
 * entity's simple class name. getAbnDao also keeps the AbnDBTable DAO in a field, so later calls
 * skip the lookup.
 */
package com.quarero.carnet.m.main.app.main.function.message.abnormal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class AbnDBHelper extends OrmLiteSqliteOpenHelper {
    private static AbnDBHelper instance;
    Dao<AbnDBTable, Integer> abnDao;
    private Map<String, Dao> daoCache = new HashMap<String, Dao>();

    public AbnDBHelper(Context context) {
        super(context, "abn_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AbnDBTable.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Any schema version change deletes every stored row. The true argument makes the drop
            // ignore errors, such as the table being absent.
            TableUtils.dropTable(connectionSource, AbnDBTable.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //此处使用单例模式
    public synchronized static AbnDBHelper getInstance(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity
        // that was passed in.
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (AbnDBHelper.class) {
                if (instance == null) {
                    instance = new AbnDBHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        // The cache key is the simple class name, so entity classes used with this helper need
        // distinct simple names.
        String className = clazz.getSimpleName();

        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    //获取数据库表对应的dao
    public Dao<AbnDBTable, Integer> getAbnDao() throws SQLException {
        if (abnDao == null) {
            abnDao = getDao(AbnDBTable.class);
        }
        return abnDao;
    }

    @Override
    public void close() {
        super.close();
        for (String key : daoCache.keySet()) {
            Dao dao = daoCache.get(key);
        }
    }
}
