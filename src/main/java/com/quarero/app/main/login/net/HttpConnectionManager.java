/*
 * Sends HTTP GET requests to an OAuth access-token endpoint through HttpURLConnection and packs
 * the outcome into an HttpResult. get builds the query from a map, opens the connection, reads the
 * body only on status 200 and otherwise stores a fixed failure text. Any exception, from encoding
 * the query to reading the body, yields code -10 and the text "error". streamToString turns the
 * response stream into a String.
 */
package com.quarero.app.main.login.net;

import android.util.Log;

import com.quarero.app.main.login.net.entity.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 进行get请求的类
 */
public class HttpConnectionManager {
    /**
     * Created eagerly. baseUrl already ends in "?", so get() appends only the key=value pairs.
     * WeChat's API host comes from the system property "carnet.wechat.api" when it is set.
     */
    private static HttpConnectionManager ourInstance = new HttpConnectionManager();
    private String TAG = "HttpConnectionTAG";
    private String baseUrl = System.getProperty("carnet.wechat.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private int TIME_OUT = 5000;

    public static HttpConnectionManager getInstance() {
        return ourInstance;
    }

    private HttpConnectionManager() {
    }

    /**
     * get请求
     */
    public HttpResult get(Map<String, String> params) {
        HttpResult httpResult = new HttpResult();
        try {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            // Pairs follow the map's iteration order; keys go in as they are and only values are
            // URL-encoded as UTF-8, so {code: "a b"} becomes "code=a+b".
            for (String key : params.keySet()) {
                if (index > 0) {
                    sb.append("&");
                }
                // A null value makes URLEncoder.encode throw NullPointerException, which the catch
                // below reports as code -10.
                sb.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                index++;
            }
            String urlPath = baseUrl + sb.toString();
            String result = null;
            URL url = new URL(urlPath);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(TIME_OUT);
            con.setReadTimeout(TIME_OUT);
            con.setUseCaches(true);
            con.setRequestMethod("GET");

            // 连接，从openConnection()至此的配置必须要在connect之前完成
            con.connect();

            // A status other than 200 still returns normally here; only connection or I/O errors
            // reach the catch.
            int code = con.getResponseCode();

            if (code == 200) {
                result = streamToString(con.getInputStream());
                // 响应中含有access_token，不输出其内容
                Log.d(TAG, "request succeeded, code " + code);
            } else {
                result = "请求失败!";
            }
            // The code holds the real HTTP status, so callers can tell a server refusal from the
            // -10 set on exceptions.
            httpResult.setCode(code);
            httpResult.setResult(result);
            con.disconnect();
        } catch (Exception e) {
            httpResult.setCode(-10);
            httpResult.setResult("error");
            e.printStackTrace();
        }
        return httpResult;
    }

    /**
     * 将inputStream转换成String
     */
    public String streamToString(InputStream is) {
        // Reads 1024-byte chunks until read returns -1, then decodes them with the platform
        // default charset; returns null if reading fails.
        String text = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = is.read(b)) != -1) {
                baos.write(b, 0, len);
            }
            baos.close();
            is.close();
            byte[] bytes = baos.toByteArray();
            text = new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

}
