/*
 * Holds a vehicle brand and orders brands by the upper-cased pinyin initials of the name; fill()
 * must run first, since a null pinyin compares equal to every brand.
 */
package com.quarero.app.main.login.net.entity;

import androidx.annotation.NonNull;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;

public class Brand implements Comparable<Brand> {
    public long id;
    public String name;
    public String pinyin;
    public String imageUrl;

    public void fill() {
        try {
            // Short pinyin gives each character's initial letter; a conversion failure falls back
            // to "#" so the brand still has a sort key.
            pinyin = PinyinHelper.getShortPinyin(name).toUpperCase();
        } catch (PinyinException e) {
            e.printStackTrace();
            pinyin = "#";
        }
    }

    @Override
    public int compareTo(@NonNull Brand another) {
        if (pinyin != null && another.pinyin != null) {
            return pinyin.compareTo(another.pinyin);
        } else {
            return 0;
        }
    }
}
