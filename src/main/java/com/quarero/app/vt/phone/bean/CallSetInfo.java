/*
 * Plain fields without logic; isEmpty is its own flag and is not derived from the name or number.
 */
package com.quarero.app.vt.phone.bean;

/**
 * The contact of one quick-dial slot; isEmpty when the slot holds none.
 */
public class CallSetInfo {
    public String personName;
    public String number;
    public boolean isEmpty;
}
