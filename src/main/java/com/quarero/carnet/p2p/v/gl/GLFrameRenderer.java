/*
 * Renders I420 video on a GLSurfaceView. The caller gives the frame size to update(), then passes
 * each frame to copyFrom(), which copies the Y, U and V planes into direct buffers and requests a
 * render. On the GL thread, onDrawFrame uploads each plane into its own luminance texture and
 * draws one full-view quad whose fragment shader combines the three into RGB. The plane buffers
 * and the size are shared by both threads and guarded by the renderer's own lock. Until update()
 * has allocated the planes, only black is drawn.
 */
package com.quarero.carnet.p2p.v.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the decoded I420 frames on a GLFrameSurface: the Y, U and V planes go to three textures
 * and a shader turns them into RGB. update() sizes the planes, copyFrom() takes a frame and asks
 * the surface to draw it.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    /**
     * Passes each vertex position through unchanged and hands its texture coordinate on to the
     * fragment shader.
     */
    private static final String VERTEX = "attribute vec4 pos; attribute vec2 tex; varying vec2 uv;"
            + "void main() { gl_Position = pos; uv = tex; }";
    /**
     * Samples all three plane textures at the same point and centres U and V on zero by
     * subtracting 0.5. It then mixes them with Y by a fixed linear formula into RGB. It reads the
     * .r channel because each plane is uploaded as luminance.
     */
    private static final String FRAGMENT = "precision mediump float; varying vec2 uv;"
            + "uniform sampler2D ty; uniform sampler2D tu; uniform sampler2D tv;"
            + "void main() { float y = texture2D(ty, uv).r; float u = texture2D(tu, uv).r - 0.5;"
            + " float v = texture2D(tv, uv).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    /**
     * Four vertices of x, y, s, t in the order bottom-left, bottom-right, top-left, top-right. t
     * is 1 at the bottom and 0 at the top, so the frame's first row, uploaded first, shows at the
     * top of the view rather than upside down.
     */
    private static final float[] QUAD = {-1f, -1f, 0f, 1f, 1f, -1f, 1f, 1f, -1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f};

    private final Runnable onReady;
    private final GLSurfaceView surface;
    /**
     * A direct buffer in native byte order holding QUAD, the form glVertexAttribPointer needs for
     * client-side arrays.
     */
    private final FloatBuffer quad;
    private final int[] textures = new int[3];
    private int program;
    /**
     * The size the planes are allocated for. Both start at 0, so copyFrom ignores every frame
     * until update() gives a real size.
     */
    private int width;
    private int height;
    /**
     * y holds width*height bytes, and u and v a quarter of that each; all are null until the first
     * update() with a new size.
     */
    private ByteBuffer y;
    private ByteBuffer u;
    private ByteBuffer v;

    /**
     * @param onReady run once the drawing program is built (may be null)
     */
    public GLFrameRenderer(Runnable onReady, GLSurfaceView surface) {
        this.onReady = onReady;
        this.surface = surface;
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    /** Sizes the planes for frames of width by height; a new size drops the frame held. */
    public synchronized void update(int width, int height) {
        // Planes are reallocated only on a size change, so a steady stream allocates once; e.g.
        // 640x480 gives Y 307200 bytes and U and V 76800 each.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            y = ByteBuffer.allocateDirect(width * height);
            u = ByteBuffer.allocateDirect(width * height / 4);
            v = ByteBuffer.allocateDirect(width * height / 4);
        }
    }

    /** Takes an I420 frame (Y, then U, then V) of the size given to update() and draws it. */
    public void copyFrom(byte[] data, int width, int height) {
        synchronized (this) {
            // A frame is dropped while no planes exist or when its size differs from the last
            // update(), so a new size must reach update() before its first frame.
            if (y == null || width != this.width || height != this.height) {
                return;
            }
            // Layout for 640x480: Y is bytes 0 to 307199, U starts at 307200 and V at 384000,
            // 460800 bytes in all. clear() readies each buffer for the copy, and position(0)
            // rewinds it for the upload.
            int size = width * height;
            y.clear();
            y.put(data, 0, size).position(0);
            u.clear();
            u.put(data, size, size / 4).position(0);
            v.clear();
            v.put(data, size + size / 4, size / 4).position(0);
        }
        // Called after the lock is released; the GL thread's draw then takes the lock and uploads
        // the planes just copied.
        surface.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread whenever the surface gets a new GL context, so the program and
        // textures are rebuilt each time, and onReady runs on that thread too.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering smooths scaling to the view size, and clamping keeps edge samples
            // from wrapping round to the opposite side.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        if (onReady != null) {
            onReady.run();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad spans the whole viewport, so the frame is stretched to the surface without
        // keeping its aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (y == null) {
            return;
        }
        GLES20.glUseProgram(program);
        ByteBuffer[] planes = {y, u, v};
        String[] names = {"ty", "tu", "tv"};
        for (int i = 0; i < 3; i++) {
            // Chroma planes have half the luma width and height; e.g. 640x480 uploads Y as 640x480
            // and U and V as 320x240 each.
            int w = i == 0 ? width : width / 2;
            int h = i == 0 ? height : height / 2;
            // Plane i goes to texture unit i, and the matching sampler uniform (ty, tu or tv) is
            // pointed at that unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE, planes[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
        }
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int tex = GLES20.glGetAttribLocation(program, "tex");
        // Both attributes read the same interleaved buffer with a 16-byte stride: positions from
        // float 0 and texture coordinates from float 2 of each vertex.
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        // Four vertices drawn as a triangle strip make two triangles covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Compiles source into a new shader object and returns its handle for attaching to the
     * program.
     */
    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
