/*
 * Pairs a device-side option id with its label; both fields are public and can be changed.
 */
package com.quarero.lib.dr.res.setting.config;

/**
 * One option of a setting: the id sent to the device and the text shown.
 */
public class Item {
	public String id;
	public String text;

	public Item(String id, String text) {
		this.id = id;
		this.text = text;
	}
}
