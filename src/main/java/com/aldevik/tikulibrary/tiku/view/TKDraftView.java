/*
 * A draft board view that draws finger strokes onto an off-screen bitmap twice the view's width
 * and height, shows one view-sized window of it, pans that window with two fingers, and supports
 * undo, redo and clearing. onMeasure sizes and creates the bitmap once. onTouchEvent records each
 * stroke twice: in view coordinates for the live preview and in bitmap coordinates for committing.
 * When the finger lifts, the stroke is painted into the bitmap and a copy goes to
 * TKDraftRecordUtil, whose undo and redo return replacement bitmaps.
 */
package com.aldevik.tikulibrary.tiku.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldevik.tikulibrary.tiku.util.TKDraftRecordUtil;

/**
 * 可以滚动，可以撤销的草稿板组件
 */
public class TKDraftView extends View {
	// 宽高相关
	private int drawStartX;
	/**
	 * drawStartX and drawStartY are the top-left corner of the visible window inside the bitmap,
	 * in bitmap pixels. Panning changes them and onDraw clamps them.
	 */
	private int drawStartY;
	private int bitmapWidth;
	private int bitmapHeight;
	private int viewWidth;
	private int viewHeight;
	private Rect srcRect = new Rect();
	private RectF dstRect;
	// 绘图容器相关

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path drawPath = new Path();

	// 缓存Path，坐标换算到整张位图上，抬手后绘制并记录
	private Path cachePath = new Path();

	private TKDraftRecordUtil mTKDraftRecordUtil;
	private Paint drawPaint, bgPaint;

	private int paintColor = Color.BLACK;
	private int bgColor = Color.GRAY;
	// 画笔大小
	private float paintSize = 3;
	private float dragStartX;
	private float dragStartY;
	/**
	 * Set by any two-pointer event and cleared only by a one-pointer ACTION_DOWN, so a stroke that
	 * turned into a pan is not committed when the last finger lifts.
	 */
	private boolean isDoubleFingle = false;

	public TKDraftView(Context context) {
		super(context);
		initPaint();
	}

	public TKDraftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public TKDraftView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes come only from the first measure pass with a non-zero size, and later passes keep
		// them so the bitmap and strokes stay in place. For example, a 500x800 view gets a
		// 1000x1600 bitmap, with the window starting centred at (250, 400).
		if (viewWidth == 0 || viewHeight == 0) {
			this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			this.bitmapWidth = 2 * viewWidth;
			this.bitmapHeight = 2 * viewHeight;
			drawStartX = (this.bitmapWidth / 2 - viewWidth / 2);
			drawStartY = (this.bitmapHeight / 2 - viewHeight / 2);
		}
		// With no size yet, nothing is allocated, and onDraw draws nothing until a later pass
		// creates the bitmap.
		if (bitmapWidth == 0 || bitmapHeight == 0) {
			return;
		}
		if (mTKDraftRecordUtil == null) {
			mTKDraftRecordUtil = new TKDraftRecordUtil(bitmapWidth, bitmapHeight);
		}
		if (dstRect == null) {
			dstRect = new RectF(0, 0, viewWidth, viewHeight);
		}
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mCanvas.drawRect(0, 0, bitmapWidth, bitmapHeight, bgPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		// Keeps the window inside the bitmap by first pulling it back from the far edge and then
		// from zero. With a bitmap width of 1000 and a view width of 500, drawStartX stays within
		// 0 to 500.
		if ((bitmapWidth - drawStartX) < viewWidth) {
			drawStartX = bitmapWidth - viewWidth;
		}
		if (drawStartX < 0) {
			drawStartX = 0;
		}
		if ((bitmapHeight - drawStartY) < viewHeight) {
			drawStartY = bitmapHeight - viewHeight;
		}
		if (drawStartY < 0) {
			drawStartY = 0;
		}
		srcRect.left = drawStartX;
		srcRect.top = drawStartY;
		srcRect.right = viewWidth + drawStartX;
		srcRect.bottom = viewHeight + drawStartY;
		// The window of the bitmap is scaled into the whole view, and then the in-progress stroke,
		// kept in view coordinates, is drawn on top.
		canvas.drawBitmap(mBitmap, srcRect, dstRect, drawPaint);
		canvas.drawPath(drawPath, drawPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		// getAction is compared without masking, so pointer-down and pointer-up events for extra
		// fingers fall to default. Two-finger input is recognised from the pointer count during
		// MOVE.
		int actinoMask = event.getAction();
		float drawX = event.getX(0);
		float drawY = event.getY(0);
		switch (actinoMask) {
		case MotionEvent.ACTION_DOWN:
			if (pointerCount == 2) {
				dragStartX = drawX;
				dragStartY = drawY;
				drawPath.reset();
				cachePath.reset();
				isDoubleFingle = true;
			} else if (pointerCount == 1) {
				dragStartX = drawX;
				dragStartY = drawY;
				drawPath.moveTo(dragStartX, dragStartY);
				cachePath.moveTo(drawStartX + dragStartX, drawStartY + dragStartY);
				isDoubleFingle = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With two fingers the window moves against the first finger: dragging 30 pixels right
			// moves drawStartX 30 left. Any partial stroke is discarded.
			if (pointerCount == 2) {
				isDoubleFingle = true;
				drawStartX -= drawX - dragStartX;
				drawStartY -= drawY - dragStartY;
				dragStartX = drawX;
				dragStartY = drawY;
				drawPath.reset();
				cachePath.reset();
				invalidate();
			} else if (pointerCount == 1) {
				if (!isDoubleFingle) {
					// Strokes are smoothed by curving to the midpoint between the previous and
					// current touch, with the previous touch as the control point. Going from
					// (10,10) to (20,30) adds a curve with its control at (10,10) that ends at
					// (15,20).
					float cx = (dragStartX + drawX) / 2;
					float cy = (dragStartY + drawY) / 2;
					drawPath.quadTo(dragStartX, dragStartY, cx, cy);
					cachePath.quadTo(drawStartX + dragStartX, drawStartY + dragStartY, drawStartX + cx, drawStartY + cy);
					dragStartX = drawX;
					dragStartY = drawY;
				}
				if (actinoMask == MotionEvent.ACTION_UP||actinoMask == MotionEvent.ACTION_CANCEL) {
					if (!isDoubleFingle) {
						mCanvas.drawPath(cachePath, drawPaint);
						// A copy is pushed because cachePath is reset and reused for the next
						// stroke straight after.
						mTKDraftRecordUtil.push(new Path(cachePath));
						drawPath.reset();
						cachePath.reset();
					}
				}

				invalidate();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * bgPaint fills the bitmap background in gray at alpha 100, and drawPaint strokes 3-pixel
	 * black lines with round caps and joins.
	 */
	private void initPaint() {
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint.setStrokeWidth(paintSize);
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setDither(true);
		bgPaint.setFilterBitmap(true);
		bgPaint.setStrokeCap(Paint.Cap.ROUND);
		bgPaint.setStrokeJoin(Paint.Join.ROUND);
		bgPaint.setTextSkewX(0);
		bgPaint.setAlpha(100);
		drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		drawPaint.setStrokeWidth(paintSize);
		drawPaint.setColor(paintColor);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setDither(true);
		drawPaint.setFilterBitmap(true);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setTextSkewX(0);

	}

	/**
	 * 撤销方法
	 * 
	 * @return 是否撤销成功
	 */
	public boolean undo() {
		boolean flag = false;
		// The record util returns a bitmap or null. On null, the current bitmap is kept and false
		// is returned. Otherwise mCanvas is rebuilt so later strokes land on the new bitmap.
		Bitmap mBitmap2 = mTKDraftRecordUtil.undo(drawPaint);
		if (mBitmap2 != null) {
			mBitmap = mBitmap2;
			mCanvas = new Canvas(mBitmap);
			invalidate();
			flag = true;
		}
		return flag;
	}

	/**
	 * 重做方法
	 * 
	 * @return 是否重做成功
	 */
	public boolean redo() {
		boolean flag = false;
		// Works like undo, using the record util's redo result.
		Bitmap mBitmap2 = mTKDraftRecordUtil.redo(drawPaint);
		if (mBitmap2 != null) {
			mBitmap = mBitmap2;
			mCanvas = new Canvas(mBitmap);
			invalidate();
			flag = true;
		}
		return flag;
	}

	/**
	 * 清除笔记
	 */
	public void cleanContent() {
		// 清除画面
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Clears the bitmap to transparent and refills it with the background so it matches a
		// freshly created one.
		mCanvas.drawRect(0, 0, bitmapWidth, bitmapHeight, bgPaint);
		// 清除记录
		mTKDraftRecordUtil.clearAll();
		invalidate();
	}

	/**
	 * 重置笔记
	 * 
	 * @param bitmap 新的画布位图
	 * @param drawStartX 显示区域起点X
	 * @param drawStartY 显示区域起点Y
	 */
	public void reset(Bitmap bitmap, int drawStartX, int drawStartY) {
		// A null bitmap or a negative offset is ignored. onDraw still clamps the window with the
		// measured bitmapWidth and bitmapHeight.
		if (bitmap != null && drawStartX >= 0 && drawStartY >= 0) {
			this.mBitmap = bitmap;
			this.mCanvas = new Canvas(mBitmap);
			this.drawStartX = drawStartX;
			this.drawStartY = drawStartY;
			invalidate();
		}
	}
}
