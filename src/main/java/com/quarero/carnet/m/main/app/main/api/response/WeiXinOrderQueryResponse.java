/*
 * Result of querying a payment order. succeed judges the payment from data alone, while the
 * inherited isSuccessful reports only the call's returnSuccess flag. The two can disagree.
 */
package com.quarero.carnet.m.main.app.main.api.response;

public class WeiXinOrderQueryResponse extends Response {
    public WeiXinOrderQueryDto data;

    /**
     * True only if data is present and tradeState equals SUCCESS exactly. Comparing from the
     * constant keeps a null tradeState from throwing. A response with returnSuccess true but data
     * null, or with tradeState in lowercase, yields false.
     */
    public boolean succeed() {
        return data != null && "SUCCESS".equals(data.tradeState);
    }

    @Override
    public String toString() {
        return "WeiXinOrderQueryResponse{" +
                "data=" + data +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }

    /**
     * totalFee and cashFee are ints, while every other field, timeEnd included, is a String.
     */
    public static class WeiXinOrderQueryDto {
        public String openId;
        public String tradeState;
        public String bankType;
        public String tradeType;
        public String timeEnd;
        public int totalFee;
        public String isSubscribe;
        public String transactionId;
        public String outTradeNo;
        public String tradeStateDesc;
        public int cashFee;

        @Override
        public String toString() {
            return "WeiXinOrderQueryDto{" +
                    "bankType='" + bankType + '\'' +
                    ", cashFee=" + cashFee +
                    ", isSubscribe='" + isSubscribe + '\'' +
                    ", openId='" + openId + '\'' +
                    ", outTradeNo='" + outTradeNo + '\'' +
                    ", timeEnd='" + timeEnd + '\'' +
                    ", totalFee=" + totalFee +
                    ", tradeState='" + tradeState + '\'' +
                    ", tradeStateDesc='" + tradeStateDesc + '\'' +
                    ", tradeType='" + tradeType + '\'' +
                    ", transactionId='" + transactionId + '\'' +
                    '}';
        }
    }
}
