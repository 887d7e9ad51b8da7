/*
 * Splits a fixed-position digit string into numbered integer fields. Each field takes one
 * character, except p3_4, which takes the two characters at indices 2 and 3. Every field starts at
 * -1 and stays -1 when the input is empty, too short to reach that position, or not numeric there.
 */
package com.quarero.app.dr.mstar_oli.device.beans;

import android.text.TextUtils;

public class Exts {
    
    public int p1 = -1;
    public int p2 = -1;
    public int p3_4 = -1;
    public int p5 = -1;
    public int p6 = -1;
    public int p7 = -1;
    public int p8 = -1;
    public int p9 = -1;
    public int p10 = -1;
    public int p11 = -1;
    public int p12 = -1;
    public int p13 = -1;
    public int p14 = -1;
    public int p15 = -1;
    public int p16 = -1;
    public int p17 = -1;
    public int p18 = -1;
    public int p19 = -1;
    public int p20 = -1;
    public int p21 = -1;
    public int p22 = -1;
    public int p23 = -1;
    public int p24 = -1;
    public int p25 = -1;
    
    private int parseDigits(final String str, int from, int to) {
        // If the string ends before the slice does, the result is -1. For example, "123" gives
        // p1=1 and p2=2, but p3_4=-1 because it needs length 4.
        if (str.length() < to) return -1;
        
        int result = -1;
        try {
            String sub = str.substring(from, to);
            // parseInt accepts a sign, so a two-character slice such as "-5" yields -5 rather than
            // -1.
            result = Integer.parseInt(sub);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }
    
    private int parseDigit(String str, int index) {
        return parseDigits(str, index, index + 1);
    }
    
    private void parseExtensions(String raw) {
        if (TextUtils.isEmpty(raw)) return;
        
        p1 = parseDigit(raw, 0);
        p2 = parseDigit(raw, 1);
        // p3_4 ends where p5 begins, so no slices overlap. For example, "1203" gives p1=1, p2=2
        // and p3_4=3.
        p3_4 = parseDigits(raw, 2, 4);
        p5 = parseDigit(raw, 4);
        p6 = parseDigit(raw, 5);
        p7 = parseDigit(raw, 6);
        p8 = parseDigit(raw, 7);
        p9 = parseDigit(raw, 8);
        p10 = parseDigit(raw, 9);
        p11 = parseDigit(raw, 10);
        p12 = parseDigit(raw, 11);
        p13 = parseDigit(raw, 12);
        p14 = parseDigit(raw, 13);
        p15 = parseDigit(raw, 14);
        p16 = parseDigit(raw, 15);
        p17 = parseDigit(raw, 16);
        p18 = parseDigit(raw, 17);
        p19 = parseDigit(raw, 18);
        p20 = parseDigit(raw, 19);
        p21 = parseDigit(raw, 20);
        p22 = parseDigit(raw, 21);
        p23 = parseDigit(raw, 22);
        p24 = parseDigit(raw, 23);
        p25 = parseDigit(raw, 24);
    }
    
    public Exts() {
    }
    
    /**
     * A null or empty string is rejected by TextUtils.isEmpty, so every field keeps -1.
     */
    public Exts(String v) {
        try {
            parseExtensions(v);
        } catch (Exception e) {
        }
    }
    
}
