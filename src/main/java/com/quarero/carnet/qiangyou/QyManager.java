/*
 * Tracks how many times each points-earning event (sign-in, mirror, record, topic, comment) has
 * happened today and compares those counts with the daily limits from the cached event rules.
 * Every counter and the rules response go into one SPUtils file as a string "yyyy-MM-dd#value", so
 * anything written on an earlier day counts as absent or reset. The addXxxTimes methods increment
 * a counter, the setXxxTimesToOver methods pin it at Integer.MAX_VALUE, and the isXxxTimesOver
 * methods report true only when today's rules and today's counter both exist and the counter has
 * reached its limit. Rules must first be stored through saveEventRules, which
 * QyApiManager.getEventRules does on success. The class also reports device-connection state and
 * supplies fixed request parameters.
 */
package com.quarero.carnet.qiangyou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.kit.SPUtils;
import com.quarero.carnet.qiangyou.bean.EventRuleInfo;
import com.quarero.carnet.util.TimaUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @desc: 积分事件次数管理类
 *
 */
public class QyManager {

    private static final String TAG = "QyManager";

    public static final String KEY_COMMENT = "key_comment";
    public static final String KEY_TOPIC = "key_topic";

    // 缓存键及分隔符
    private static final String SEPARATOR = "#";
    /**
     * Holds the whole raw rules JSON response behind the date prefix, not a count.
     */
    private static final String RULES_KEY = "qy_rules";
    private static final String SIGN_TIMES_KEY = "sign_times";
    private static final String MIRROR_TIMES_KEY = "mirror_times";
    private static final String RECORD_TIMES_KEY = "record_times";
    private static final String TOPIC_TIMES_KEY = "topic_times";
    private static final String COMMENT_TIMES_KEY = "comment_times";

    // SP文件名
    private static final String SP_FILE_NAME = "TrineaAndroidCommon";

    /**
     * When true, every isXxxTimesOver returns true, and QyApiManager.getEventRules and
     * getUserPoint return without sending a request.
     */
    public static boolean isQyClose = false;

    /**
     * APP连接设备情况，连接返回true
     */
    public static boolean isConnectedWithDevice(Context context) {
        // DR连接情况
        boolean connectDr = !context
                .getSharedPreferences("SP_CONNECTED_DR", Context.MODE_PRIVATE)
                .getAll().isEmpty();
        // 镜像连接情况
        boolean connectMirror = context
                .getSharedPreferences("sp_connected_mirror", Context.MODE_PRIVATE)
                .getBoolean("mirror_connected_key", false);
        // Back 开启情况
        boolean connectBack = context
                .getSharedPreferences("SP_BACK", Context.MODE_PRIVATE)
                .getBoolean("key_connect", false);
        Log.d(TAG, "isConnectedWithDevice isDrConnected: " + connectDr
                + " isMirrorConnected: " + connectMirror + " isBackOpen: " + connectBack);
        // Any one of the three sources is enough; the DR check counts as connected when
        // SP_CONNECTED_DR holds any entry at all, whatever its values.
        return connectDr || connectMirror || connectBack;
    }

    /**
     * 是否第一次展示
     */
    public static boolean isShowFirst(Context context, String key) {
        // The default of true makes a key that was never written count as a first showing; false
        // is stored at once, so the first call returns true and every later call returns false
        // until the key is removed.
        boolean firstShow = SPUtils.getInstance(SP_FILE_NAME).getBoolean(key, true);
        if (firstShow) {
            SPUtils.getInstance(SP_FILE_NAME).put(key, false);
        }
        return firstShow;
    }

    public static void saveEventRules(Context context, String rules) {
        // A null or empty rules string is skipped by putDatedString, so rules cached earlier stay
        // in place.
        putDatedString(context, RULES_KEY, rules);
    }

    /**
     * 清除所有的次数
     */
    public static void clearAllSavedTimes() {
        // Only the five counters are removed; the cached rules under RULES_KEY are kept.
        SPUtils.getInstance(SP_FILE_NAME).remove(SIGN_TIMES_KEY);
        SPUtils.getInstance(SP_FILE_NAME).remove(MIRROR_TIMES_KEY);
        SPUtils.getInstance(SP_FILE_NAME).remove(RECORD_TIMES_KEY);
        SPUtils.getInstance(SP_FILE_NAME).remove(TOPIC_TIMES_KEY);
        SPUtils.getInstance(SP_FILE_NAME).remove(COMMENT_TIMES_KEY);
    }

    public static void addSignTimes(Context context) {
        addTimes(context, SIGN_TIMES_KEY);
    }

    public static boolean isSignTimesOver(Context context) {
        // Each isXxxTimesOver passes a getter that picks its own limit field from the parsed
        // rules, while checkTimesOver holds the shared logic.
        return checkTimesOver(context, SIGN_TIMES_KEY, new TimesGetter() {
            @Override
            public int getTimes(EventRuleInfo rules) {
                return rules.signTimes;
            }
        });
    }

    public static void setSignTimesToOver(Context context) {
        setTimesOver(context, SIGN_TIMES_KEY);
    }

    public static void addMirrorTimes(Context context) {
        addTimes(context, MIRROR_TIMES_KEY);
    }

    public static boolean isMirrorTimesOver(Context context) {
        return checkTimesOver(context, MIRROR_TIMES_KEY, new TimesGetter() {
            @Override
            public int getTimes(EventRuleInfo rules) {
                return rules.mirrorScreenTimes;
            }
        });
    }

    public static void setMirrorTimesToOver(Context context) {
        setTimesOver(context, MIRROR_TIMES_KEY);
    }

    public static void addRecordTimes(Context context) {
        addTimes(context, RECORD_TIMES_KEY);
    }

    public static boolean isRecordTimesOver(Context context) {
        return checkTimesOver(context, RECORD_TIMES_KEY, new TimesGetter() {
            @Override
            public int getTimes(EventRuleInfo rules) {
                return rules.recordTimes;
            }
        });
    }

    public static void setRecordTimesToOver(Context context) {
        setTimesOver(context, RECORD_TIMES_KEY);
    }

    public static void addTopicTimes(Context context) {
        addTimes(context, TOPIC_TIMES_KEY);
    }

    public static boolean isTopicTimesOver(Context context) {
        return checkTimesOver(context, TOPIC_TIMES_KEY, new TimesGetter() {
            @Override
            public int getTimes(EventRuleInfo rules) {
                return rules.sendTopicTimes;
            }
        });
    }

    public static void setTopicTimesToOver(Context context) {
        setTimesOver(context, TOPIC_TIMES_KEY);
    }

    public static void addCommentTimes(Context context) {
        addTimes(context, COMMENT_TIMES_KEY);
    }

    public static boolean isCommentTimesOver(Context context) {
        return checkTimesOver(context, COMMENT_TIMES_KEY, new TimesGetter() {
            @Override
            public int getTimes(EventRuleInfo rules) {
                return rules.sendCommentTimes;
            }
        });
    }

    public static void setCommentTimesToOver(Context context) {
        setTimesOver(context, COMMENT_TIMES_KEY);
    }

    // ================== 验证次数 ===============

    private static void setTimesOver(Context context, String key) {
        // Integer.MAX_VALUE is at least as large as any limit, so the counter reads as over for
        // the rest of today, and addTimes leaves it unchanged.
        putDatedInt(context, key, Integer.MAX_VALUE);
    }

    private static void addTimes(Context context, String key) {
        // A counter that is missing or dated another day restarts from 0: stored "<yesterday>#3"
        // writes "<today>#1", while stored "<today>#3" writes "<today>#4".
        int times = 0;
        SavedTimes st = readSavedTimes(key);
        if (st != null) {
            String date = st.date;
            String currentDate = formatDate(System.currentTimeMillis());
            if (currentDate.equals(date)) {
                times = Integer.parseInt(st.count);
            }
        }
        // Without this guard a pinned counter would wrap to Integer.MIN_VALUE and fall below every
        // limit.
        if (times != Integer.MAX_VALUE) {
            times += 1;
        }
        putDatedInt(context, key, times);
    }

    /**
     * 分别从缓存和规则中获取次数比较
     */
    private static boolean checkTimesOver(Context context, String key, TimesGetter getter) {
        // A forced close reports every event as over, so callers stop counting toward points.
        if (isQyClose) {
            // 直接强行关闭，此方法不再生效
            return true;
        }
        if (key == null || getter == null) {
            return false;
        }
        SavedTimes st = readSavedTimes(RULES_KEY);
        // With no cached rules the event is never treated as over.
        if (st == null) return false;
        String rules = st.count;
        String ruleDate = st.date;
        // 当前时间验证
        String currentDate = formatDate(System.currentTimeMillis());
        // Rules cached on an earlier day are ignored, and checks return false until the rules are
        // saved again today.
        if (!ruleDate.equals(currentDate)) {
            return false;
        }
        // 规则中的Times
        EventRuleInfo info = QyApiManager.parseResultForEventRules(rules);
        // A response whose status is not "0000", or one that cannot be parsed, gives null and
        // therefore false.
        if (info == null) return false;
        int limitTimes = getter.getTimes(info);
        // A limit of -1 makes this event never count as over.
        if (limitTimes == -1) return false;

        // 本地缓存Times
        st = readSavedTimes(key);
        if (st == null) return false;
        String date = st.date;
        int savedTimes = Integer.parseInt(st.count);
        // ruleDate already equals today here, so a counter from an earlier day never counts; with
        // a limit of 3, "<today>#3" gives true and "<today>#2" gives false.
        boolean isOver = ruleDate.equals(date) && savedTimes >= limitTimes;
        if (isOver) {
            Log.d(TAG, "isTimesOver true -- key: " + key + " times: " + savedTimes);
        }
        return isOver;
    }

    private static SavedTimes readSavedTimes(String key) {
        String timesInfo = SPUtils.getInstance(SP_FILE_NAME).getString(key);
        if (timesInfo != null) {
            // The split is at the first '#', and the date part never contains one, so any '#'
            // inside the rules JSON stays in the count part.
            int index = timesInfo.indexOf(SEPARATOR);
            if (index != -1) {
                SavedTimes st = new SavedTimes();
                st.date = timesInfo.substring(0, index);
                st.count = timesInfo.substring(index + 1);
                return st;
            }
        }
        // A missing value, or one with no separator, gives null.
        return null;
    }

    private static void putDatedString(Context context, String key, String stringValue) {
        if (!TextUtils.isEmpty(stringValue)) {
            String currentDate = formatDate(System.currentTimeMillis());
            String dateValue = currentDate + SEPARATOR + stringValue;
            SPUtils.getInstance(SP_FILE_NAME).put(key, dateValue);
        }
    }

    private static void putDatedInt(Context context, String key, int count) {
        String currentDate = formatDate(System.currentTimeMillis());
        String dateValue = currentDate + SEPARATOR + count;
        SPUtils.getInstance(SP_FILE_NAME).put(key, dateValue);
    }

    private static String formatDate(long milliseconds) {
        // The day boundary follows the device's default time zone, which is why counters reset at
        // local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(milliseconds));
    }

    /**
     * 获取IMEI
     */
    public static @SuppressLint({"MissingPermission", "HardwareIds"})
    String getIMEI(Context context) {
        return TimaUtils.getTimaIMEI(context);
    }

    /**
     * 获取合作伙伴号
     */
    public static String getPartnerNo() {
        // A fixed partner number, sent as partnerNo by QyApiManager.getIndexPage and added by
        // rebuildUrl.
        return "PE0001";
    }

    /**
     * 获取账户类型
     */
    public static String getAcctNoType() {
        // The fixed account type that rebuildUrl appends as acctNoType.
        return "1";
    }

    /**
     * Picks one event's daily limit out of the parsed rules.
     */
    private interface TimesGetter {
        int getTimes(EventRuleInfo rules);
    }

    /**
     * count holds integer text for counters but the raw rules JSON for RULES_KEY.
     */
    private static class SavedTimes {
        String date;
        String count;
    }

}
