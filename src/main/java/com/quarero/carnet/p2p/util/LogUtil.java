/*
 * Forwards debug and error messages to LogUtils under one shared tag; TAG is mutable, so
 * reassigning it retags every later message.
 */
package com.quarero.carnet.p2p.util;

import com.blankj.utilcode.util.LogUtils;

public class LogUtil {
    public static String TAG="wcs";

    public static void D(String message){
        LogUtils.d(TAG,message);
    }

    public static void E(String message){
        LogUtils.e(TAG,message);
    }

}
