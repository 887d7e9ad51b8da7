package com.quarero.carnet.m.main.push;

/**
 * Filled by Gson from stored JSON by field name, so renaming a field stops older stored entries
 * from reading into it.
 */
public class PushMsg {
	public String deviceSeriesNo;
	public String deviceType;
	public String type;
	/** 监控类型 ，REAL_TIME 实时监控  WARNING 报警  CRASH碰撞 */
	public String monitorType; 
	public String status;
	public String taskStatus;
	public String solutionProvider;
	public String userName;
	/** 厂商 */
	public String manufacturer;
	/** 芯片 */
	public String icChip;
	public String taskCreatedTime;
}
