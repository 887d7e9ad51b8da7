/*
 * Draws a seek bar on a black track and, when showRect is on, greys out everything outside a
 * start–end range given in progress units. onSizeChanged turns those units into pixels through
 * unitWidth, so the range is placed using the size and max known at the last size change. The
 * standard seek bar is painted over both layers.
 */
package com.quarero.carnet.m.main.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * 可设置选中区间的进度条
 * 
 */
public class VideoEditorSeekBar extends AppCompatSeekBar {

	/**
	 * 选区的起点
	 */
	private float start;

	/**
	 * 选区的终点
	 */
	private float end;

	/**
	 * 选区以外区域的画笔
	 */
	private Paint dimPaint;

	/**
	 * 进度条轨迹画笔
	 */
	private Paint trackPaint;

	/**
	 * 轨迹宽度
	 */
	private int width;

	/**
	 * 轨迹高度
	 */
	private int height;

	/**
	 * 绘制选区的单位长度
	 */
	private float unitWidth;

	/**
	 * 若设为<code>true</code>，则绘制选区
	 */
	private boolean showRect;

	private void initPaints() {
		dimPaint = new Paint();
		trackPaint = new Paint();

		dimPaint.setColor(Color.parseColor("#747474"));
		trackPaint.setColor(Color.parseColor("#000000"));
	}

	private void drawTrack(Canvas canvas) {
		// Fills only the area between the left and right padding, over the full view height.
		canvas.drawRect(getPaddingLeft(), 0, width - getPaddingRight(), height, trackPaint);
	}

	private void drawSelection(Canvas canvas) {
		// Range values are in the same units as getMax: with width 500, padding 25 on each side
		// and max 100, unitWidth is 4.5, so start 20 sits at 90 + 25 = 115 px.
		float selectionStartX = start * unitWidth;
		float selectionEndX = end * unitWidth;

		int paddingLeft = getPaddingLeft();
		getPaddingRight();
		// The left dim block runs from the view's edge to the start, and the right one from the
		// end to the full width, covering the right padding too.
		canvas.drawRect(0, 0, selectionStartX + paddingLeft, height, dimPaint);
		canvas.drawRect(selectionEndX + paddingLeft, 0, width, height, dimPaint);
	}

	/**
	 * 设置选区
	 * 
	 * @param start
	 *            起始点
	 * @param end
	 *            结束点
	 */
	public void setRange(float start, float end) {
		this.start = start;
		this.end = end;
		invalidate();
	}

	/**
	 * 获取选区终点
	 * 
	 * @return 选区终点在整个进度条的位置
	 */
	public float getEnd() {
		return end;
	}

	/**
	 * 获取选区起点
	 * 
	 * @return 选区起点在整个进度条的位置
	 */
	public float getStart() {
		return start;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawTrack(canvas);
		if (showRect) {
			drawSelection(canvas);
		}
		// Called last so the progress and thumb are drawn over the track and dim blocks.
		super.onDraw(canvas);
	}

	public VideoEditorSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public VideoEditorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public VideoEditorSeekBar(Context context) {
		super(context);
		initPaints();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
		// 计算单位长度，要减去左右的边距
		int leftPadding = getPaddingLeft();
		int rightPadding = getPaddingRight();
		// Pixels per progress unit across the padded-in track; only recomputed here, so a later
		// max change takes effect at the next size change.
		this.unitWidth = (0.0f + this.width - leftPadding - rightPadding) / getMax();
	}

	public void setEnd(float end) {
		// Unlike setRange, setStart and setEnd don't invalidate, so the change shows at the next
		// redraw.
		this.end = end;
	}

	/**
	 * 是否绘制进度条选区
	 * 
	 * @param show
	 *            若设为<code>true</code>则绘制选区
	 */
	public void setShowRect(boolean show) {
		this.showRect = show;
		invalidate();
	}

	public void setStart(float start) {
		this.start = start;
	}

}
