/*
 * A FrameLayout that keeps a fixed width-to-height ratio. The side set in its layout params is
 * fixed, and the WRAP_CONTENT side is computed from it in onMeasure. FrameLayout then measures its
 * children within those exact bounds. The ratio comes from the first attribute of the
 * AspectRatioLayout styleable or from setWidthHeightRatio.
 */
package com.quarero.app.main.sns.view.aspectration;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quarero.carnet.m.main.R;

public class AspectRatioLayout extends FrameLayout {

    private static final int MODE_WIDTH = 0;
    private static final int MODE_HEIGHT = 1;
    private static final int MODE_NONE = -1;

    // width / height
    private float widthHeightRatio = 0f;
    /**
     * Chosen in setLayoutParams from which side is WRAP_CONTENT; starts as MODE_NONE.
     */
    private int measureMode = MODE_NONE;

    public AspectRatioLayout(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
            // Index 0 is the first attribute in the styleable; without it the ratio stays 0 and
            // measurement is left unchanged.
            widthHeightRatio = t.getFloat(0, 0f);
            t.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A ratio of 0 or less leaves measurement to FrameLayout unchanged.
        if (widthHeightRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (measureMode == MODE_WIDTH) {
            // EXACTLY specs make FrameLayout take these sizes and fit its children inside;
            // example: width 400 and ratio 2 give height 200.
            int heightTarget = (width == 0 ? 0 : (int) (width / widthHeightRatio));
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightTarget,MeasureSpec.EXACTLY));
        } else if (measureMode == MODE_HEIGHT) {
            int widthTarget = (int) (height * widthHeightRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthTarget, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        // MATCH_PARENT or a fixed size counts as a given side; any combination other than exactly
        // one WRAP_CONTENT side throws before super stores the params.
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
        // requestLayout makes the new ratio take effect on the next measure pass.
        widthHeightRatio = ratio;
        requestLayout();
    }
}
