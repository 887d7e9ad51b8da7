/*
 * Declares JNI bindings to the native library AAac: create returns an int handle that decode and
 * close take, and decode fills caller-supplied output arrays.
 */
package com.quarero.carnet.p2p.util;

public class AacUtil {
    public static native int create(int iSampleRate, int iChannels, int iBitRate, int ifNeedAdts);
    public static native void close(int handle);
    public static native int decode(int handle, byte[] pInBuf, int inOffset, int inSize, byte[] outPCMBuffer,int[] outLen);

    static {
        try {
            System.loadLibrary("AAac");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadLibrary(AAac)," + e.getMessage());
        }
    }
}
