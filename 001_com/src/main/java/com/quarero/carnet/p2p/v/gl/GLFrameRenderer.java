package com.quarero.carnet.p2p.v.gl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the decoded live frames (YUV 4:2:0 planar) on its GLFrameSurface: each frame is turned
 * into RGB and drawn as a texture filling the surface. copyFrom hands a frame in and asks for a
 * redraw; update gives the frame size.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private static final float[] SQUARE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView surface;
    private final FloatBuffer square = buffer(SQUARE);
    private final FloatBuffer texture = buffer(TEXTURE);
    private final int[] textureId = new int[1];
    private int width;
    private int height;
    private int[] pixels;
    private boolean fresh;

    /**
     * listener is not used; the surface's owner sets this renderer on it.
     */
    public GLFrameRenderer(Object listener, GLFrameSurface surface) {
        this.surface = surface;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public synchronized void update(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            pixels = new int[width * height];
        }
    }

    /**
     * yuv: the Y plane, then the U and V planes of a quarter its size each.
     */
    public void copyFrom(byte[] yuv, int width, int height) {
        synchronized (this) {
            if (pixels == null || width != this.width || height != this.height || yuv.length < width * height * 3 / 2) {
                return;
            }
            int frame = width * height;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int y = (yuv[j * width + i] & 0xff) - 16;
                    int uv = (j / 2) * (width / 2) + i / 2;
                    int u = (yuv[frame + uv] & 0xff) - 128;
                    int v = (yuv[frame + frame / 4 + uv] & 0xff) - 128;
                    int r = clamp((298 * y + 409 * v + 128) >> 8);
                    int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
                    int b = clamp((298 * y + 516 * u + 128) >> 8);
                    pixels[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            fresh = true;
        }
        surface.requestRender();
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glGenTextures(1, textureId, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (pixels == null) {
                return;
            }
            if (fresh) {
                Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
                fresh = false;
            }
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, square);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
