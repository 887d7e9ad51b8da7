/*
 * Draws a square dial in the smaller side of the view: a translucent dark disc, a grey 270-degree
 * track, a green arc over the share of the track matching the speed, and the rounded speed with
 * its unit. setSpeed stores the value and invalidates, so each update causes one onDraw.
 */
package com.quarero.app.common.dr.medialist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed dial beside the compass on the track map: an arc filled in proportion to the speed
 * (full at 180 km/h) with the speed in km/h in its middle.
 */
public class SpeedDashboard extends View {
    private static final float MAX_SPEED = 180f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float speed;

    public SpeedDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        // Negative speeds read as 0. Values above MAX_SPEED are kept, so the text can show 200
        // while the arc stays full.
        this.speed = Math.max(0f, speed);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        // The oval is inset by a full stroke width; a stroke is centred on its path, which leaves
        // half a stroke of margin inside the disc.
        arc.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFF555555);
        // Angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270 leaves the
        // 90-degree gap at the bottom.
        canvas.drawArc(arc, 135, 270, false, paint);
        paint.setColor(0xFF4CAF50);
        // The sweep is 270 × speed / 180, so 90 km/h gives 135 degrees, half the track.
        canvas.drawArc(arc, 135, 270 * Math.min(speed, MAX_SPEED) / MAX_SPEED, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 4);
        canvas.drawText(String.valueOf(Math.round(speed)), size / 2, size / 2 + size / 12, paint);
        paint.setTextSize(size / 9);
        canvas.drawText("km/h", size / 2, size * 0.75f, paint);
    }
}
