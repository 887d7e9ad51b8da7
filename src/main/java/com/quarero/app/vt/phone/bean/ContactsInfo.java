/*
 * Plain fields without logic; numbers is a list, so one person can carry several phone numbers.
 */
package com.quarero.app.vt.phone.bean;

import java.util.List;

/**
 * One contact with its numbers; sortKey is the pinyin its place in the list follows.
 */
public class ContactsInfo {
    public String personName;
    public List<String> numbers;
    public String sortKey;
}
