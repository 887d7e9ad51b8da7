package com.quarero.lib.dr.res.views.aspectration;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarero.lib.main.common.R;

/**
 * ImageView that derives its WRAP_CONTENT side from the other side and widthHeightRatio. Exactly
 * one of width and height in the layout params must be WRAP_CONTENT, or setLayoutParams throws.
 */
@SuppressLint("AppCompatCustomView")
public class AspectRatioImageView extends ImageView {

    /**
     * The width-to-height ratio for this View. If this value is greater than zero, the
     * dimension set to WRAP_CONTENT will be determined to satisfy this ratio. Otherwise the
     * View's intrinsic dimensions will be used unchanged.
     */
    private float widthHeightRatio = 0.0F;

    private static final int UNSET_MODE = -1;
    private static final int FIXED_WIDTH_MODE = 0;
    private static final int FIXED_HEIGHT_MODE = 1;

    /**
     * Set in setLayoutParams. It picks which side's measure-spec size is taken as given.
     */
    private int sizeMode = UNSET_MODE;


    public AspectRatioImageView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
            // Reads the first attribute of the styleable. A missing value leaves the ratio at 0,
            // which keeps normal measuring.
            widthHeightRatio = a.getFloat(0, 0f);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w=MeasureSpec.getSize(widthMeasureSpec);
        int h=MeasureSpec.getSize(heightMeasureSpec);

        // A ratio of zero or below measures with the parent's specs unchanged.
        if (widthHeightRatio <= 0 || sizeMode == UNSET_MODE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if(sizeMode == FIXED_WIDTH_MODE){
            int ww=w;
            // A width of 0 gives a height of 0 without dividing. For example, width 300 and ratio
            // 1.5 give height 200, and the cast drops any fraction.
            int hh = ww==0?0:(int)(ww/widthHeightRatio);
            // Both sides are passed as EXACTLY, so the parent's mode for the wrapped side is
            // ignored.
            super.onMeasure(MeasureSpec.makeMeasureSpec(ww,MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(hh,MeasureSpec.EXACTLY));
        }else if(sizeMode == FIXED_HEIGHT_MODE){
            int hh=h;
            // For example, height 200 and ratio 1.5 give width 300.
            int ww = (int)(hh*widthHeightRatio) ;
            super.onMeasure(MeasureSpec.makeMeasureSpec(ww,MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(hh,MeasureSpec.EXACTLY));
        }
    }


    /**
     * Sets the desired width-to-height ratio for this View. If this value is greater than zero, the
     * dimension set to WRAP_CONTENT will be determined to satisfy this ratio. A ratio of zero means
     * this View's dimensions will be used unchanged.
     *
     * @param ratio the desired ratio. A value less than or equal to zero means the dimensions of
     * this View determine the ratio instead.
     */
    public void setWidthHeightRatio(float ratio) {
        this.widthHeightRatio = ratio;
        // Measuring depends on the ratio, so a new layout pass is requested.
        requestLayout();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only WRAP_CONTENT is tested, so MATCH_PARENT counts as a fixed side.
        if(params.width!=ViewGroup.LayoutParams.WRAP_CONTENT && params.height==ViewGroup.LayoutParams.WRAP_CONTENT){
            this.sizeMode = FIXED_WIDTH_MODE;
        }else if(params.height!=ViewGroup.LayoutParams.WRAP_CONTENT && params.width==ViewGroup.LayoutParams.WRAP_CONTENT){
            this.sizeMode = FIXED_HEIGHT_MODE;
        }else{
            // Params with both sides WRAP_CONTENT, or neither, are rejected before super stores
            // them.
            throw new IllegalArgumentException("You must set a exact value to width/height, and set WRAP_CONTENT to another");
        }
        super.setLayoutParams(params);
    }
}
