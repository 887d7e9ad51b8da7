/*
 * Result of creating a WeChat app payment. data holds appid, partnerid, prepayid, noncestr,
 * timestamp, packageEx, sign and merchantTradeNo. toString prints data before the three inherited
 * status fields, so a null data prints as null.
 */
package com.quarero.carnet.m.main.app.main.api.response;

public class WeiXinAppPayResponse extends Response {
    public WeiXinAppPayDto data;

    @Override
    public String toString() {
        return "WeiXinAppPayResponse{" +
                "data=" + data +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }

    /**
     * Every field is a String, timestamp included, so a caller must parse a numeric value before
     * doing any arithmetic with it.
     */
    public static class WeiXinAppPayDto {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String packageEx;
        public String sign;
        public String merchantTradeNo;

        /**
         * Prints the fields in alphabetical order rather than declaration order, so
         * merchantTradeNo comes second here though it is declared last.
         */
        @Override
        public String toString() {
            return "WeiXinAppPayDto{" +
                    "appid='" + appid + '\'' +
                    ", merchantTradeNo='" + merchantTradeNo + '\'' +
                    ", noncestr='" + noncestr + '\'' +
                    ", packageEx='" + packageEx + '\'' +
                    ", partnerid='" + partnerid + '\'' +
                    ", prepayid='" + prepayid + '\'' +
                    ", sign='" + sign + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }
}
