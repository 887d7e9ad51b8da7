/*
 * Pairs an integer result code with a list of VioInfo entries.
 */
package com.quarero.carnet.m.main.module.mine.violation.bean;

import java.util.List;

public class VioResult {

	public int code; //结果码
	public List<VioInfo> data;
}
