/*
 * Declares JNI conversions from an I420 buffer of given width and height into a caller-allocated
 * ARGB int array or RGB565 byte array, loaded from native library yuvutil.
 */
package com.quarero.carnet.p2p.util;

public class YuvUtil {
    public static native int I420ToARGB(byte[] pInYuvBuf, int iWidth, int iHeight, int outARGB[]);
    public static native int I420ToRGB565(byte[] pInYuvBuf, int iWidth, int iHeight, byte outRGB[]);
    static {
        try {
            System.loadLibrary("yuvutil");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadLibrary(YuvUtil)," + e.getMessage());
        }
    }
}
