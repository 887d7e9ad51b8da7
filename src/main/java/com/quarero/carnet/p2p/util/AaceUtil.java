/*
 * Declares JNI bindings to the native library AAace for two separate handle lifecycles:
 * createDecoder's long handle feeds decode and deleteDecoder, and createEncoder's handle feeds
 * encode and deleteEncoder.
 */
package com.quarero.carnet.p2p.util;

public class AaceUtil {

    public static native long createDecoder();
    public static native void deleteDecoder(long nativeAacDecoder);
    public static native int decode(long nativeAacDecoder, byte[] pInBuf, int inOffset, byte[] outPCMBuffer,int[] outLen);

    public static native long createEncoder(int sampleRate, int channelNum, int bitRate);
    public static native void deleteEncoder(long encoder);
    public static native byte[] encode(long encoder, short[] data, int len);

    static {
        try {
            // A load failure is only printed, so the class still initializes and the native calls
            // fail later, when first invoked.
            System.loadLibrary("AAace");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadLibrary(AAace)," + e.getMessage());
        }
    }

}
