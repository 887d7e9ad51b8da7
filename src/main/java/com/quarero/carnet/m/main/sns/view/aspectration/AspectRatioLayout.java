/*
 * FrameLayout that sizes itself from one fixed side and a width/height ratio read from its styled
 * attribute or set in code. setLayoutParams records which side is fixed, the one not set to
 * WRAP_CONTENT. onMeasure derives the other side and hands both to FrameLayout as EXACTLY specs,
 * so the children are measured inside the derived box. A ratio of zero or less keeps the normal
 * FrameLayout measuring.
 */
package com.quarero.carnet.m.main.sns.view.aspectration;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quarero.carnet.m.main.R;

/**
 * 按指定宽高比显示的 <code>FrameLayout</code>
 * 
 */
public class AspectRatioLayout extends FrameLayout {
	
	private float ratio = 0;
	/**
	 * Set in setLayoutParams; MODE_WIDTH means width is fixed, MODE_HEIGHT means height is fixed.
	 */
	private int mode = MODE_UNDEFINED;
	
	private static final int MODE_UNDEFINED = -1;
	private static final int MODE_WIDTH = 0;
	private static final int MODE_HEIGHT = 1;
	
	public AspectRatioLayout(Context context) {
		super(context);
		readAttributes(context, null);
	}
	
	public AspectRatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AspectRatioLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		readAttributes(context, attrs);
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		if (null != attrs) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioLayout);
			// Reads the first entry of the styleable with 0 as default, which leaves the ratio
			// off.
			this.ratio = typedArray.getFloat(0, 0);
			typedArray.recycle();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if (this.ratio <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else if (this.mode == MODE_WIDTH) {
			// Width drives height: width 320 at ratio 16/9 gives 180. The int cast truncates, and
			// zero width gives zero height.
			int height = widthSize == 0 ? 0 : (int) (widthSize / this.ratio);
			super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else if (this.mode == MODE_HEIGHT) {
			// Height drives width: height 180 at ratio 16/9 gives 320.
			int width = (int) (heightSize * this.ratio);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));	
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Exactly one side must be WRAP_CONTENT; both or neither throws before the params are
		// stored.
		if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
			this.mode = MODE_WIDTH;
		} else if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			this.mode = MODE_HEIGHT;
		} else {
			throw new IllegalArgumentException("You must set a exact value to width/height, and set WRAP_CONTENT to another");
		}
		super.setLayoutParams(params);
	}
	
	/**
	 * 设置宽高比
	 * 
	 * @param ratio 宽高比
	 */
	public void setWidthHeightRatio(float ratio) {
		this.ratio = ratio;
		// requestLayout makes onMeasure run again with the new ratio.
		requestLayout();
	}
}
