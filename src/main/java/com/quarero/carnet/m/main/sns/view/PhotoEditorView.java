/*
 * Shows a bitmap with a transparent layer on top and lets the user draw freehand lines on it, red
 * with a round 30px brush by default. setBitmap must run first: it creates resultBitmap and the
 * canvas that redraw paints into. The overlay's touch handler collects points into currentStroke
 * and moves it to strokes on release; each touch or undo wipes resultBitmap and replays every
 * stroke. strokes and currentStroke are replaced and moved under lock, and redraw reads them under
 * the same lock. getResult flattens the source bitmap and the drawn lines into a new bitmap.
 */
package com.quarero.carnet.m.main.sns.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.support.v7.widget.p;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quarero.carnet.m.main.util.LoginChecker;

import java.util.LinkedList;

/**
 * <p>
 * 支持简单涂鸦编辑的图片视图
 * </p>
 */
public class PhotoEditorView extends FrameLayout {

	/**
	 * 当前的画笔
	 */
	private Paint paint;
	/**
	 * 当前正在绘制的线条
	 */
	private LinkedList<PointF> currentStroke;
	/**
	 * 所有画笔痕迹
	 */
	private LinkedList<LinkedList<PointF>> strokes;

	/**
	 * 绘制的背景图片，即原始图片
	 */
	private Bitmap sourceBitmap;

	/**
	 * 绘制痕迹的结果位图
	 */
	private Bitmap resultBitmap;

	/**
	 * 绘制结果位图的画布
	 */
	private Canvas overlayCanvas;

	/**
	 * 保护所有画笔痕迹的锁
	 */
	private final byte[] lock = new byte[0];

	/**
	 * 接受触摸事件的视图
	 */
	private TouchOverlay overlay;

	/**
	 * 背景图片视图，原始图片
	 */
	private ImageView baseImage;

	/**
	 * Stacks two full-size children centred in the frame, baseImage first and the touch overlay
	 * second, so the overlay sits on top and gets touches. Both use CENTER_INSIDE so the drawn
	 * layer lines up with the picture.
	 */
	private void initView(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(30);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);

		strokes = new LinkedList<LinkedList<PointF>>();
		baseImage = new ImageView(context);
		overlay = new TouchOverlay(context);

		baseImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		overlay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView(baseImage, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView(overlay, params);
	}

	/**
	 * Joins consecutive points with straight segments, so n points give n-1 lines; a stroke with a
	 * single point draws nothing.
	 */
	private void drawStroke(Canvas canvas, LinkedList<PointF> stroke) {
		int pointCount = stroke.size();
		if (pointCount > 0) {
			PointF startPoint = stroke.get(0);
			PointF stopPoint;
			for (int i = 1; i < pointCount; i++) {
				stopPoint = stroke.get(i);
				canvas.drawLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, paint);
				startPoint = stopPoint;
			}
		}
	}

	/**
	 * 重绘
	 */
	private void redraw() {
		// CLEAR mode ignores the colour and wipes the result bitmap to transparent before every
		// stroke is drawn again. Nothing is drawn before setBitmap, because overlayCanvas is only
		// created there.
		if (overlayCanvas == null) {
			return;
		}
		overlayCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
		// Holding the lock while replaying keeps the touch handler from adding to strokes or
		// clearing currentStroke in the middle of the loop.
		synchronized (lock) {
			for (LinkedList<PointF> stroke : strokes) {
				drawStroke(overlayCanvas, stroke);
			}
			if (currentStroke != null) {
				// 绘制当前线条
				drawStroke(overlayCanvas, currentStroke);
			}
		}
	}

	/**
	 * 撤销一个笔锋
	 */
	public void undo() {
		// Only finished strokes are removed, most recent first; an empty list is left as is, yet
		// the overlay is still redrawn.
		synchronized (lock) {
			int strokesCount = strokes.size();
			if (strokesCount > 0) {
				strokes.removeLast();
			}
		}
		redraw();
		overlay.invalidate();
	}

	/**
	 * 获取原始图片的位图
	 */
	public Bitmap getBitmap() {
		return sourceBitmap;
	}

	/**
	 * 获取涂鸦结果位图
	 */
	public Bitmap getResult() {
		// Needs setBitmap first. Builds a new ARGB bitmap the size of the source, then draws the
		// source and the stroke layer over it at 0,0, leaving sourceBitmap and resultBitmap
		// unchanged.
		Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(sourceBitmap, 0, 0, null);
		canvas.drawBitmap(resultBitmap, 0, 0, null);
		return result;
	}

	public PhotoEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PhotoEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PhotoEditorView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Ratio of the overlay's on-screen size to the stroke bitmap's size, set in
	 * TouchOverlay.onSizeChanged and used to map touches back into bitmap pixels.
	 */
	private float scaleX = 1, scaleY = 1;

	/**
	 * 主要用于必须通过调整大小使图像完整显示的比例处理
	 */
	class TouchOverlay extends p {

		public TouchOverlay(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// 设置缩放比例
			int rw = resultBitmap == null ? 0 : resultBitmap.getWidth(), rh = resultBitmap == null ? 0 : resultBitmap.getHeight();
			// With no bitmap yet the ratio stays 1. Example: a 2000x1500 bitmap shown in a
			// 1000x750 overlay gives scaleX = scaleY = 0.5.
			if (rh > 0 && rh > 0) {
				scaleX = (0.0f + w) / rw;
				scaleY = (0.0f + h) / rh;
			} else {
				scaleX = scaleY = 1.0f;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touch coordinates are in overlay pixels; below they are turned into bitmap pixels
			// only when the overlay is smaller than the bitmap, e.g. at scale 0.5 a touch at x =
			// 300 becomes 600. Otherwise they are used as they are.
			float x = event.getX();
			float y = event.getY();

			// 在上面处理倍数问题
			if (scaleX < 1)
				x /= scaleX;
			if (scaleY < 1)
				y /= scaleY;

			// getAction is not masked, so secondary-pointer actions fall to default and only cause
			// a redraw.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				synchronized (lock) {
					// DOWN starts a new stroke; MOVE and UP append to the stroke it created.
					currentStroke = new LinkedList<PointF>();
				}
				currentStroke.add(new PointF(x, y));
				break;
			case MotionEvent.ACTION_MOVE:
				currentStroke.add(new PointF(x, y));
				break;
			case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so an interrupted gesture still keeps its stroke.
			case MotionEvent.ACTION_UP:
				currentStroke.add(new PointF(x, y));
				synchronized (lock) {
					// Moving the stroke into strokes and clearing currentStroke in one locked
					// block keeps redraw from drawing it twice or not at all.
					strokes.add(currentStroke);
					currentStroke = null;
				}
				break;
			default:
				break;
			}
			redraw();
			overlay.invalidate();
			// Returning true claims the gesture, so the overlay keeps getting MOVE and UP after
			// DOWN.
			return true;
		}
	}

	/**
	 * 设置要编辑的原始图片
	 */
	public void setBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
		baseImage.setImageBitmap(sourceBitmap);

		// The stroke layer matches the source's pixel size, so stroke points in bitmap pixels land
		// on the source one to one and getResult can overlay it at 0,0.
		resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		overlay.setImageBitmap(resultBitmap);

		overlayCanvas = new Canvas(resultBitmap);
	}

	/**
	 * 设置画笔的颜色
	 * 
	 * @param color
	 *            颜色的android.graphics.Color值
	 */
	public void setColor(int color) {
		// All strokes share this one paint, so the next redraw repaints earlier strokes in the new
		// colour too.
		paint.setColor(color);
	}

	/**
	 * Acts only once a source bitmap is set; both children get the width and height returned by
	 * LoginChecker.fitSize for the bitmap within width x height.
	 */
	private void layout(int width, int height) {
		if (null != sourceBitmap) {
			// 调整子视图的大小，保证宽高的比例
			float size[] = LoginChecker.fitSize(sourceBitmap.getWidth(), sourceBitmap.getHeight(), width, height);
			final int layoutWidth = (int) size[0], layoutHeight = (int) size[1];

			// Posted because this runs from onSizeChanged during layout. The new params are
			// applied after the current pass, and if the overlay's size changes, its onSizeChanged
			// then recomputes scaleX and scaleY.
			post(new Runnable() {

				@Override
				public void run() {
					LayoutParams params = (LayoutParams) baseImage.getLayoutParams();
					params.width = layoutWidth;
					params.height = layoutHeight;
					baseImage.setLayoutParams(params);

					params = (LayoutParams) overlay.getLayoutParams();
					params.width = layoutWidth;
					params.height = layoutHeight;
					overlay.setLayoutParams(params);
				}

			});
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.viewWidth = w;
		this.viewHeight = h;
		layout(w, h);
	}

	private int viewWidth;
	private int viewHeight;
}
