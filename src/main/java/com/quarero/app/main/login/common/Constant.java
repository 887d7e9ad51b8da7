/*
 * Holds intent extra keys shared between login screens, the verification countdown length, and
 * settings for third-party login.
 */
package com.quarero.app.main.login.common;

public class Constant {
    /**
     * Countdown length in milliseconds: 60 * 1000 = 60000, read by VerificationActivity as the
     * CountDownTimer duration.
     */
    public static long VERIFICATION_TIME = 60 * 1000;

    /**
     * Extras that VerificationActivity requires in its launching intent.
     */
    public static final String PHONE_NUMBER = "phone_number";

    public static final String TYPE = "type";
    public static final String VERIFY_CODE = "verify_code";
    public static final String THIRD_APP_UID = "app_uid";
    public static final String THIRD_APP_TYPE = "app_type";

    //WeChat
    public static final int WECHAT = 1;
    public static String THIRD_LOGIN_WAY = "third_login_way";
    public static String THIRD_LOGIN_FIRST_CODE = "first_code";
    public static String NICK_NAME = "nick_name";

    //微博
    public static String WEI_BO_APP_ID = "YOUR_WEIBO_APP_ID";
    public static final String REDIRECT_URL = "http://m.app.example";
    public static final String SCOPE = "follow_app_official_microblog";

}
