/*
 * Persists four quick-call slots in the "carnet" preferences, each under the key "call_set_key"
 * followed by its slot number. Each slot is stored as one string that joins name and number with
 * ":::". getCallSet parses that string back and marks the slot empty when the string is missing or
 * malformed. saveCallSet writes an empty string when either part is empty, and that reads back as
 * an empty slot.
 */
package com.quarero.app.vt.phone.data;

import android.text.TextUtils;

import com.quarero.app.vt.phone.bean.CallSetInfo;
import com.quarero.carnet.m.main.kit.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the quick-call entries as "name:::number" in shared preferences.
 */
public class CallSetStorage {
    public static List<CallSetInfo> loadCallSets() {
        List<CallSetInfo> callSetList = new ArrayList<>();
        // Slots are numbered from 1: i runs 0 to 3, so indexes 1 to 4 are read. The result always
        // has four entries, empty ones included.
        for (int i = 0; i < 4; i ++) {
            CallSetInfo callSet = getCallSet(i + 1);
            callSetList.add(callSet);
        }
        return callSetList;
    }

    public static CallSetInfo getCallSet(int index) {
        CallSetInfo callSetInfo = new CallSetInfo();
        String callSetString = getCallSetString(index);
        if (!TextUtils.isEmpty(callSetString)) {
            String[] callSetInfoTexts = callSetString.split(":::");
            // Exactly two parts are required. "Home:::123" splits into name "Home" and number
            // "123", but a name that itself contains ":::" gives three parts and the slot reads as
            // empty.
            if (callSetInfoTexts.length == 2) {
                callSetInfo.personName = callSetInfoTexts[0];
                callSetInfo.number = callSetInfoTexts[1];
                callSetInfo.isEmpty = false;
            } else {
                callSetInfo.isEmpty = true;
            }
        } else {
            callSetInfo.isEmpty = true;
        }
        return callSetInfo;
    }

    public static void saveCallSet(int index, String personName, String num) {
        String keyString = "";
        if (!TextUtils.isEmpty(personName) && !TextUtils.isEmpty(num)) {
            keyString = personName + ":::" + num;
        }
        // An empty string clears the slot.
        SPUtils.getInstance("carnet").put("call_set_key" + index, keyString);
    }

    public static String getCallSetString(int index) {
        return SPUtils.getInstance("carnet").getString("call_set_key" + index);
    }
}
