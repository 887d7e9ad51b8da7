/*
 * Holds a plugin's package, its code, and a logo-hiding flag that defaults to false.
 */
package com.quarero.carnet.m.main.transition;

// 插件mapping类。
public class PluginMapping {
    public String pkg;
    public String code;
    public boolean hidelogo = false;
}
