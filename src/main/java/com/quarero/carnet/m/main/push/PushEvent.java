/*
 * Codes sent as the "position" broadcast extra, naming which push module just arrived.
 */
package com.quarero.carnet.m.main.push;

public class PushEvent {
	public static final int MESSAGE_AD = 0;
	public static final int MESSAGE_ONROAD = 1;
	public static final int MONITORINFO = 2;
	public static final int MESSAGE_ABNORMAL = 3;
	public static final int ACTIVITES = 4;
}
