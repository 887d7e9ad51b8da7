/*
 * Writes and deletes ad rows in the carnet database through an OrmLite DAO. Each operation gets
 * the shared helper through XOpenHelperManager, which adds one to its use count, and its finally
 * block releases it again. The helper is therefore opened and closed around every call unless
 * another user holds it. SQL errors are printed and swallowed.
 */
package com.quarero.carnet.m.main.push.ad;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.quarero.carnet.m.main.push.PushConstant;
import com.quarero.carnet.m.main.push.db.DBCarNetHelper;
import com.quarero.carnet.m.main.push.db.XOpenHelperManager;

import java.sql.SQLException;

/**
 * 广告数据库操作
 */
public class AdDaoImp {

    private final Context context;

    public AdDaoImp(Context context) {
        // The application context is kept, so this object does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Saves the ad and returns its local row id, or -1 when it could not be saved.
     */
    public long addAdInfo(AdInfo adInfo) {
        try {
            getDao().create(adInfo);
            // create fills the generated _id into dbId, so the row id can be read back here.
            return adInfo.dbId;
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            XOpenHelperManager.releaseHelper(DBCarNetHelper.class);
        }
    }

    /**
     * Deletes the start-page ads.
     */
    public void delStartPage() {
        try {
            DeleteBuilder<AdInfo, Long> builder = getDao().deleteBuilder();
            builder.where().eq("location", new SelectArg(PushConstant.AdLocation.START_PAGE));
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            XOpenHelperManager.releaseHelper(DBCarNetHelper.class);
        }
    }

    private Dao<AdInfo, Long> getDao() throws SQLException {
        DBCarNetHelper helper = (DBCarNetHelper) XOpenHelperManager.getHelper(context, DBCarNetHelper.class);
        return helper.getDao(AdInfo.class);
    }
}
