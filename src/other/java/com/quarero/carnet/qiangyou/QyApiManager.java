/*
 * Calls the points service over HTTP to fetch the daily event rules, query a user's points, report
 * an event that earns points, look up the account number, and fetch the personal page URL. Each
 * call builds a parameter map, adds a "token" that createToken derives from that map, and sends
 * the map with OkHttp. The callback parses the JSON and routes it to a listener by RetStatus,
 * where "0000" means success. getEventRules also caches a successful response through
 * QyManager.saveEventRules, and QyManager.checkTimesOver later reparses that cache with
 * parseResultForEventRules. The QyManager.isQyClose flag stops getEventRules and getUserPoint
 * before any request is sent.
 */
package com.quarero.carnet.qiangyou;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarero.carnet.m.main.kit.ContextForever;
import com.quarero.carnet.m.main.kit.TimaConfig;
import com.quarero.carnet.m.main.lib.common.utils.okhttp.OkCallback;
import com.quarero.carnet.m.main.lib.common.utils.okhttp.OkHttp;
import com.quarero.carnet.qiangyou.bean.EventRuleInfo;
import com.quarero.carnet.util.DesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 积分相关接口管理类
 *
 */
public class QyApiManager {

    private static final String TAG = "QyApiManager";

    /**
     * Read once when the class is initialised, so every URL below is fixed to the host returned by
     * TimaConfig.hosts() at that moment.
     */
    private static final String HOST = TimaConfig.hosts().HOST_QY;

    // 获取积分规则
    private static final String EVENT_RULES_URL = HOST + "/QylInterface/timastar/getEventRules.do";
    // 获取当前可用积分
    private static final String USER_POINT_URL = HOST + "/QylInterface/timastar/getUserPoint.do";
    // 推送用户激活事件，获取对应事件触发的积分
    private static final String PUSH_ADVISE_URL = HOST + "/QylInterface/timastar/pushAdviseToAcct.do";
    // 获取账户信息
    private static final String ACCT_INFO_URL = HOST + "/QylInterface/timastar/getAcctInfo.do";
    // 个人品牌页
    private static final String INDEX_PAGE_URL = HOST + "/H5Interface/htmlfive/getIndexPage.do";

    // 发送评论
    public static final String TypeEventComment = "5";
    // 话题分享
    public static final String TypeEventTopic = "4";
    // 记录
    public static final String TypeEventRecode = "1";
    // 签到
    public static final String TypeEventSignIn = "2";
    // 车机镜像
    public static final String TypeEventMirror = "3";

    /**
     * The key that createToken passes to DesUtil.encryptByBase64 for every request token.
     */
    public static final String DES_KEY = "CHANGEME";

    /**
     * 获取积分规则
     */
    public static void getEventRules(Context context, EventRuleListener listener) {
        // When closed the method returns without calling the listener, so a caller waiting on it
        // never hears back.
        if (QyManager.isQyClose) {
            // 直接强行关闭，此方法不再生效
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The token is computed before it is added, and the map is empty here, so it covers only
        // the timestamp.
        map.put("token", createToken(map));
        Log.d(TAG, "getEventRules params: " + map.toString() + " url: " + EVENT_RULES_URL);
        OkHttp.get(context, EVENT_RULES_URL, map, new OkCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getEventRules onResponse response: " + response);
                // A null response produces no listener callback at all.
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.optString("RetStatus");
                        // On "0000" the raw response is cached before parsing;
                        // parseResultForEventRules checks the same status, so onSuccess receives a
                        // non-null info.
                        if (status.equals("0000")) {
                            // 缓存结果
                            QyManager.saveEventRules(context, response);
                            // 解析并获取结果
                            EventRuleInfo info = parseResultForEventRules(response);
                            if (listener != null) {
                                listener.onSuccess(info);
                            }
                        } else if (status.equals("9999")) {
                            if (listener != null) {
                                listener.onFailed("9999", "return error");
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailed("0", "have error");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onFailed("0", "have exception");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String state, String msg) {
                Log.d(TAG, "getEventRules onFailure msg: " + msg + " state: " + state);
                if (listener != null) {
                    // A transport failure is always reported with code "-1", carrying the
                    // transport's message.
                    listener.onFailed("-1", msg);
                }
            }
        });
    }

    /**
     * Returns null when the JSON is invalid or the status is not "0000". optInt gives 0 for a
     * missing field, so a missing "Comment" makes sendCommentTimes 0, and QyManager then reports
     * that event as over once any counter has been written today.
     */
    public static EventRuleInfo parseResultForEventRules(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.optString("RetStatus");
            if (status.equals("0000")) {
                EventRuleInfo info = new EventRuleInfo();
                info.signTimes = json.optInt("SignTimes");
                info.mirrorScreenTimes = json.optInt("ThrowScreenTimes");
                info.recordTimes = json.optInt("RecordTimes");
                info.sendTopicTimes = json.optInt("ShareTimes");
                info.sendCommentTimes = json.optInt("Comment");
                info.traceTimes = json.optInt("TraceTimes");

                Log.d(TAG, "parseResultForEventRules info: " + info.toString());
                return info;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据用户编号获取用户可用积分
     */
    public static void getUserPoint(final Context context, String imei, String phone, final UserPointListener listener) {
        if (QyManager.isQyClose) {
            // 直接强行关闭，此方法不再生效
            return;
        }
        // A null imei or phone is left out of the map rather than sent empty, and the token covers
        // only the entries that are present.
        Map<String, String> map = new HashMap<>();
        if (imei != null) {
            map.put("imeiCode", imei);
        }
        if (phone != null) {
            map.put("phoneNo", phone);
        }
        map.put("token", createToken(map));
        Log.d(TAG, "getUserPoint params: " + map.toString() + " url: " + USER_POINT_URL);
        OkHttp.post(context, USER_POINT_URL, map, new OkCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getUserPoint onResponse response: " + response);
                if (response != null) {
                    // With a null listener the response is not parsed at all.
                    if (listener != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.optString("RetStatus");
                            if (status.equals("0000")) {
                                // The server's own field names are used as they stand: ClickScore
                                // is returned as the usable points and NoReciveScore as the points
                                // not yet received.
                                String usePoint = json.optString("ClickScore");
                                String noReceivePoint = json.optString("NoReciveScore");
                                String recordUrl = json.optString("RecordUrl");
                                listener.onSuccess(usePoint, noReceivePoint, recordUrl);
                            } else if (status.equals("9999")) {
                                listener.onFailed("9999", "return error");
                            } else {
                                listener.onFailed("0", "have error");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("0", "have exception");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String state, String msg) {
                Log.d(TAG, "getUserPoint onFailure msg: " + msg + " state: " + state);
                if (listener != null) {
                    listener.onFailed("-1", msg);
                }
            }
        });
    }

    /**
     * 根据用户触发积分的事件，获取用户可用积分
     */
    public static void getScoreByEvent(Context context, String imei, String phone, String eventType,
                                       EventScoreListener listener) {
        // Unlike getEventRules and getUserPoint, this request is not stopped by
        // QyManager.isQyClose.
        Map<String, String> map = new HashMap<>();
        if (imei != null) {
            map.put("imeiCode", imei);
        }
        if (phone != null) {
            map.put("phoneNo", phone);
        }
        // The eventType is added before the token, so the token covers it; the TypeEvent constants
        // above supply its values.
        map.put("eventType", eventType);
        map.put("token", createToken(map));
        Log.d(TAG, "getScoreByEvent params: " + map.toString() + " url: " + PUSH_ADVISE_URL);
        OkHttp.post(context, PUSH_ADVISE_URL, map, new OkCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getScoreByEvent onResponse response: " + response);
                if (response != null) {
                    if (listener != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.optString("RetStatus");
                            if (status.equals("0000")) {
                                String eventPoint = json.optString("ClickScore");
                                String displayUrl = json.optString("DisplayUrl");
                                listener.onSuccess(eventPoint, displayUrl);
                            } else if (status.equals("1003")) {
                                // "1003" is passed on as its own failure code.
                                listener.onFailed("1003", "push failed by service");
                            } else if (status.equals("9999")) {
                                // Here "9999" means the event has reached its limit and goes to
                                // onTimesOver, while the other calls report "9999" through
                                // onFailed.
                                listener.onTimesOver();
                            } else {
                                listener.onFailed("0", "have error");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("0", "have exception");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String state, String msg) {
                Log.d(TAG, "getScoreByEvent onFailure msg: " + msg + " state: " + state);
                if (listener != null) {
                    listener.onFailed("-1", msg);
                }
            }
        });
    }

    /**
     * 获取账户信息
     */
    public static void getAcctInfo(Context context, AcctInfoListener listener) {
        // The IMEI comes from QyManager.getIMEI; if it is null, the map holds only the token.
        String imei = QyManager.getIMEI(context);
        Map<String, String> map = new HashMap<>();
        if (imei != null) {
            map.put("imeiCode", imei);
        }
        map.put("token", createToken(map));
        Log.d(TAG, "getAcctInfo params: " + map.toString() + " url: " + ACCT_INFO_URL);
        OkHttp.post(context, ACCT_INFO_URL, map, new OkCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getAcctInfo onResponse response: " + response);
                if (response != null) {
                    if (listener != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String acctNo = json.optString("acctNo");
                            // RetStatus is not checked here: success depends only on a non-empty
                            // acctNo.
                            if (!TextUtils.isEmpty(acctNo)) {
                                listener.onSuccess(acctNo);
                            } else {
                                listener.onFailed("0", "return empty");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("0", "have exception");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String state, String msg) {
                Log.d(TAG, "getAcctInfo onFailure msg: " + msg + " state: " + state);
                if (listener != null) {
                    listener.onFailed("-1", msg);
                }
            }
        });
    }

    /**
     * 个人品牌页
     */
    public static void getIndexPage(Context context, String acctNo, String schemeNo, IndexPageListener listener) {
        String imei = QyManager.getIMEI(context);
        String partnerNo = QyManager.getPartnerNo();

        // This endpoint takes the IMEI under "imeiNo", whereas the other calls use "imeiCode".
        Map<String, String> map = new HashMap<>();
        if (imei != null) {
            map.put("imeiNo", imei);
        }
        if (acctNo != null) {
            map.put("acctNo", acctNo);
        }
        map.put("acctNoType", "1");
        map.put("partnerNo", partnerNo);
        if (schemeNo != null) {
            map.put("schemeNo", schemeNo);
        }
        // The token is added last, so it covers the IMEI, account, type, partner and scheme
        // entries that are present.
        map.put("token", createToken(map));
        Log.d(TAG, "getIndexPage params: " + map.toString() + " url: " + INDEX_PAGE_URL);
        OkHttp.post(context, INDEX_PAGE_URL, map, new OkCallback() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "getIndexPage onResponse response: " + response);
                if (response != null) {
                    if (listener != null) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.optString("RetStatus");
                            if (status.equals("0000")) {
                                String url = json.optString("retPage");
                                listener.onSuccess(url);
                            } else if (status.equals("9999")) {
                                listener.onFailed("9999", "return error");
                            } else {
                                listener.onFailed("0", "have error");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed("0", "have exception");
                        }
                    }
                }
            }

            @Override
            public void onFailure(String state, String msg) {
                Log.d(TAG, "getIndexPage onFailure msg: " + msg + " state: " + state);
                if (listener != null) {
                    listener.onFailed("-1", msg);
                }
            }
        });
    }

    /**
     * 补充参数：账户类型、合作伙伴号、方案号
     */
    public static String rebuildUrl(String url) {
        // A null or empty url is returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            String code = ContextForever.get().getSharedPreferences("sp_main_code", Context.MODE_PRIVATE)
                    .getString("main_code", null);
            if (TextUtils.isEmpty(code)) {
                // The parameters are appended with '&', so url must already carry a query string:
                // "x?a=1" with no stored code becomes "x?a=1&acctNoType=...&partnerNo=...".
                url += String.format("&acctNoType=%s&partnerNo=%s", QyManager.getAcctNoType(), QyManager.getPartnerNo());
            } else {
                // When sp_main_code holds a main_code, it is also appended as schemeNo.
                url += String.format("&acctNoType=%s&partnerNo=%s&schemeNo=%s",
                        QyManager.getAcctNoType(), QyManager.getPartnerNo(), code);
            }
            Log.d(TAG, "rebuildUrl: " + url);
        }
        return url;
    }

    /**
     * 构建token
     */
    public static String createToken(Map<String, String> map) {
        // Builds "key:value_" for each entry in HashMap iteration order and then appends the
        // current millisecond time, so {eventType=5} becomes "eventType:5_<millis>" before
        // encryption.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(entry.getKey());
            builder.append(":");
            builder.append(entry.getValue());
            builder.append("_");
        }
        String key = DES_KEY;
        String value = String.valueOf(System.currentTimeMillis());
        builder.append(value);
        String beforeToken = builder.toString();
        Log.d(TAG, "createToken tokenBefore: " + beforeToken);
        String token = null;
        // If encryption throws, the method returns null, and callers then put null into the map as
        // the token.
        try {
            token = DesUtil.encryptByBase64(beforeToken, key);
            Log.d(TAG, "createToken tokenAfter: " + token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Receives the parsed rules from getEventRules on "0000", or a failure code of "9999", "0" or
     * "-1".
     */
    public interface EventRuleListener {

        void onSuccess(EventRuleInfo info);

        void onFailed(String code, String msg);
    }

    /**
     * Receives the three fields of a "0000" user-points response, or a failure code of "9999", "0"
     * or "-1".
     */
    public interface UserPointListener {

        void onSuccess(String usePoint, String noReceivePoint, String recordUrl);

        void onFailed(String code, String msg);
    }

    /**
     * onTimesOver is called only when getScoreByEvent receives status "9999"; failure codes are
     * "1003", "0" or "-1".
     */
    public interface EventScoreListener {

        void onSuccess(String eventPoint, String displayUrl);

        void onTimesOver();

        void onFailed(String code, String msg);
    }

    /**
     * onSuccess is called only with a non-empty acctNo; failure codes are "0" or "-1".
     */
    public interface AcctInfoListener {

        void onSuccess(String acctNo);

        void onFailed(String code, String msg);
    }

    /**
     * Receives the retPage URL of a "0000" response, or a failure code of "9999", "0" or "-1".
     */
    public interface IndexPageListener {

        void onSuccess(String url);

        void onFailed(String code, String msg);
    }

}
