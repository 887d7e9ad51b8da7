/*
 * Wraps several HTTP endpoints on one host: each request method fills a parameter map, adds a
 * token that createToken encrypts from those parameters plus the current time, and sends it
 * through OkHttp. Replies are parsed as JSON, and the RetStatus field picks which listener
 * callback fires; transport failures report state "-1", unparseable or unknown replies "0".
 * getEventRules and getUserPoint do nothing while QyManager.isQyClose is set, and getEventRules
 * also stores the raw reply through QyManager.saveEventRules. A null response, and in most methods
 * a null listener, ends the callback silently.
 */
package com.quarero.carnet.qiangyou;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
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

public class QyApiManager {


    private static final String logTag = "QyApiManager";
    /**
     * Key given to DesUtil.encryptByBase64 when createToken builds every request token.
     */
    public static final String DES_KEY = "YOUR_DES_KEY";

    /** 事件类型 -- 录播视频 */
    public static final String TypeEventRecode = "1";
    /** 事件类型 -- 签到 */
    public static final String TypeEventSignIn = "2";
    /** 事件类型 -- 投屏 */
    public static final String TypeEventMirror = "3";
    /** 事件类型 -- 发布话题 */
    public static final String TypeEventTopic = "4";
    /** 事件类型 -- 发布评论 */
    public static final String TypeEventComment = "5";
    /**
     * Read once when the class initializes; every URL below is concatenated from it at that
     * moment, so all endpoints share this host.
     */
    private static final String host = TimaConfig.hosts().HOST_QY;

    /** 会员事件，服务器返回的规则 */
    private static final String eventRulesUrl = host+"/QylInterface/timastar/getEventRules.do";
    /** 会员累积得分 */
    private static final String userPointUrl = host+"/QylInterface/timastar/getUserPoint.do";
    /** 通过手机号和事件，获取推送广告 */
    private static final String scoreByEventUrl = host + "/QylInterface/timastar/pushAdviseToAcct.do";
    /**
     * Endpoint used by getAcctInfo, which hands the account number to AcctInfoListener.
     */
    private static final String acctInfoUrl = host + "/QylInterface/timastar/getAcctInfo.do";
    /** 显示网页 */
    private static final String indexPageUrl = host + "/H5Interface/htmlfive/getIndexPage.do";


    /** 获取手机号 */
    public static void getAcctInfo(Context context, final AcctInfoListener acctInfoListener){
        // A null IMEI just leaves imeiCode out, and the token is then built from the timestamp
        // alone.
        String imei = QyManager.getIMEI(context);
        Map<String, String> params = new HashMap<>();
        if(imei != null){
            params.put("imeiCode",imei);
        }
        // The token is computed before it is inserted, so it covers only the other parameters;
        // e.g. {imeiCode=X} encrypts "imeiCode:X_" followed by the current millis.
        String token = createToken(params);
        params.put("token",token);

        LogUtils.d(logTag,"getAcctInfo params: "+params.toString() + " url: "+acctInfoUrl);
        OkHttp.post(context, acctInfoUrl, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(logTag,"getAcctInfo onResponse response: "+response);
                // A null response or null listener ends here without any callback, so the caller
                // hears nothing.
                if(response == null)return;
                if(acctInfoListener == null)return;

                try {
                    JSONObject responseObj = new JSONObject(response);

                    // No RetStatus check here: any reply with a non-empty acctNo counts as
                    // success, and optString yields "" for a missing key, which becomes
                    // onFailed("0").
                    String acctNo = responseObj.optString("acctNo");
                    if(!TextUtils.isEmpty(acctNo)){
                        acctInfoListener.onSuccess(acctNo);
                    }else{
                        acctInfoListener.onFailed("0","return empty");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is reported as state "0".
                    acctInfoListener.onFailed("0","have exception");
                }
            }

            @Override
            public void onFailure(String state, String msg) {
                LogUtils.d(logTag,"getAcctInfo onFailure msg: "+msg+" state: "+state);
                if(acctInfoListener != null){
                    // Transport failure reports "-1" with the message; OkHttp's own state is only
                    // logged.
                    acctInfoListener.onFailed("-1",msg);
                }
            }
        });
    }



    /** 获取事件 */
    public static void getEventRules(final Context context,final EventRuleListener eventRuleListener){

        // 已关闭
        if(QyManager.isQyClose) return;

        // No request parameters, so the token is just the encrypted timestamp.
        Map<String, String> params = new HashMap<>();
        String token = createToken(params);
        params.put("token",token);

        LogUtils.d(logTag,"getEventRules params: "+params.toString() + " url: "+eventRulesUrl);
        // Sent as GET, unlike the other endpoints here, which POST.
        OkHttp.get(context, eventRulesUrl, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(logTag,"getEventRules onResponse response: "+response);
                if(response == null)return;
                try {
                    JSONObject responseObj = new JSONObject(response);

                    String retStatus = responseObj.optString("RetStatus");
                    // optString returns "" when RetStatus is absent, so equals never meets null
                    // and such replies fall to the last branch. On success the raw text is saved
                    // before parsing, whether or not a listener exists, since each branch checks
                    // the listener separately.
                    if(retStatus.equals("0000")){
                        // 成功
                        QyManager.saveEventRules(context,response);
                        // Re-parses the same text; since RetStatus was already seen as "0000",
                        // this yields a filled EventRuleInfo rather than null.
                        EventRuleInfo info = parseResultForEventRules(response);
                        if(eventRuleListener!=null){
                            eventRuleListener.onSuccess(info);
                        }
                    }else if(retStatus.equals("9999")){
                        // error
                        if(eventRuleListener!=null){
                            eventRuleListener.onFailed("9999","return error");
                        }
                    }else{
                        // others
                        if(eventRuleListener!=null){
                            eventRuleListener.onFailed("0","have error");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if(eventRuleListener!=null){
                        eventRuleListener.onFailed("0","have exception");
                    }
                }
            }
            @Override
            public void onFailure(String state, String msg) {
                LogUtils.d(logTag,"getEventRules onFailure msg: "+msg+" state: "+state);
                if(eventRuleListener!=null){
                    eventRuleListener.onFailed("-1",msg);
                }
            }
        });
    }


    /** 会员中心 */
    public static void getIndexPage(Context context,String phoneNoEncrypt,String pluginCode,final IndexPageListener indexPageListener){
            String imei = QyManager.getIMEI(context);
            String partnerNo = QyManager.getPartnerNo();
            Map<String, String> params = new HashMap<>();
            if(imei != null){
                params.put("imeiNo",imei);
            }
            if(phoneNoEncrypt != null){
                params.put("acctNo",phoneNoEncrypt);
            }
            // acctNoType is fixed to "1" for this request, while rebuildUrl asks QyManager for it.
            params.put("acctNoType","1");
            // partnerNo is put even when null, in which case the token text shows "null" for it.
            params.put("partnerNo",partnerNo);
            if(pluginCode != null){
                params.put("schemeNo",pluginCode);
            }
            String token = createToken(params);
            params.put("token",token);

            LogUtils.d(logTag,"getIndexPage params: "+params.toString() + " url: "+indexPageUrl);
            OkHttp.post(context, indexPageUrl, params, new OkCallback() {
                @Override
                public void onResponse(String response) {
                    LogUtils.d(logTag,"getIndexPage onResponse response: "+response);
                    if(response == null)return;
                    // A missing listener aborts before parsing, so nothing in the reply is read.
                    if(indexPageListener == null)return;
                    try {
                        JSONObject responseObj = new JSONObject(response);

                        String retStatus = responseObj.optString("RetStatus");
                        if(retStatus.equals("0000")){
                            // 成功
                            String retPage = responseObj.optString("retPage");

                            // An empty or missing retPage is still passed on as success.
                            indexPageListener.onSuccess(retPage);

                        }else if(retStatus.equals("9999")){
                            // error
                            indexPageListener.onFailed("9999","return error");

                        }else{
                            // others
                            indexPageListener.onFailed("0","have error");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        indexPageListener.onFailed("0","have exception");
                    }
                }
                @Override
                public void onFailure(String state, String msg) {
                    LogUtils.d(logTag,"getIndexPage onFailure msg: "+msg+" state: "+state);
                    if(indexPageListener != null){
                        indexPageListener.onFailed("-1",msg);
                    }
                }
            });
    }

    public static String rebuildUrl(String url){
        // Null or empty input is returned unchanged, without reading preferences.
        if(TextUtils.isEmpty(url)) return url;
        // 其中分两种情况，有schemeNo和没有schemeNo
        SharedPreferences preferences = ContextForever.get().getSharedPreferences("sp_main_code", Context.MODE_PRIVATE);
        // Plugin code saved under main_code in sp_main_code via ContextForever; absent or empty
        // means no schemeNo is appended.
        String pluginCode = preferences.getString("main_code",null);
        String media = null;
        // Parameters are appended with a leading "&", so url must already carry a query string;
        // e.g. "p?a=1" with acctNoType 1 and partner P becomes "p?a=1&acctNoType=1&partnerNo=P",
        // plus "&schemeNo=code" when a code exists.
        if(TextUtils.isEmpty(pluginCode)){
            // 没有schemeNo，则添加acctNoType和partnerNo
            media = url+String.format("&acctNoType=%s&partnerNo=%s", QyManager.getAcctNoType(),QyManager.getPartnerNo());

        }else{
            // 有schemeNo，则添加acctNoType、partnerNo和schemeNo
            media = url+String.format("&acctNoType=%s&partnerNo=%s&schemeNo=%s", QyManager.getAcctNoType(),QyManager.getPartnerNo(),pluginCode);
        }
        LogUtils.d(logTag,"rebuildUrl: "+ media);
        return media;

    }



    /** 根据事件获取评分和地址 */
    public static void getScoreByEvent(Context context,String imei,String phoneNoEncrypt,String eventCode,final EventScoreListener eventScoreListener){
        // imeiCode and phoneNo are optional, while eventType is always put, even when null.
        Map<String, String> params = new HashMap<>();
        if(imei != null){
            params.put("imeiCode",imei);
        }
        if(phoneNoEncrypt != null){
            params.put("phoneNo",phoneNoEncrypt);
        }
        params.put("eventType",eventCode);
        String token = createToken(params);
        params.put("token",token);

        LogUtils.d(logTag,"getScoreByEvent params: "+params.toString() + " url: "+scoreByEventUrl);
        OkHttp.post(context, scoreByEventUrl, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(logTag,"getScoreByEvent onResponse response: "+response);
                if(response == null)return;
                if(eventScoreListener == null)return;
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String retStatus = responseObj.optString("RetStatus");

                    // Here "9999" means the event's limit is used up and goes to onTimesOver, not
                    // onFailed; "1003" is reported with its own code, anything else as "0".
                    if(retStatus.equals("0000")){
                        // 成功
                        String clickScore = responseObj.optString("ClickScore");
                        // Both values are passed on as strings; missing keys give "".
                        String displayUrl = responseObj.optString("DisplayUrl");

                        eventScoreListener.onSuccess(clickScore,displayUrl);

                    }else if(retStatus.equals("1003")){
                        // skip
                        eventScoreListener.onFailed("1003","push failed by service");
                    }else if(retStatus.equals("9999")){
                        // time over
                        eventScoreListener.onTimesOver();
                    }else{
                        // others
                        eventScoreListener.onFailed("0","have error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    eventScoreListener.onFailed("0","have exception");
                }
            }
            @Override
            public void onFailure(String state, String msg) {
                LogUtils.d(logTag,"getScoreByEvent onFailure msg: "+msg+" state: "+state);
                if(eventScoreListener != null){
                    eventScoreListener.onFailed("-1",msg);
                }
            }
        });
    }

    /** 累积分值 */
    public static void getUserPoint(Context context, String imei, String phoneNoEncrypt, final UserPointListener userPointListener){

        // 已关闭
        if(QyManager.isQyClose) return;

        // Same optional imeiCode and phoneNo pair as getScoreByEvent, but with no event type.
        Map<String, String> params = new HashMap<>();
        if(imei != null){
            params.put("imeiCode",imei);
        }
        if(phoneNoEncrypt != null){
            params.put("phoneNo",phoneNoEncrypt);
        }
        String token = createToken(params);
        params.put("token",token);

        LogUtils.d(logTag,"getUserPoint params: "+params.toString() + " url: "+userPointUrl);
        OkHttp.post(context, userPointUrl, params, new OkCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(logTag,"getUserPoint onResponse response: "+response);
                if(response == null)return;
                if(userPointListener == null)return;
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String retStatus = responseObj.optString("RetStatus");

                    if(retStatus.equals("0000")){
                        // 成功
                        String clickScore = responseObj.optString("ClickScore");
                        // Keys are read with these exact spellings; an absent key gives "" rather
                        // than failing.
                        String noReceiveScore = responseObj.optString("NoReciveScore");
                        String recordUrl = responseObj.optString("RecordUrl");
                        userPointListener.onSuccess(clickScore,noReceiveScore,recordUrl);

                    }else if(retStatus.equals("9999")){
                        // error
                        userPointListener.onFailed("9999","return error");
                    }else{
                        // others
                        userPointListener.onFailed("0","have error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    userPointListener.onFailed("0","have exception");
                }
            }
            @Override
            public void onFailure(String state, String msg) {
                LogUtils.d(logTag,"getUserPoint onFailure msg: "+msg+" state: "+state);
                if(userPointListener != null){
                    userPointListener.onFailed("-1",msg);
                }
            }
        });
    }
    /**
     * Returns null unless the text parses and RetStatus is "0000"; it does not save anything,
     * unlike getEventRules.
     */
    public static EventRuleInfo parseResultForEventRules(String response){
        try {
            JSONObject responseObj = new JSONObject(response);

            String retStatus = responseObj.optString("RetStatus");
            if(retStatus.equals("0000")){
                // 成功
                EventRuleInfo eventRuleInfo = new EventRuleInfo();
                // optInt gives 0 for a missing or non-numeric field. Server keys map to
                // differently named fields: ThrowScreenTimes to mirrorScreenTimes, ShareTimes to
                // sendTopicTimes, Comment to sendCommentTimes.
                eventRuleInfo.signTimes = responseObj.optInt("SignTimes");
                eventRuleInfo.mirrorScreenTimes = responseObj.optInt("ThrowScreenTimes");
                eventRuleInfo.recordTimes = responseObj.optInt("RecordTimes");
                eventRuleInfo.sendTopicTimes = responseObj.optInt("ShareTimes");
                eventRuleInfo.sendCommentTimes = responseObj.optInt("Comment");
                eventRuleInfo.traceTimes = responseObj.optInt("TraceTimes");

                LogUtils.d(logTag,"parseResultForEventRules info: "+eventRuleInfo.toString());
                return eventRuleInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Callback for getEventRules; onFailed states are "-1" for transport failure, "9999" for a
     * server error reply and "0" otherwise. It is never called while QyManager.isQyClose is set.
     */
    public interface EventRuleListener{
        /** 成功 */
        void onSuccess(EventRuleInfo info);
        /** 失败，可能是网络问题或服务器错误 */
        void onFailed(String state,String msg);
    }

    /**
     * Callback for getScoreByEvent; onTimesOver stands for RetStatus 9999, and onFailed carries
     * "1003", "-1" or "0".
     */
    public interface EventScoreListener{
        void onSuccess(String clickScore, String displayUrl);
        void onTimesOver();
        void onFailed(String state,String msg);
    }
    /**
     * Callback for getUserPoint, with the three reply fields passed as raw strings.
     */
    public interface UserPointListener{
        void onSuccess(String clickScore,String noReceiveScore,String recordUrl);
        void onFailed(String state,String msg);
    }
    /**
     * Callback for getAcctInfo; onSuccess receives the non-empty acctNo.
     */
    public interface AcctInfoListener{
        void onSuccess(String phone);
        void onFailed(String state,String msg);
    }
    /**
     * Callback for getIndexPage; onSuccess receives retPage, which may be empty.
     */
    public interface IndexPageListener{
        void onSuccess(String url);
        void onFailed(String state,String msg);
    }
    /** 生成动态的TOKEN，以“_”为分隔符，value可以是中文 */
    public static String createToken(Map<String, String> param){
        // Every entry becomes "key:value_" in HashMap iteration order, then the current millis
        // ends the string, so identical parameters give a different token each millisecond; a null
        // value prints as "null".
        StringBuilder tokenSB = new StringBuilder();
        for(Map.Entry<String,String> entry:param.entrySet()){

            tokenSB.append(entry.getKey()).append(":").append(entry.getValue()).append("_");
        }
        tokenSB.append(System.currentTimeMillis());
        String tokenBefore = tokenSB.toString();
        LogUtils.d(logTag,"createToken tokenBefore: "+tokenBefore);
        try {
            // Any encryption failure is printed and null returned, so callers put a null token
            // into their parameter map.
            String tokenAfter = DesUtil.encryptByBase64(tokenBefore,DES_KEY);
            LogUtils.d(logTag,"createToken tokenAfter: "+tokenAfter);
            return tokenAfter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
