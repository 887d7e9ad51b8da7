/*
 * An ImageView that can force its height from its measured width and a ratio, and that shrinks
 * slightly while pressed. onMeasure replaces the height spec only when a ratio is set.
 * onTouchEvent scales the view on press and restores it on release or cancel, then passes the
 * event on to ImageView.
 */
package com.quarero.app.main.sns.view.ninegrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RatioImageView extends ImageView {

    /**
     * Width divided by height; 0 keeps the parent's height spec.
     */
    private float ratio = 0f;
    private float touchDownScale = 0f;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 300 and ratio 1.5 give an exact height of 200.
        super.onMeasure(widthMeasureSpec,
                ratio != 0f ? MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    /**
     * Does not request a layout, so the ratio applies at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setTouchDownScale(float touchDownScale) {
        this.touchDownScale = touchDownScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A scale of 0 means no press effect, so the view stays at full size.
                if (touchDownScale != 0f) {
                    setScaleX(touchDownScale);
                    setScaleY(touchDownScale);
                } else {
                    setScaleX(1f);
                    setScaleY(1f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScaleX(1f);
                setScaleY(1f);
                break;
            default:
                break;
        }
        // Returning the ImageView result keeps normal click handling, so the click listener still
        // fires after the press effect.
        return super.onTouchEvent(event);
    }
}
