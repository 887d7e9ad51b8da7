/*
 * Holds public string fields for one device record: two codes, chip maker, manufacturer and
 * installation solution.
 */
package com.quarero.carnet.m.main.app.main.function.home.bean;

/**
 * 行车记录仪数据域
 */

public class Tachograph {
    public String code;
    public String identificationCode;
    public String icChip;//芯片厂家
    public String manufacturer;//厂家
    public String solution;//安装解决方案

}
