/*
 * A GLSurfaceView that, when built, registers itself with its holder, takes focus and keeps the
 * screen on, and once attached to a window switches to rendering only when a redraw is requested.
 */
package com.quarero.carnet.p2p.v.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.quarero.carnet.p2p.util.LogUtil;

public class GLFrameSurface extends GLSurfaceView {

    private SurfaceHolder holder;

    public GLFrameSurface(Context context) {
        super(context);
        initView();
    }

    public GLFrameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        holder = this.getHolder();
        holder.addCallback(this);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
    }

    @Override
    public void onAttachedToWindow() {
        LogUtil.D("surface onAttachedToWindow()");
        super.onAttachedToWindow();
        // setRenderMode needs a renderer to have been set already; if none is set it throws, the
        // exception is only printed, and the log line below still runs.
        try {
            // 有数据才重绘
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.D("surface setRenderMode RENDERMODE_WHEN_DIRTY");
    }
}
