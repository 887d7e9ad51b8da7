/*
 * Draws a dial from four bitmap resources and animates it toward a requested angle. setAngle
 * normalises the target and picks the shorter way round, then updateAngle moves currentAngle by 5
 * degrees every 50 ms through a Handler message until it reaches the target, invalidating on every
 * step. onDraw paints the background, then composites the dial, a rotated mask that cuts into it
 * and a rotated frame inside an offscreen layer. Each size change sends the dial back toward 0.
 */
package com.quarero.app.common.dr.medialist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quarero.lib.main.common.R;

public class CompressDashboard extends View {

    private Bitmap bgBitmap;
    private Bitmap dialBitmap;
    private Bitmap maskBitmap;
    private Bitmap frameBitmap;
    private PorterDuffXfermode xfermode;
    private Paint paint;

    private Rect bounds;
    private RectF boundsF;
    /**
     * After a wrap in setAngle, currentAngle and targetAngle can leave 0..359 (for example -10);
     * later calls compare against that value as it is.
     */
    private int currentAngle;
    private int targetAngle;
    private Handler handler;
    private int viewWidth;

    public CompressDashboard(Context context) {
        super(context);
        init(null, 0);
    }

    public CompressDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CompressDashboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The Handler uses the Looper of the thread that builds the view; only message 1, which
        // advances the animation one step, is acted on.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        updateAngle();
                        break;
                }
                return true;
            }
        });
        bounds = new Rect();
        boundsF = new RectF();
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_compass_bg);
        dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_compass_line);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_compass_line_mask);
        frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.db_compass_line_eswn);
        // DST_OUT keeps the layer's pixels only where the drawn source is transparent, so the mask
        // erases dial pixels where it is opaque.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        boundsF.set(0, 0, w, h);
        viewWidth = w;

        // Sending the dial back toward 0 on every resize restarts the animation from whatever
        // angle it had reached.
        setAngle(0);
    }

    public void setAngle(float angle) {
        // Java's % keeps the sign, so 370 becomes 10 but -30 stays -30 and is then clamped to 0.
        targetAngle = ((int) angle) % 360;
        if(targetAngle < 0) {
            targetAngle = 0;
        } else if(targetAngle > 360) {
            targetAngle = 360;
        }

        // 按较短方向转动
        if(targetAngle - currentAngle > 180) {
            targetAngle -= 360;
        } else if(targetAngle - currentAngle < -180) {
            currentAngle -= 360;
        }
        // Dropping pending steps keeps a single animation chain running, so the angle never moves
        // twice per tick.
        handler.removeMessages(1);
        updateAngle();
    }

    private void updateAngle() {
        int delta = 5;
        if(targetAngle > currentAngle) {
            currentAngle += delta;
            // Clamping stops overshoot: current 8, target 10 gives 13, which is cut to 10, and the
            // next call schedules nothing.
            currentAngle = Math.min(currentAngle, targetAngle);
            handler.sendEmptyMessageDelayed(1, 50);
        } else if(targetAngle < currentAngle) {
            currentAngle = currentAngle - delta;
            currentAngle = Math.max(currentAngle, targetAngle);
            handler.sendEmptyMessageDelayed(1, 50);
        }
        Log.d("Dashboard", "currentAngle:" + currentAngle + ", targetAngle:" + targetAngle);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bgBitmap, null, bounds, paint);


        // Drawing into a separate layer confines the DST_OUT erase to the dial, leaving the
        // background untouched.
        canvas.saveLayer(boundsF, paint, Canvas.ALL_SAVE_FLAG);
        {
            canvas.drawBitmap(dialBitmap, null, bounds, paint);
            canvas.rotate(-currentAngle, bounds.centerX(), bounds.centerY());
            // 旋转后的遮罩从刻度层中挖去对应区域
            paint.setXfermode(xfermode);

            canvas.drawBitmap(maskBitmap, null, bounds, paint);
            // The Paint is shared with the frame and with the next background draw, so the erase
            // mode must be cleared here.
            paint.setXfermode(null);

            canvas.drawBitmap(frameBitmap, null, bounds, paint);
        }
        // Restoring composites the layer onto the canvas and undoes the rotation.
        canvas.restore();
    }

}
