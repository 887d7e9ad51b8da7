/*
 * Serializable holder for one violation entry; every field, including points and money, is a
 * String.
 */
package com.quarero.carnet.m.main.module.mine.violation.bean;

import java.io.Serializable;

public class VioInfo implements Serializable{
	public String id;
	public String date; //日期
	public String address; //地址
	public String point; //分数
	public String money; //金额
	public String detail; //详情
}
