/*
 * Plain holder for one received RDT frame: its data, data size, parameter array and parameter
 * count.
 */
package com.quarero.carnet.p2p.jni;

public class RdtFrame {
    public byte[] mData;
    public int mDataSize;
    public int[] mParams;
    public int mParamsSize;
}
