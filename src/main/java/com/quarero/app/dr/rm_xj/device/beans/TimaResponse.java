/*
 * Fields shared by the parsed device responses; status starts at -1.
 */
package com.quarero.app.dr.rm_xj.device.beans;

public abstract class TimaResponse {
    public int status = -1;
    public String rawString;
    public int type;
    public int cmd;
    public String param;
    public String param2;
    public int value;
}
