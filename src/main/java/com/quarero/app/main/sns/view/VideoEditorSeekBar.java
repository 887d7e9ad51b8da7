/*
 * A seek bar for trimming video. It paints a black strip between its paddings, then optionally
 * gray bands over the parts outside the chosen start–end range, and then lets the normal seek bar
 * draw on top. onSizeChanged derives a pixels-per-unit scale from the padded width and getMax().
 * drawRectRange multiplies start and end by that scale, so start and end are in the same units as
 * the bar's progress. updateRectRange and setShowRect redraw at once, while setStart and setEnd
 * only store values for the next draw.
 */
package com.quarero.app.main.sns.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VideoEditorSeekBar extends AppCompatSeekBar {

    private Paint grayPaint; // 左右两侧需要截掉的部分的颜色实体
    private Paint blackPaint; // 预览部分的背景色
    private int viewWidth; // view的总宽度
    private int viewHeight; // view的总高度
    /**
     * Set only in onSizeChanged, so a later setMax does not rescale it until the view size changes
     * again.
     */
    private float unitWidth; // viewWidth和最大刻度的比例
    private float start; // start的值
    private float end; // end的值
    private boolean showRect; // 是否展示两侧截掉的部分画面

    public VideoEditorSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public VideoEditorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VideoEditorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 画出预览显示的背景
     * ------------
     * |        |
     * | preview|
     * |        |
     * ------------
     */
    private void drawBackground(Canvas canvas) {
        canvas.drawRect(getPaddingLeft(), 0, viewWidth - getPaddingRight(), viewHeight, blackPaint);
    }

    /**
     * 画出视频截取显示的范围区域（画出不需要截取的部分）
     * +-----------------------+
     * |----|         |--------|
     * |    |         |        |
     * |    |         |        |
     * |    |         |        |
     * |----|         |--------|
     * +-----------------------+
     */
    private void drawRectRange(Canvas canvas) {
        // Example: width 1000, paddings 20 and max 100 give unitWidth 9.6. Start 10 and end 80
        // then give 96 and 768, so the left band spans 0–116 and the right band 788–1000, covering
        // the paddings too.
        float startValue = start * unitWidth;
        float endValue = end * unitWidth;
        int offsetStart = getPaddingLeft();
        int offsetEnd = getPaddingRight();

        // 左侧的高亮区域画出
        canvas.drawRect(0, 0, startValue + offsetStart, viewHeight, grayPaint);
        // 右侧的高亮区域画出
        canvas.drawRect(endValue + offsetStart, 0, viewWidth, viewHeight, grayPaint);
    }

    // 画笔样式设置
    private void initPaints() {
        grayPaint = new Paint();
        blackPaint = new Paint();
        grayPaint.setColor(Color.parseColor("#747474"));
        blackPaint.setColor(Color.parseColor("#000000"));
    }

    public float getEnd() {
        return end;
    }

    public float getStart() {
        return start;
    }

    public boolean isShowRect() {
        return showRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 1.画背景层
        drawBackground(canvas);
        // 2.画出高亮区域（两侧需要截取的部分）
        if (showRect) drawRectRange(canvas);
        // Drawn last so the track and thumb appear over the background and the bands.
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        int offsetStart = getPaddingLeft();
        int offsetEnd = getPaddingRight();

        // 设置view的宽度与最大间隔的比例
        unitWidth = (viewWidth + 0.0f - offsetStart - offsetEnd) / getMax();
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public void setShowRect(boolean showRect) {
        this.showRect = showRect;
        // 自动刷新ui
        invalidate();
    }

    public void setStart(float start) {
        this.start = start;
    }

    public void updateRectRange(float rectStart, float rectEnd) {
        this.start = rectStart;
        this.end = rectEnd;
        // 自动刷新ui
        invalidate();
    }
}
