/*
 * FrameLayout whose size follows a width/height ratio: one side is taken from the layout params
 * and the other is computed in onMeasure, then the children are measured inside those exact
 * bounds. The ratio is read from XML or set at runtime, and setLayoutParams picks which side
 * drives the other.
 */
package com.quarero.app.main.sns.view.aspectration;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quarero.app.main.sns.R;

public class AspectRatioLayout extends FrameLayout {
    /**
     * Width divided by height; 0 or less turns ratio sizing off.
     */
    private float ratio = 0.0f;
    /**
     * 宽高参数模式
     */
    private int measureMode = -1;

    public AspectRatioLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
            // Takes the styleable's first value, defaulting to 0 when the attribute is absent.
            ratio = ta.getFloat(0, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With no positive ratio FrameLayout measures normally.
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (measureMode == 0) {
            // Height follows width: 300 wide at ratio 0.75 gives 400 high; a zero width
            // short-circuits to 0.
            int height = widthSize == 0 ? 0 : (int) (widthSize / ratio);
            int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        } else if (measureMode == 1) {
            // Width follows height: 400 high at ratio 0.75 gives 300 wide.
            int width = (int) (heightSize * ratio);
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    /**
     * 设置宽高比
     */
    public void setWidthHeightRatio(float ratio) {
        this.ratio = ratio;
        // Request a new layout pass so the ratio is applied.
        requestLayout();
    }

    /**
     * 设置参数模式，必须 一个是精确的值，另一个是WRAP_CONTENT
     */
    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        // Rejects params unless exactly one of width and height is WRAP_CONTENT; mode 0 fixes
        // width, mode 1 fixes height, and it is set before super schedules the next measure.
        if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureMode = 0;
        } else if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureMode = 1;
        } else {
            throw new IllegalArgumentException("You must set a exact value to width/height, and set WRAP_CONTENT to another");
        }
        super.setLayoutParams(params);
    }

}
