/*
 * Holds one HTTP call's status code and body text as plain mutable fields. ThirdLoginTool treats
 * code 200 as success and parses result as JSON.
 */
package com.quarero.app.main.login.net.entity;

/**
 * HttpConnectionManager.get 的结果：HTTP状态码（本地错误为-10）和响应内容
 */
public class HttpResult {
    private int code;
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
