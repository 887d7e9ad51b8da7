/*
 * Groups mutable static settings read across the web module: an on switch, payment identifiers, an
 * intent key and endpoint addresses.
 */
package com.quarero.carnet.mobile.main.app.web;

public class WebConfig {
    /**
     * Not final, so any code can change it at runtime and all readers see the change.
     */
    public static boolean enabled=true;

    public static String wxAppId = "YOUR_WX_APP_ID";
    public static String wxMerchantId = "YOUR_WX_MERCHANT_ID";//商户号
    public static String urlIntentKey = "url_intent";
    public static String secretKey="YOUR_SECRET_KEY";

    public static String ticketUrl = "http://testapi.example:8888/tcn-mg/m/telematics/mg/getTicket";
    public static String wxApiKeyUrl = "http://203.0.113.10:8086/tm-pay/mapi/getWeChatApiKey";


    public static String customerUrl = "https://partner.example:8445/Entry4OnLineJY/backend/JY4TM/intCustomer";

    public static String launchGameUrl = "https://safe.example/CDL_SAFE/launchGame?app_id=1000";
}
