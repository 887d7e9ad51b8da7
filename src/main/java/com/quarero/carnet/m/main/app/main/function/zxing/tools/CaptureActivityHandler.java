/*
 * Drives the decode loop between the main thread and a private "decode" thread. The constructor
 * builds the format hints, starts that thread and requests a camera frame. Each frame is decoded
 * on the decode thread, which posts decode_succeeded or decode_failed back to this handler on the
 * main looper. A failure requests the next frame, so only one frame is in flight at a time. A
 * success goes to the activity, and no further frame is asked for until restart_preview or
 * restartPreviewAndDecode. quitSynchronously ends the loop.
 */
package com.quarero.carnet.m.main.app.main.function.zxing.tools;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.app.main.function.zxing.CaptureActivity;
import com.quarero.carnet.m.main.app.main.function.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the scan: decodes preview frames on a thread of its own, within the activity's crop box,
 * until one holds a code, and hands that to the activity.
 */
public final class CaptureActivityHandler extends Handler {

    /** decodeMode flags: one-dimensional barcodes, QR codes. */
    public static final int BARCODE_MODE = 0x100;
    /**
     * These are bit flags, so they combine: BARCODE_MODE | QRCODE_MODE gives 0x300 and enables all
     * six formats.
     */
    public static final int QRCODE_MODE = 0x200;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set to false by quitSynchronously; after that handleMessage ignores every message, including
     * results already queued.
     */
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        // Bound to the main looper, so handleMessage and handleDecode run on the UI thread
        // whichever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        // The thread has to be started first, because getLooper() returns null for a thread that
        // is not alive.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // restartPreviewAndDecode calls startPreview again, and the previewing flag turns that
        // second call into a no-op.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            activity.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == R.id.decode_failed) {
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    public void restartPreviewAndDecode() {
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
    }

    /**
     * Stops the preview and the decode thread, and drops the messages not yet handled.
     */
    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode in progress. A decode that runs longer can still
            // post a result, and the cleared running flag makes handleMessage drop it.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Removes results that are already queued. Pending restart_preview messages stay in the
        // queue but are ignored because running is false.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * The frame is landscape while the screen is portrait, so it is turned a quarter first.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns the first width*height bytes (the NV21 luminance plane) 90 degrees
                // clockwise. Source pixel (x, y) goes to row x, column height-1-y, in a buffer
                // that is height pixels wide. For a 4x2 frame, pixel (0,0) lands at index 1 and
                // pixel (3,1) at index 6.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        Rect rect = activity.getCropRect();
        // Uses the whole rotated frame when the activity has no crop box, or its box is empty or
        // does not fit inside the frame.
        if (rect == null || rect.right > rotatedWidth || rect.bottom > rotatedHeight || rect.isEmpty()) {
            rect = new Rect(0, 0, rotatedWidth, rotatedHeight);
        }
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // reset runs whether or not decoding throws, so no state from this frame carries into
            // the next decodeWithState.
            reader.reset();
        }
        if (result != null) {
            Message message = obtainMessage(R.id.decode_succeeded, result);
            // An empty Bundle travels with the result and reaches handleDecode as its second
            // argument.
            message.setData(new Bundle());
            message.sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }
}
