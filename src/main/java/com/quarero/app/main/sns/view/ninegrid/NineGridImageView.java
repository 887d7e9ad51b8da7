/*
 * Image cell for the nine-image grid that can size its height from its width by a fixed ratio and
 * shrinks slightly while pressed as touch feedback.
 */
package com.quarero.app.main.sns.view.ninegrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class NineGridImageView extends ImageView {
    /**
     * 宽高比
     */
    private float ratio = 0;
    /**
     * 被按下时缩小的倍数
     */
    private float touchDownScale = 0;

    public NineGridImageView(Context context) {
        super(context);
    }

    /**
     * 设置宽高比
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setTouchDownScale(float touchDownScale) {
        this.touchDownScale = touchDownScale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // A zero ratio keeps the parent's height spec; otherwise height is forced to width divided
        // by ratio, e.g. width 300 with ratio 1.5 gives exactly 200.
        super.onMeasure(widthMeasureSpec, ratio == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec((int) (widthSize / ratio), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no scale set, a press resets to full size instead of collapsing the view to
                // zero.
                if (touchDownScale != 0) {
                    setScaleX(touchDownScale);
                    setScaleY(touchDownScale);
                } else {
                    setScaleX(1);
                    setScaleY(1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScaleX(1);
                setScaleY(1);
                break;
        }
        // The super call is still made so normal click handling fires after the scale change.
        return super.onTouchEvent(event);
    }
}
