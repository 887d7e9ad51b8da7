/*
 * Turns string result codes into the user-facing Chinese messages held in a static table that is
 * filled once.
 */
package com.quarero.app.dr.novatek_bszy_rs_4g.monitor.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class RemoteCaputerErrorKit {

    private static HashMap<String, String> messages = new HashMap<>();

    static {
        messages.put("0", "远程操作执行成功");
        messages.put("100", "当前窗口错误");
        messages.put("101", "SD卡错误");
        messages.put("102", "SD保护开关未关闭");
        messages.put("103", "低电压关机中");
        messages.put("104", "截帧失败");
        messages.put("105", "后路不存在，指令拍摄后路");
        messages.put("106", "视频分辨率设置为单路，指令拍摄后路");
        messages.put("107", "停车紧急视频录像中");
        messages.put("108", "系统事件录像失败");
        messages.put("109", "接口获取文件为空");
        messages.put("110", "文件不存在");
        messages.put("111", "文件大小超限或文件不存在");
        messages.put("112", "文件上传失败或文件不存在");
        messages.put("113", "设备返回数据格式错误");
        messages.put("8001", "云空间已超上限，无法发起任务");
    }

    /**
     * A null or empty key returns the generic unstable-network message. A key missing from the
     * table returns that same message plus a newline and the raw code, for example "999" gives the
     * message followed by "\n999".
     */
    public static String getMsg(String key) {
        if (TextUtils.isEmpty(key)) {
            return "当前网络信号不稳定，请稍后再试";
        }
        String msg = messages.get(key);
        if (msg == null) {
            msg = "当前网络信号不稳定，请稍后再试\n" + key;
        }
        return msg;
    }
}
