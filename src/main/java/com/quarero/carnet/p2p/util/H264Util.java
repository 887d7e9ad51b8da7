/*
 * Declares JNI bindings to the native library AH264: InitDecoder returns a long handle that Decode
 * and UninitDecoder take, and Decode reports frame size and line strides through int-array
 * out-parameters.
 */
package com.quarero.carnet.p2p.util;

public class H264Util {
	public native static long  InitDecoder();
	public native static int UninitDecoder(long lDecoderPtr);
//	imageRawDataRef 为I420格式
	public native static int Decode(long lDecodeValue,byte[] data,int dataSize ,byte[] imageRawDataRef, int[] width,int[] height,int[] lineSizeY,int[] lineSizeUV);

	static {
		try {
			System.loadLibrary("AH264");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(AH264)," + e.getMessage());
		}
	}
}
