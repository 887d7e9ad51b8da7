/*
 * Stores, lists and deletes AbnDBTable rows through an ORMLite DAO taken once from the shared
 * AbnDBHelper. Every method catches SQLException and only prints it, so callers get no signal that
 * a call failed.
 */
package com.quarero.carnet.m.main.app.main.function.message.abnormal;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AbnDBDao {
    private Context context;        //上下文
    private Dao<AbnDBTable, Integer> abnDaoOpe;
    private AbnDBHelper helper;

    public AbnDBDao(Context context) {
        this.context = context;
        try {
            helper = AbnDBHelper.getInstance(this.context);
            // If this lookup throws, abnDaoOpe stays null for the lifetime of this object.
            abnDaoOpe = helper.getAbnDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 增加一条数据
     *
     * @param table 数据
     */
    public void add(AbnDBTable table) {
        try {
            abnDaoOpe.create(table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询出所有数据，按id倒序排列，最新的排最上面
     */
    public List<AbnDBTable> query() {
        // The method returns null when the query throws, so callers must handle null as well as an
        // empty list.
        List<AbnDBTable> list = null;
        try {
            list = abnDaoOpe.queryBuilder().orderBy("id", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * 删除一条记录
     *
     * @param id id值
     */
    public void delete(int id) {
        try {
            abnDaoOpe.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
