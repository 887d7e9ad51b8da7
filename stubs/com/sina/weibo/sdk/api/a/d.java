package com.sina.weibo.sdk.api.a;

/**
 * Stand-in for the Weibo share SDK's response handler (obfuscated names as called).
 */
public class d {
    public interface a_2 {
        void a(c_2 response);
    }
}
