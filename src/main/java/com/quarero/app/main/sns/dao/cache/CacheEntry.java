/*
 * Holds one cached value and the time it was stored.
 */
package com.quarero.app.main.sns.dao.cache;

public class CacheEntry {
    /**
     * 存储时间戳
     */
    long timestamp;
    /**
     * 存储值
     */
    public String value;
}
