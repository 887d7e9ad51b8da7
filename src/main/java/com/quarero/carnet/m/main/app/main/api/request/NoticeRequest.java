/*
 * Holds a notice query's tags in a HashSet that the constructor fills with the same four common
 * tags as BannerRequest. Calling addTag with os:Android leaves the size at four. toString follows
 * set order, not insertion order.
 */
package com.quarero.carnet.m.main.app.main.api.request;

import android.os.Build;

import java.util.HashSet;

public class NoticeRequest {

    public HashSet<String> list = new HashSet<>();

    public NoticeRequest() {
        addCommonTags();
    }

    private void addCommonTags() {
        list.add("Timastar");
        list.add("os:Android");
        list.add("sys:" + Build.VERSION.SDK_INT);
        list.add("v:4.2.210425.1");
    }

    public void addTag(String tag) {
        list.add(tag);
    }

    @Override
    public String toString() {
        return "NoticeRequest{" +
                "list=" + list +
                '}';
    }
}
