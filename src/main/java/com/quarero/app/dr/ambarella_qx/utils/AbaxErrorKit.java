/*
 * Turns the numeric result codes from device operations into a message for the user and sends it
 * through NotifyKit. The constants name each known code. parse gives six codes their own advice
 * about the storage card, memory, space or a busy device, and maps every other value to one
 * generic message.
 */
package com.quarero.app.dr.ambarella_qx.utils;

import com.quarero.lib.dr.res.utils.NotifyKit;

/**
 * 处理结果错误码
 */
public class AbaxErrorKit {

    public static final int ERR_UNKNOWN_ERROR = -1; /*!< 未知错误 */
    public static final int ERR_SESSION_START_FAIL = -3; /*!< session 启动失败 */
    public static final int ERR_INVALID_TOKEN = -4;  /*!< 无效token */
    public static final int ERR_REACH_MAX_CLNT = -5; /*!< 超过最大连接客户端数 */
    public static final int ERR_JSON_PACKAGE_ERROR = -7; /*!< json包不完整 */
    public static final int ERR_JSON_PACKAGE_TIMEOUT = -8; /*!< json包超时 */
    public static final int ERR_SYNTAX_ERROR = -9; /*!< 语法错误 */
    public static final int ERR_INVALID_OPTION_VALUE = -13; /*!< 无效的选项值 */
    public static final int ERR_INVALID_OPERATION = -14; /*!< 无效的操作 */
    public static final int ERR_INSERTED = -16; /*!< 存储卡已插入 */
    public static final int ERR_NO_MORE_SPACE = -17; /*!< 存储空间不足 */
    public static final int ERR_CARD_PROTECTED = -18; /*!< 存储卡受保护 */
    public static final int ERR_NO_MORE_MEMORY = -19; /*!< 系统内存不足 */
    /**
     * This code has no case in parse, so it gets the generic message, as do -22 to -29 below.
     */
    public static final int ERR_PIV_NOT_ALLOWED = -20;
    public static final int ERR_SYSTEM_BUSY = -21; /*!< 系统忙,稍后再试 */
    public static final int ERR_APP_NOT_READY = -22; /*!< app未准备好 */
    public static final int ERR_OPERATION_UNSUPPORTED = -23; /*!< 不支持的操作 */
    public static final int ERR_INVALID_TYPE = -24; /*!< 无效的类型 */
    public static final int ERR_INVALID_PARAM = -25; /*!< 无效的参数 */
    public static final int ERR_INVALID_PATH = -26; /*!< 无效的路径 */
    public static final int ERR_DIR_EXIST = -27; /*!< 目录已经存在 */
    public static final int ERR_PERMISSION_DENIED = -28; /*!< 对象的权限受限 */
    public static final int ERR_AUTHENTICATION_FAILED = -29; /*!< 身份验证失败 */
    public static final int ERR_NO_SDCARD = -30; /*!< 存储卡不存在 */
    public static final int ERR_SDCARD_ERROR = -31; /*!< 存储卡错误 */

    /**
     * Each call sends exactly one notification. msg is assigned on every path because default
     * catches every unmatched value. Example: parse(-17) picks the advice to format the card,
     * while parse(-20) or parse(5) fall to default and send the text asking the user to check
     * storage and restart or reset the recorder.
     */
    public static void parse(int i) {
        String msg;
        switch (i) {
            // These labels share the default body, so each of these codes gets the same generic
            // message as any unmatched value.
            case ERR_UNKNOWN_ERROR:
            case ERR_SESSION_START_FAIL:
            case ERR_INVALID_TOKEN:
            case ERR_REACH_MAX_CLNT:
            case ERR_JSON_PACKAGE_ERROR:
            case ERR_JSON_PACKAGE_TIMEOUT:
            case ERR_SYNTAX_ERROR:
            case ERR_INVALID_OPTION_VALUE:
            case ERR_INVALID_OPERATION:
            case ERR_INSERTED:
            default:
                msg = "未知错误，请检查存储、重启记录仪、复位记录仪";
                break;
            // Only the codes from here down get specific messages. Their order after default does
            // not matter because each case ends in break.
            case ERR_SDCARD_ERROR:
                msg = "存储卡错误，请检查存储卡";
                break;
            case ERR_NO_SDCARD:
                msg = "无存储卡，请检查存储卡";
                break;
            case ERR_SYSTEM_BUSY:
                msg = "设备忙，请稍后再试";
                break;
            case ERR_NO_MORE_MEMORY:
                msg = "设备内存不足，请尝试重启记录仪";
                break;
            case ERR_CARD_PROTECTED:
                msg = "存储卡为只读，请检查存储卡";
                break;
            case ERR_NO_MORE_SPACE:
                msg = "没有更多的空间，请尝试格式化存储卡";
                break;
        }

        // false is passed as sendDrNotify's first argument for every code, so all these messages
        // go out the same way.
        NotifyKit.sendDrNotify(false, msg);
    }
}
