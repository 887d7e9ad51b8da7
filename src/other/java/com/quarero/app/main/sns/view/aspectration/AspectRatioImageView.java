/*
 * ImageView that derives one side from the other using a width/height ratio. The ratio comes from
 * the XML attribute or setWidthHeightRatio, and setLayoutParams decides which side is fixed;
 * onMeasure combines both, falling back to plain ImageView measuring until both are known.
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

import com.quarero.app.main.sns.R;

@SuppressLint("AppCompatCustomView")
public class AspectRatioImageView extends ImageView {
    private float ratio = 0.0f;
    /**
     * -1 until setLayoutParams runs; 0 means width is given and height follows, 1 means height is
     * given and width follows.
     */
    private int measureMode = -1;

    public AspectRatioImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
            // Reads the first attribute of the styleable as the ratio, defaulting to 0, which
            // disables ratio sizing.
            ratio = ta.getFloat(0, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A non-positive ratio or an unset mode leaves measuring to ImageView.
        if (ratio <= 0 || measureMode == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (measureMode == 0) {
            // Width fixed: width 400 with ratio 2 yields an exact height of 200; a zero width
            // gives zero height.
            int height = widthSize == 0 ? 0 : (int) (widthSize / ratio);
            int widthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        } else if (measureMode == 1) {
            // Height fixed: height 300 with ratio 1.5 yields an exact width of 450.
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
        // Re-measure so the new ratio takes effect.
        requestLayout();
    }

    /**
     * 设置参数模式，必须 一个是精确的值，另一个是WRAP_CONTENT
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Exactly one side must be WRAP_CONTENT; both or neither throws before the params are
        // applied. The mode is stored before super so the measure pass that follows sees it.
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
