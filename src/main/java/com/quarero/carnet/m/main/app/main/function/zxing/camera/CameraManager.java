/*
 * Wraps the old android.hardware.Camera API for a portrait scanner. openDriver opens the default
 * camera once, binds it to a surface and picks a preview size. startPreview and stopPreview switch
 * the preview, and the previewing flag makes repeated calls do nothing. requestPreviewFrame sets a
 * one-shot callback that posts a single frame to a handler, so each later frame has to be
 * requested again. closeDriver stops the preview and releases the camera. Every method that
 * changes state is synchronized on the instance.
 */
package com.quarero.carnet.m.main.app.main.function.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for scanning: shown on a surface in portrait, and its preview frames handed out
 * one at a time for decoding.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera onto the surface, with the largest preview size up to the screen's.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // the device has none, hence the check.
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        // Turns only the on-screen preview a quarter for portrait; frames given to preview
        // callbacks stay in the sensor's landscape orientation.
        theCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size best = null;
        int screenPixels = context.getResources().getDisplayMetrics().widthPixels
                * context.getResources().getDisplayMetrics().heightPixels;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                // Keeps the largest supported size whose pixel count does not exceed the screen's.
                // On a 1080x1920 screen (2,073,600 pixels), 1920x1080 qualifies but 2560x1440 does
                // not. If no size fits, best stays null and the camera keeps its current size.
                if (pixels <= screenPixels && (best == null || pixels > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            theCamera.setParameters(parameters);
        }
        // Read back from the camera rather than from best, so the resolution matches the real
        // preview size even when no size was set.
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
    }

    /**
     * The preview size as the camera gives it (landscape: x is the long side).
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so that no frame is posted after the preview
            // has stopped.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the frame's width and height as
     * arg1 and arg2 and its NV21 bytes as obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Width and height come from cameraResolution, which openDriver must already
                    // have set when frames are requested.
                    handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                }
            });
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }
}
