/*
 * Serves as the base for the live players. It holds the surface, renderer, play state, listener
 * and last decoded frame that subclasses fill in, and it provides shared audio output and JPEG
 * snapshots. The AudioTrack is created on the first writePcm call from that PCM's format, then
 * reused until a subclass releases it. snapshot converts the last I420 frame to ARGB and saves it
 * in the carnet folder on external storage. start, stop and the record methods here only log.
 */
package com.quarero.carnet.p2p.m.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;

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
    private static final String TAG = "wcs";
    protected Context mContext;
    protected SurfaceView mSurfaceView;
    protected GLFrameRenderer mRenderer;
    protected AudioTrack mAudioTrack;
    protected PlayState mState;
    protected IPlayListener mListener;
    protected byte[] mFrameYuv;
    protected int mFrameWidth;
    protected int mFrameHeight;
    protected int mRecorder;
    protected String mRecordPath;
    protected String mPath;

    protected void initAudio(int sampleRate, int channels) {
        // Only exactly 2 channels map to stereo, so 1 or any other count plays as mono. The buffer
        // is twice the platform minimum for 16-bit PCM at that rate.
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufSize * 2, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    public Player(Context context, SurfaceView surfaceView, FrameQueue videoQueue, FrameQueue audioQueue, IPlayListener listener) {
        mContext = context;
        mSurfaceView = surfaceView;
        mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet";
    }

    public void writePcm(byte[] pcm, int size, int sampleRate, int channels) {
        if (mAudioTrack == null) {
            // The track takes the first PCM call's rate and channel count. Later calls with a
            // different format reuse it unchanged.
            initAudio(sampleRate, channels);
        }
        // A failed write is printed and that chunk is dropped, so playback continues with the next
        // chunk.
        if (mAudioTrack != null) {
            try {
                mAudioTrack.write(pcm, 0, size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start() {
        Log.d(TAG, "J Player Start");
    }

    @Override
    public void stop() {
        Log.d(TAG, "J Player stop");
    }

    @Override
    public String snapshot() {
        //截屏
        Log.d(TAG, "J Player snapshot " + mFrameWidth + " " + mFrameHeight);
        String path = null;
        // A stored frame and a positive size are both required. Otherwise null is returned and no
        // file is written.
        if (mFrameYuv != null && mFrameWidth > 0 && mFrameHeight > 0) {
            // One int per pixel, so a 1280x720 frame gives 921600 ints.
            int[] argb = new int[mFrameWidth * mFrameHeight];
            YuvUtil.I420ToARGB(mFrameYuv, mFrameWidth, mFrameHeight, argb);
            Bitmap bitmap = Bitmap.createBitmap(argb, mFrameWidth, mFrameHeight, Bitmap.Config.ARGB_8888);
            // The file is named by the current milliseconds, so two snapshots in the same
            // millisecond would write to the same file.
            String str = System.currentTimeMillis() + ".jpg";
            path = mPath + "/" + str;
            File file = new File(path);
            try {
                file.getParentFile().mkdirs();
                FileOutputStream outStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.close();
            } catch (IOException e) {
                Log.d(TAG, "J Player snapshot error " + e.getMessage());
                // A failed write returns null instead of the path.
                path = null;
            }
        }
        return path;
    }

    @Override
    public void startRecord() {
        Log.d(TAG, "J Player startRecord begin " + mRecorder + " " + mFrameWidth + " " + mFrameHeight);
        Log.d(TAG, "J Player startRecord end " + mRecorder);
    }

    @Override
    public void stopRecord() {
        Log.d(TAG, "J Player stopRecord ");
    }
}
