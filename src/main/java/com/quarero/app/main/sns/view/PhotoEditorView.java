/*
 * Lets the user draw freehand strokes over a photo and export the combined image. Two stacked
 * children fill the frame: an ImageView with the source bitmap and, on top, a PaintOverlayView
 * showing editBitmap, a transparent bitmap of the same pixel size. Touches on the overlay are
 * mapped into bitmap coordinates and stored as point lists. After each event every stroke is
 * redrawn into editBitmap through canvas. setBitmap must run before any touch or redraw, since it
 * creates editBitmap and canvas; lock guards strokes and currentStroke.
 */
package com.quarero.app.main.sns.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quarero.app.main.sns.utils.SnsUtils;

import java.util.LinkedList;

/**
 * 图片编辑view
 */
public class PhotoEditorView extends FrameLayout {

    /**
     * Zero-length array used only as the monitor for the stroke lists.
     */
    private final byte[] lock = new byte[0];
    private Bitmap sourceBitmap;
    private Bitmap editBitmap;
    private Canvas canvas;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;

    // 当前所绘制的线
    private LinkedList<PointF> currentStroke;
    /**
     * Finished strokes in drawing order; undo removes from the end.
     */
    private LinkedList<LinkedList<PointF>> strokes;

    private PaintOverlayView overlayView;
    private ImageView baseImage;

    /**
     * Ratio of overlay size to editBitmap size, set in the overlay's onSizeChanged.
     */
    private float scaleX = 1;
    private float scaleY = 1;

    public PhotoEditorView(Context context) {
        super(context);
        initView(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    // 一条线的点及其下标
    public class StrokeInfo {
        public LinkedList<PointF> points;
        public int index;
    }


    /**
     * Joins consecutive points with line segments; a one-point list draws nothing and an empty
     * list is skipped.
     */
    private void drawStroke(Canvas canvas, LinkedList<PointF> points){
        int n = points.size();
        if(n > 0){
            PointF ps = points.get(0);
            for(int i=1; i<n; ++i){
                PointF pe = points.get(i);
                canvas.drawLine(ps.x, ps.y, pe.x, pe.y, paint);
                ps = pe;
            }
        }
    }

    // 在绘图层进行触摸事件的处理
    public class PaintOverlayView extends AppCompatImageView {

        public PaintOverlayView(Context context) {
            super(context);
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            int dw = editBitmap.getWidth();
            int dh = editBitmap.getHeight();
            if(dh > 0 && dh > 0){
                // 计算绘图层与编辑bitmap之间的缩放比例
                scaleX = (w+0.0f) / dw;
                scaleY = (h+0.0f) / dh;
            }else{
                scaleY = scaleX = 1.0f;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches arrive in overlay pixels and only a reduced display is converted: with
            // scaleX = 0.25 a touch at x = 100 maps to 400 in the bitmap, while an enlarged
            // display leaves touches unchanged.
            float x, y;
            x = event.getX();
            y = event.getY();

            // 缩小显示时，将触摸点换算到bitmap坐标
            if(scaleX < 1)
                x /= scaleX;
            if(scaleY < 1)
                y /= scaleY;

            // getAction is compared whole, so secondary-pointer actions fall to default and only
            // cause a redraw.
            int action = event.getAction();
            switch (action){
                case MotionEvent.ACTION_DOWN:{
                    synchronized (lock){
                        // Each press starts a new stroke, which shows while drawing because
                        // drawAllStrokes also draws currentStroke.
                        currentStroke = new LinkedList<PointF>();
                    }
                    // 添加关键点
                    currentStroke.add(new PointF(x, y));
                } break;
                case MotionEvent.ACTION_MOVE:{
                    PointF p = new PointF(x, y);
                    currentStroke.add(p);
                } break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                {
                    // Cancel is handled like release, so an interrupted stroke is still kept.
                    currentStroke.add(new PointF(x, y));
                    // 保存绘制的点信息
                    synchronized (lock){
                        strokes.add(currentStroke);
                        currentStroke = null;
                    }
                } break;
                default:{
                            } break;
            }

            drawAllStrokes();
            overlayView.invalidate();
            // Returning true keeps the gesture's later move and up events coming to this view.
            return true;
        }



    }

    private void initView(Context context){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFF0000);
        // Round caps and joins hide the seams where a stroke's short segments meet.
        paint.setStrokeWidth(30);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);


        strokes = new LinkedList<LinkedList<PointF>>();
        baseImage = new ImageView(context);
        overlayView = new PaintOverlayView(context);

        // Both children share scale type and centering so the overlay's bitmap lies exactly over
        // the photo.
        baseImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        overlayView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(baseImage, lp);

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Added last, so the overlay is on top and receives touches first.
        addView(overlayView, lp);
    }

    // 清空所有编辑点
    private void clearStrokes(){
        synchronized (lock){
            strokes.clear();
        }
        drawAllStrokes();
        overlayView.invalidate();
    }

    /**
     * The CLEAR mode wipes editBitmap to transparent whatever color is passed, so after the redraw
     * it holds only strokes.
     */
    private void drawAllStrokes(){
        // 清空画布
        canvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
        synchronized (lock){
            // Strokes keep no color of their own, so each redraw paints all of them with the
            // paint's current color.
            for(LinkedList<PointF> stroke : strokes){
                drawStroke(canvas, stroke);
            }
            if(currentStroke != null){
                drawStroke(canvas, currentStroke);
            }
        }
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    public Bitmap getResult() {
        // editBitmap has the source's size and stroke points are in bitmap coordinates, so both
        // layers are drawn at 0,0 and the result keeps the source's full resolution.
        Bitmap back = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(back);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        canvas.drawBitmap(editBitmap, 0, 0, null);
        return back;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;

        // Without a bitmap the children keep MATCH_PARENT until the next size change.
        if(sourceBitmap == null)
            return;
        // The returned pair is read as width and height for both children.
        float[] fitSize = SnsUtils.fitImageSize(sourceBitmap.getWidth(), sourceBitmap.getHeight(), w, h);
        final int fitWidth = (int) fitSize[0];
        final int fitHeight = (int) fitSize[1];

        // 尺寸适配
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the params change after the current layout pass; giving both children
                // the same size keeps the overlay's scale equal to the photo's.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) baseImage.getLayoutParams();
                params.width = fitWidth;
                params.height = fitHeight;
                baseImage.setLayoutParams(params);

                params = (FrameLayout.LayoutParams) overlayView.getLayoutParams();
                params.width = fitWidth;
                params.height = fitHeight;
                overlayView.setLayoutParams(params);
            }
        });
    }

    /**
     * Recorded strokes are not cleared and are drawn into the new editBitmap at the next redraw.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        baseImage.setImageBitmap(bitmap);
        // 同尺寸的透明图
        editBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        overlayView.setImageBitmap(editBitmap);

        // 创建绘制的画布
        canvas = new Canvas(editBitmap);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void undo() {
        synchronized (lock){
            // Does nothing when there are no finished strokes; currentStroke is left as it is.
            if(strokes.size() > 0){
                strokes.removeLast();
            }
        }
        drawAllStrokes();
        overlayView.invalidate();
    }

}
