/*
 * Base for the live players, holding their shared state as public fields that subclasses write
 * directly: the latest frame and its size, the output folder, the audio track, state, listener and
 * renderer. Two parts do real work: snapshot turns the stored I420 frame into an ARGB bitmap and
 * saves it as a JPEG in the carnet folder on external storage, and writePcm opens a streaming
 * 16-bit AudioTrack from the first PCM block's format and writes each block to it. start, stop and
 * the record hooks only log here; subclasses call them and add their own steps. The constructor
 * leaves mState, mListener and mRenderer unset.
 */
package com.quarero.carnet.p2p.m.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.SurfaceView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.carnet.p2p.b.FrameQueue;
import com.quarero.carnet.p2p.b.PlayState;
import com.quarero.carnet.p2p.m.IPlayListener;
import com.quarero.carnet.p2p.m.IPlayer;
import com.quarero.carnet.p2p.util.YuvUtil;
import com.quarero.carnet.p2p.v.gl.GLFrameRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Player implements IPlayer {

    private static final String LOG_TAG = "wcs";

    public int mRecorder;
    public String mRecordPath;
    public byte[] mFrameYuv;
    public int mFrameWidth;
    public int mFrameHeight;

    public Context mContext;
    public SurfaceView mSurfaceView;

    public String mPath;

    public AudioTrack mAudioTrack;

    public PlayState mState;

    public IPlayListener mListener;

    public GLFrameRenderer mRenderer;

    public Player(Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        mContext = context;
        mSurfaceView = surfaceView;

        // The output folder is fixed at construction; snapshot creates it on first use.
        mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet";
    }

    /**
     * Builds a 16-bit streaming track on the music stream; writePcm calls it only while no track
     * exists, so later blocks with a different rate or channel count still play through the first
     * track.
     */
    public void initAudio(int sampleRateInHz, int channels) {
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        // Any channel count other than 2 gives mono, so both 1 and, say, 6 map to
        // CHANNEL_OUT_MONO.
        if (channels == 2) {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        } else if (channels == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        }

        int streamType = AudioManager.STREAM_MUSIC;
        int mode = AudioTrack.MODE_STREAM;

        // Twice the platform minimum: if the minimum were 3528 bytes, the track would get 7056.
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat) * 2;

        mAudioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
        // Playback begins at once so that data written in stream mode is heard as it arrives.
        mAudioTrack.play();
    }

    @Override
    public String snapshot() {
        LogUtils.d(LOG_TAG, "J Player snapshot " + mFrameWidth + " " + mFrameHeight);

        String path = null;
        // Without a stored frame and positive size no file is written and null is returned.
        if (mFrameYuv != null && mFrameWidth > 0 && mFrameHeight > 0) {
            // One int per pixel: a 1280 by 720 frame needs 921,600 entries.
            int[] argb = new int[mFrameWidth * mFrameHeight];
            YuvUtil.I420ToARGB(mFrameYuv, mFrameWidth, mFrameHeight, argb);

            Bitmap bitmap = Bitmap.createBitmap(argb, mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);

            // The name is the current time in milliseconds, so two snapshots in the same
            // millisecond share a path and the second replaces the first.
            String filename = System.currentTimeMillis() + "" + ".jpg";
            path = mPath + "/" + filename;
            File file = new File(path);

            FileOutputStream outputStream = null;
            try {
                // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream
                // constructor throws and the catch returns null.
                file.getParentFile().mkdirs();
                outputStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality Bitmap.compress accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
            } catch (IOException e) {
                LogUtils.d(LOG_TAG, "J Player snapshot error " + e.getMessage());
                path = null;
            }
        }

        return path;
    }

    @Override
    public void start() {
        LogUtils.d(LOG_TAG, "J Player Start");
    }

    @Override
    public void startRecord() {
        LogUtils.d(LOG_TAG, "J Player startRecord begin " + mRecorder + " " + mFrameWidth + " " + mFrameHeight);
        LogUtils.d(LOG_TAG, "J Player startRecord end " + mRecorder);
    }

    @Override
    public void stop() {
        LogUtils.d(LOG_TAG, "J Player stop");
    }

    @Override
    public void stopRecord() {
        LogUtils.d(LOG_TAG, "J Player stopRecord ");
    }

    public void writePcm(byte[] data, int size, int sampleRate, int channels) {
        // the audio track is created lazily from the first PCM block's format
        if (mAudioTrack == null) {
            initAudio(sampleRate, channels);
        }
        if (mAudioTrack != null) {
            try {
                // Only the first size bytes of data are written; an exception is printed and that
                // block is dropped, and later blocks are still written.
                mAudioTrack.write(data, 0, size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
