/*
 * An ImageView that keeps a fixed width-to-height ratio by fixing one side from its layout params
 * and computing the other in onMeasure. setLayoutParams decides which side is given: an exact
 * width with WRAP_CONTENT height drives the height, and the reverse drives the width. The ratio
 * comes from the first attribute of the AspectRatioImageView styleable or from
 * setWidthHeightRatio, which requests a new layout.
 */
package com.quarero.app.main.sns.view.aspectration;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarero.carnet.m.main.R;

@SuppressLint("AppCompatCustomView")
public class AspectRatioImageView extends ImageView {

    private static final int MODE_WIDTH = 0;
    private static final int MODE_HEIGHT = 1;
    private static final int MODE_NONE = -1;

    // width / height
    private float widthHeightRatio = 0f;
    /**
     * Stays MODE_NONE until setLayoutParams runs, and in that mode the view measures like a plain
     * ImageView.
     */
    private int measureMode = MODE_NONE;

    public AspectRatioImageView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
            // Index 0 is the first attribute in the styleable; a missing value keeps 0, which
            // turns the ratio logic off.
            widthHeightRatio = t.getFloat(0, 0f);
            t.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A ratio of 0 or less, or no chosen mode, falls back to the normal ImageView measurement.
        if (widthHeightRatio <= 0 || measureMode == MODE_NONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (measureMode == MODE_WIDTH) {
            // Example: width 300 and ratio 1.5 give height 200; a zero width skips the division
            // and yields 0.
            int heightTarget = (width == 0 ? 0 : (int) (width / widthHeightRatio));
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightTarget,MeasureSpec.EXACTLY));
        } else if (measureMode == MODE_HEIGHT) {
            // Example: height 200 and ratio 1.5 give width 300, truncated to an int.
            int widthTarget = (int) (height * widthHeightRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthTarget, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        // Exactly one side must be WRAP_CONTENT, with MATCH_PARENT or a fixed size counting as the
        // given side; both wrapped or neither wrapped throws before the params are applied.
        if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureMode = MODE_WIDTH;
        } else if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureMode = MODE_HEIGHT;
        } else {
            throw new IllegalArgumentException("You must set a exact value to width/height, and set WRAP_CONTENT to another");
        }

        super.setLayoutParams(params);
    }

    public void setWidthHeightRatio(float ratio) {
        widthHeightRatio = ratio;
        requestLayout();
    }
}
