/*
 * A doodle editor that draws freehand strokes over a photo. Two stacked image views are used: the
 * bottom one shows the source bitmap, and a StrokeImageView on top shows a transparent overlay
 * bitmap of the same pixel size. Touches on the overlay build point lists in bitmap coordinates,
 * and after each event every stroke is redrawn into overlayCanvas. undo drops the last finished
 * stroke, and getResult composites the source and the overlay into a new bitmap. setBitmap must
 * run before any touch, undo or getResult call, since only it creates the overlay and its canvas.
 */
package com.quarero.app.main.sns.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.LinkedList;

import com.quarero.app.main.sns.util.SnsUtils;

/**
 * @description 涂鸦
 */
public class PhotoEditorView extends FrameLayout {
    /**
     * Zero-length array used only as a monitor guarding strokes and the swapping of currentStroke.
     */
    private final byte[] lock = new byte[0];
    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private Bitmap sourceBitmap;
    private Bitmap overlayBitmap;
    private Canvas overlayCanvas;
    private ImageView imageView;
    private StrokeImageView strokeView;
    /**
     * Finished strokes, oldest first, each an ordered list of points in overlay-bitmap pixels.
     */
    private LinkedList<LinkedList<PointF>> strokes;
    /**
     * The stroke in progress; it is null between an up or cancel and the next down.
     */
    private LinkedList<PointF> currentStroke;

    /**
     * Overlay view size divided by bitmap size, set in StrokeImageView.onSizeChanged and used to
     * map touches into bitmap pixels.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;

    public PhotoEditorView(Context context) {
        super(context);
        initView(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // The width is in bitmap pixels because lines are drawn into the overlay bitmap, so on
        // screen it scales with the image.
        paint.setStrokeWidth(30);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.strokes = new LinkedList<LinkedList<PointF>>();

        this.imageView = new ImageView(context);
        this.strokeView = new StrokeImageView(context);

        // Both views share one scale type, so the overlay lines up with the photo under it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        strokeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        backParams.gravity = Gravity.CENTER;
        addView(imageView, backParams);

        FrameLayout.LayoutParams overParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        overParams.gravity = Gravity.CENTER;
        addView(strokeView, overParams);
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        // ARGB_8888 bitmaps start fully transparent, so only the drawn strokes cover the photo.
        overlayBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        strokeView.setImageBitmap(overlayBitmap);

        overlayCanvas = new Canvas(overlayBitmap);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        if (null != sourceBitmap) {
            // The first two values of the returned array become the width and height given to both
            // children.
            float[] layout = SnsUtils.calculateScale(sourceBitmap.getWidth(), sourceBitmap.getHeight(), w, h);
            final int layoutWidth = (int) layout[0];
            final int layoutHeight = (int) layout[1];

            // The new layout params are posted so they are applied after the current layout pass,
            // not during it. Both children get the same size, so the touch area matches the shown
            // image.
            this.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    imageParams.width = layoutWidth;
                    imageParams.height = layoutHeight;
                    imageView.setLayoutParams(imageParams);

                    FrameLayout.LayoutParams strokeParams = (FrameLayout.LayoutParams) strokeView.getLayoutParams();
                    strokeParams.width = layoutWidth;
                    strokeParams.height = layoutHeight;
                    strokeView.setLayoutParams(strokeParams);
                }
            });
        }
    }

    private void redraw() {
        // CLEAR mode wipes the overlay to transparent and ignores the colour. The whole stroke
        // history is then redrawn, so the cost grows with the total number of points.
        overlayCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        // Held while iterating so that undo or a finishing stroke cannot change the lists
        // mid-loop.
        synchronized (lock) {
            for (LinkedList<PointF> s : strokes) {
                drawStroke(overlayCanvas, s);
            }

            if (null != currentStroke) {
                drawStroke(overlayCanvas, currentStroke);
            }
        }
    }

    private void drawStroke(Canvas canvas, LinkedList<PointF> stroke) {
        int size = stroke.size();
        // Only segments between consecutive points are drawn: three points give two lines, and a
        // single tap draws nothing.
        if (size > 0) {
            PointF point = stroke.get(0);
            for (int i = 1; i < size; ++i) {
                PointF pt = stroke.get(i);
                canvas.drawLine(point.x, point.y, pt.x, pt.y, paint);
                point = pt;
            }
        }
    }

    public void undo() {
        synchronized (lock) {
            // With no finished strokes this only redraws; a stroke in progress is never touched.
            if(strokes.size() > 0){
                strokes.removeLast();
            }
        }

        redraw();
        strokeView.invalidate();
    }

    public Bitmap getResult() {
        // Drawn at native size from 0,0; both bitmaps share pixel dimensions, so the view's
        // scaling plays no part. The source bitmap is left unchanged.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(sourceBitmap, 0f, 0f, null);
        canvas.drawBitmap(overlayBitmap, 0f, 0f, null);
        return bitmap;
    }

    class StrokeImageView extends AppCompatImageView {
        public StrokeImageView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // With no overlay yet, both sizes are 0 and the scales fall back to 1.
            int bitmapWidth = null != overlayBitmap ? overlayBitmap.getWidth() : 0;
            int bitmapHeight = null != overlayBitmap ? overlayBitmap.getHeight() : 0;

            if (bitmapHeight > 0 && bitmapHeight > 0) {
                // Example: a view 540 wide over a 1080-pixel bitmap gives scaleX 0.5.
                scaleX = (0f + w) / bitmapWidth;
                scaleY = (0f + h) / bitmapHeight;
            } else {
                scaleX = 1f;
                scaleY = 1f;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            // Only a shrunk view is mapped: with scaleX 0.5, a touch at x=270 becomes 540 in the
            // bitmap. At scale 1 or more, the coordinates pass through unchanged.
            if (scaleX < 1f) {
                x = x / scaleX;
            }
            if (scaleY < 1f) {
                y = y / scaleY;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    synchronized (lock) {
                        // The new list is assigned under the lock so redraw sees either no current
                        // stroke or the new one.
                        currentStroke = new LinkedList<PointF>();
                    }
                    currentStroke.add(new PointF(x, y));
                    break;

                case MotionEvent.ACTION_MOVE:
                    currentStroke.add(new PointF(x, y));
                    break;

                case MotionEvent.ACTION_CANCEL:
                // A cancel is treated like a lift: the final point is added and the stroke is
                // committed to the history.
                case MotionEvent.ACTION_UP:
                    currentStroke.add(new PointF(x, y));
                    synchronized (lock) {
                        strokes.add(currentStroke);
                        currentStroke = null;
                    }
                    break;
            }

            // The overlay is rebuilt and then invalidated so the view draws the updated bitmap.
            redraw();
            strokeView.invalidate();

            // Returning true keeps the move and up events of this gesture coming to this view.
            return true;
        }
    }
}
