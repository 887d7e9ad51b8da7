/*
 * Gson model of a user's VIP state: the current VIP record plus a list of right maps, which
 * UserManage stores, merges and checks.
 */
package com.quarero.carnet.user;

import java.util.HashMap;
import java.util.List;

/**
 * 用户VIP信息
 */

public class UserVipInfo {
    public VipInfo vipInfo;

    public VipRightInfo vipRightInfo;

    /**
     * 有VIP信息即为VIP，不论有没有过期（同 UserManage.isVIP）
     */
    public boolean isVIP() {
        // Presence alone decides the result; startTime and endTime are not checked.
        return vipInfo != null;
    }

    /**
     * Holds the current VIP record; UserManage.isVIP() only tests that one exists.
     */
    public static class VipInfo {
        /**
         * VIP信息ID
         */
        public long vipInfoId;
        /**
         * VIP名称
         */
        public String name;

        /**
         * VIP等级
         */
        public int level;
        /**
         * VIP生效结束时间
         */
        public long endTime;
        /**
         * VIP生效开始时间
         */
        public long startTime;

        @Override
        public String toString() {
            return "VipInfo{" +
                    "vipInfoId=" + vipInfoId +
                    ", name='" + name + '\'' +
                    ", level=" + level +
                    ", endTime=" + endTime +
                    ", startTime=" + startTime +
                    '}';
        }
    }

    /**
     * Each list element maps right names to values; UserManage.getRightList merges them all, and
     * later maps win on duplicate keys.
     */
    public static class VipRightInfo {
        /**
         * 权益功能列表
         */
        public List<HashMap<String, String>> rightList;

        @Override
        public String toString() {
            return "VipRightInfo{" +
                    "rightList=" + rightList +
                    '}';
        }
    }

    /**
     * Prints the nested VipInfo and VipRightInfo through their own toString methods.
     */
    @Override
    public String toString() {
        return "UserVipInfo{" +
                "vipInfo=" + vipInfo +
                ", vipRightInfo=" + vipRightInfo +
                '}';
    }
}
