/*
 * Holds one compressed video or audio frame received from a device, together with its sequence,
 * codec, timestamp and flag metadata.
 */
package com.quarero.carnet.p2p.b;

public class Frame {
    /**I帧标志*/
    public static final int IPC_FRAME_FLAG_IFRAME = 1;
    /**P/B帧标志*/
    public static final int IPC_FRAME_FLAG_PBFRAME = 0;
    /**移动侦测标志*/
    public static final int IPC_FRAME_FLAG_MD = 2;
    /**IO信号标志*/
    public static final int IPC_FRAME_FLAG_IO = 3;

    /** h264编码标志 */
    public static final int CODEC_VIDEO_H264 = 1;
    /** 音频ADTS标志 */
    public static final int CODEC_AUDIO_ADTS = 2;

    public byte[] mData;     // 压缩数据
    public int mSize;       // 数据长度
    public int mFlags;      // 标识
    public int mID;         // 帧序号
    public int mCodec;      // 格式
    public int mTimestamp;  // 时间戳
    public int mOnlineNum;  // 在线用户数
    public int mCamIndex;

    // 判断帧是否为I帧
    public boolean isIFrame() {
        // Only the low bit of mFlags is tested. For example, mFlags 3 (the IO flag) gives 3 & 1 =
        // 1, so it counts as an I-frame, while 2 (motion detection) gives 0.
        return (mFlags & 1) == IPC_FRAME_FLAG_IFRAME;
    }
}
