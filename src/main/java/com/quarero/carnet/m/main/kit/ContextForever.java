/*
 * Gives code that holds no context the Application that blankj utilcode's Utils holds.
 */
package com.quarero.carnet.m.main.kit;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * The process's Application, for code that holds no context of its own.
 */
public class ContextForever {

    public static Application get() {
        return Utils.getApp();
    }
}
