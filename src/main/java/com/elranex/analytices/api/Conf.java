/*
 * Collects SDK settings in a chainable builder whose fields start as a snapshot of the current
 * ConfigDefaults statics. Each setter changes only this object and returns it, so calls can be
 * chained. Nothing takes effect until apply() writes every field back into ConfigDefaults. Because
 * the snapshot is taken at construction, a Conf created before another Conf's apply() will put the
 * older values back when it is applied.
 */
package com.elranex.analytices.api;

import com.elranex.analytices.core.ConfigDefaults;
import com.elranex.analytices.core.LogUtil2;

import java.util.Arrays;
import java.util.HashMap;

public class Conf {
    private static final String TAG="Conf";

    private String userAgent = ConfigDefaults.userAgent;
    private boolean autoPageAction = ConfigDefaults.autoPageAction;
    private boolean verifyHost = ConfigDefaults.verifyHost;
    private String server = ConfigDefaults.server;
    private String appid = ConfigDefaults.appid;
    private String security = ConfigDefaults.security;
    /**
     * Public as well as settable through dataSource(String); apply() copies whatever it holds at
     * that moment.
     */
    public String dataSource = ConfigDefaults.dataSource;
    private String  installChannel = ConfigDefaults.installChannel;

    private boolean enableLog = ConfigDefaults.enableLog;
    private boolean enableSDCard = ConfigDefaults.enableSDCard;
    private int fileMaxLines = ConfigDefaults.fileMaxLines;
    private int flushMaxLines = ConfigDefaults.flushMaxLines;
    private int uploadInterval = ConfigDefaults.uploadInterval;
    /**
     * Takes the map reference from ConfigDefaults, so until pageCodeMap(...) replaces it this
     * builder and ConfigDefaults point at the same map object.
     */
    private HashMap<String, String> pageCodeMap = ConfigDefaults.pageCodeMap;

    /**
     * Takes the array reference held by ConfigDefaults; a null default stays null unless
     * crtBytes(...) sets one.
     */
    private byte[] crtBytes = ConfigDefaults.crtBytes;

    /**
     * `UA`会作为请求的 User-Agent http头
     */
    public Conf userAgent(String userAgent){
        this.userAgent = userAgent;
        return this;
    }
    /**
     * 设置自动记录页面事件
     */
    public Conf autoPageAction(boolean autoPageAction){
        this.autoPageAction = autoPageAction;
        return this;
    }

    public Conf verifyHost(boolean verifyHost){
        this.verifyHost = verifyHost;
        return this;
    }

    /** 上传日志的路由前缀 **/
    public Conf server(String server){
        this.server = server;
        return this;
    }
    /** 用于区分不同业务 **/
    public Conf appid(long appid){
        // Stored as its decimal text, so appid(1024L) keeps "1024", matching the String field in
        // ConfigDefaults.
        this.appid = String.valueOf(appid);
        return this;
    }
    /** 区分数据源,可为多种代码组合 **/
    public Conf dataSource(String dataSource){
        this.dataSource =dataSource;
        return this;
    }

    /** 默认的应用商店渠道 **/
    public Conf installChannel(String installChannel){
        this.installChannel = installChannel;
        return this;
    }

    /**
     * 用于对body数据加密
     * */
    public Conf security(String security){
        this.security = security;
        return this;
    }

    public Conf enableLog(boolean enableLog){
        this.enableLog = enableLog;
        return this;
    }

    public Conf enableSDCard(boolean enableSDCard){
        this.enableSDCard = enableSDCard;
        return this;
    }

    public Conf fileMaxLines(int fileMaxLines){
        this.fileMaxLines = fileMaxLines;
        return this;
    }

    public Conf flushMaxLines(int flushMaxLines){
        this.flushMaxLines = flushMaxLines;
        return this;
    }
    public Conf uploadInterval(int uploadInterval){
        this.uploadInterval = uploadInterval;
        return this;
    }
    /**
     * 证书文件,用于对https 网站的服务证书进行校验
     */
    public Conf crtBytes(byte[] crtBytes){
        this.crtBytes = crtBytes;
        return this;
    }

    /**
     * 页面 打点映射
     */
    public Conf pageCodeMap(HashMap<String,String> pageCodeMap){
        this.pageCodeMap = pageCodeMap;
        return this;
    }

    public void apply(){
        ConfigDefaults.userAgent =  userAgent;
        ConfigDefaults.autoPageAction = autoPageAction;
        ConfigDefaults.verifyHost = verifyHost;
        if(server != null){
            // Reassigns this.server too, so the log line from apply() shows the normalized value.
            server = server.endsWith("/")?server:server + "/";
        }
        ConfigDefaults.server = server;
        ConfigDefaults.appid = appid;
        ConfigDefaults.security = security;
        ConfigDefaults.dataSource = dataSource;
        ConfigDefaults.installChannel = installChannel;
        ConfigDefaults.enableLog = enableLog;
        ConfigDefaults.enableSDCard = enableSDCard;
        ConfigDefaults.fileMaxLines = fileMaxLines;
        ConfigDefaults.flushMaxLines = flushMaxLines;
        ConfigDefaults.uploadInterval = uploadInterval;
        ConfigDefaults.pageCodeMap = pageCodeMap;
        ConfigDefaults.crtBytes = crtBytes;
        // Logs the full applied state through toString() after all statics have been written.
        LogUtil2.d(TAG,"apply():"+toString());
    }

    @Override
    public String toString() {
        // Puts one field per line; crtBytes goes through Arrays.toString, so it prints as "null"
        // or as a list such as "[48, 130]". dataSource is not among the printed fields.
        return "Conf" +
                "\n{" +
                "\nuserAgent='" + userAgent + '\'' +
                "\nautoPageAction=" + autoPageAction +
                "\nverifyHost=" + verifyHost +
                "\nserver='" + server + '\'' +
                "\nappid='" + appid + '\'' +
                "\nsecurity='" + security + '\'' +
                "\ninstallChannel='" + installChannel + '\'' +
                "\nenableLog=" + enableLog +
                "\nenableSDCard=" + enableSDCard +
                "\nfileMaxLines=" + fileMaxLines +
                "\nflushMaxLines=" + flushMaxLines +
                "\nuploadInterval=" + uploadInterval +
                "\npageCodeMap=" + pageCodeMap +
                "\ncrtBytes=" + Arrays.toString(crtBytes) +
                "\n}";
    }
}
