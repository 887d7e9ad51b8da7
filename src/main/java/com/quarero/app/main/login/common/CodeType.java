/*
 * Holds the smsCodeType values that tell the server which action an SMS code is for.
 */
package com.quarero.app.main.login.common;

public class CodeType {
    public static String LOGIN = "SMS_CODE_TYPE_REGISTER_OR_LOGIN";

    public static String PASSWORD = "SMS_CODE_TYPE_RESET_PASSWORD";

    public static String BIND = "SMS_CODE_TYPE_BIND_MOBILE";

    public static String LOGOFF = "SMS_CODE_TYPE_LOGOFF";//注销登录

}
