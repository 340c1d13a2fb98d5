/*
 * The crop window is kept in bitmap pixels. updateFit recomputes the scale and offset from bitmap
 * to view each time the view draws or handles a touch, and touch points are mapped back into
 * bitmap pixels before anything changes. Every resize goes through setCropWidth, which derives the
 * height from the ratio and caps the width to what fits; clampInside then shifts the window back
 * inside the picture. Until a bitmap is set, nothing is drawn, touches are refused and ratio
 * changes don't reset the window.
 */
package com.solviro.reader.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture fitted to the view with a crop window of a fixed aspect ratio over it. One
 * finger moves the window, or resizes it from a corner; with multi-touch a pinch resizes it too.
 * The window is kept in the picture's own pixels, so getCropRect needs no layout.
 */
public class CropImageView extends View {

	public enum Guidelines {
		OFF, ON
	}

	/**
	 * The smallest window width in bitmap pixels; it is lowered when the whole picture is narrower
	 * than this at the current ratio.
	 */
	private static final float MIN_SIZE = 20f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;

	private Bitmap bitmap;
	private Guidelines guidelines = Guidelines.OFF;
	private boolean multiTouchEnabled;
	private int aspectX = 1, aspectY = 1;
	/** The crop window in bitmap pixels. */
	private final RectF crop = new RectF();

	// where the bitmap is drawn: view = bitmap * scale + offset
	private float scale = 1f, offsetX, offsetY;

	// touch: -1 none, 0 move, 1..4 the corner being dragged (left-top, right-top, right-bottom, left-bottom)
	private int dragMode = -1;
	private float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A pinch scales the width around the window's current centre, within the centre-based
		// limits of setCropWidth.
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float w = crop.width() * detector.getScaleFactor();
				setCropWidth(crop.centerX(), crop.centerY(), w, 0);
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		resetCrop();
	}

	public void setGuidelines(Guidelines guidelines) {
		this.guidelines = guidelines;
		invalidate();
	}

	public void setMultiTouchEnabled(boolean multiTouchEnabled) {
		this.multiTouchEnabled = multiTouchEnabled;
	}

	public void setAspectRatio(int aspectX, int aspectY) {
		// Values of 0 or less are ignored, which also keeps the divisions by aspectX and aspectY
		// from dividing by zero.
		if (aspectX > 0 && aspectY > 0) {
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			// A new ratio discards the current window and starts again from the centred default.
			resetCrop();
		}
	}

	/**
	 * The crop window in the picture's pixels, of the asked aspect ratio (to the pixel) and inside
	 * the picture.
	 */
	public Rect getCropRect() {
		if (bitmap == null) {
			return null;
		}
		int bw = bitmap.getWidth(), bh = bitmap.getHeight();
		// The width is rounded and held between 1 and the picture width, and the height is derived
		// from it so the ratio still holds after rounding. If that height does not fit, the height
		// becomes the picture height and the width is derived back from it. Example: 16:9 with a
		// window width of 800.4 gives w 800 and h 450.
		int w = Math.max(1, Math.min(Math.round(crop.width()), bw));
		int h = Math.max(1, Math.round((float) w * aspectY / aspectX));
		if (h > bh) {
			h = bh;
			w = Math.max(1, Math.round((float) h * aspectX / aspectY));
		}
		// Left and top are clamped to leave room for w and h, so the rectangle stays inside the
		// bitmap even when the float window lies slightly past an edge after rounding.
		int left = Math.max(0, Math.min(Math.round(crop.left), bw - w));
		int top = Math.max(0, Math.min(Math.round(crop.top), bh - h));
		return new Rect(left, top, left + w, top + h);
	}

	/** The largest window of the ratio that fits, shrunk to 90 % and centred. */
	private void resetCrop() {
		if (bitmap == null) {
			return;
		}
		float bw = bitmap.getWidth(), bh = bitmap.getHeight();
		// Example: a 1000 x 600 picture at 1:1 gives min(1000, 600) x 0.9 = 540, a 540 x 540
		// window centred at (500, 300).
		float w = Math.min(bw, bh * aspectX / aspectY) * 0.9f;
		setCropWidth(bw / 2, bh / 2, w, 0);
	}

	/**
	 * Sets a window of width w (height by the ratio) around the centre (x, y) when corner is 0,
	 * otherwise from the fixed point (x, y) towards that corner (1 left-top, 2 right-top,
	 * 3 right-bottom, 4 left-bottom). The size is cut to fit the picture.
	 */
	private void setCropWidth(float x, float y, float w, int corner) {
		float bw = bitmap.getWidth(), bh = bitmap.getHeight();
		float maxW, maxH;
		if (corner == 0) {
			// A centred window may reach only twice the distance to the nearest edge on each axis;
			// a corner window may reach from the fixed point to the edge in that corner's
			// direction.
			maxW = 2 * Math.min(x, bw - x);
			maxH = 2 * Math.min(y, bh - y);
		} else {
			maxW = corner == 2 || corner == 3 ? bw - x : x;
			maxH = corner == 3 || corner == 4 ? bh - y : y;
		}
		// The width is capped both directly and through the height room, turned into a width by
		// the ratio.
		w = Math.min(w, Math.min(maxW, maxH * aspectX / aspectY));
		// The floor is applied after the cap, so a window at the floor may be larger than the
		// room; clampInside then moves it back inside rather than shrinking it.
		w = Math.max(w, Math.min(MIN_SIZE, Math.min(bw, bh * aspectX / aspectY)));
		float h = w * aspectY / aspectX;
		if (corner == 0) {
			crop.set(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
		} else {
			float left = corner == 2 || corner == 3 ? x : x - w;
			float top = corner == 3 || corner == 4 ? y : y - h;
			crop.set(left, top, left + w, top + h);
		}
		clampInside();
		invalidate();
	}

	private void clampInside() {
		// dx is positive when the window sticks out on the left and negative when it sticks out on
		// the right, so the window is shifted, never resized.
		float dx = Math.max(0, -crop.left) - Math.max(0, crop.right - bitmap.getWidth());
		float dy = Math.max(0, -crop.top) - Math.max(0, crop.bottom - bitmap.getHeight());
		crop.offset(dx, dy);
	}

	private void updateFit() {
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		// The smaller of the two factors fits the whole bitmap inside the padded area; the
		// leftover space on the other axis is split evenly for centring.
		scale = Math.min((float) vw / bitmap.getWidth(), (float) vh / bitmap.getHeight());
		offsetX = getPaddingLeft() + (vw - bitmap.getWidth() * scale) / 2;
		offsetY = getPaddingTop() + (vh - bitmap.getHeight() * scale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		updateFit();
		RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
		canvas.drawBitmap(bitmap, null, image, null);
		RectF window = new RectF(offsetX + crop.left * scale, offsetY + crop.top * scale,
				offsetX + crop.right * scale, offsetY + crop.bottom * scale);
		// dim the picture outside the window
		paint.setStyle(Paint.Style.FILL);
		// Four bands, above, below, left and right of the window, cover the picture outside it
		// without overlapping.
		paint.setColor(0x99000000);
		canvas.drawRect(image.left, image.top, image.right, window.top, paint);
		canvas.drawRect(image.left, window.bottom, image.right, image.bottom, paint);
		canvas.drawRect(image.left, window.top, window.left, window.bottom, paint);
		canvas.drawRect(window.right, window.top, image.right, window.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
		canvas.drawRect(window, paint);
		if (guidelines == Guidelines.ON) {
			paint.setStrokeWidth(1);
			// Two lines in each direction divide the window into thirds.
			for (int i = 1; i < 3; i++) {
				float gx = window.left + window.width() * i / 3;
				float gy = window.top + window.height() * i / 3;
				canvas.drawLine(gx, window.top, gx, window.bottom, paint);
				canvas.drawLine(window.left, gy, window.right, gy, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null || getWidth() == 0) {
			return false;
		}
		updateFit();
		if (multiTouchEnabled) {
			scaleDetector.onTouchEvent(event);
			// While two or more fingers are down only the pinch acts, and any drag is dropped, so
			// the finger that remains moves nothing until a new touch starts.
			if (event.getPointerCount() > 1) {
				dragMode = -1;
				return true;
			}
		}
		// in bitmap pixels
		float x = (event.getX() - offsetX) / scale;
		float y = (event.getY() - offsetY) / scale;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Corners are tested before the inside, so a touch near a corner resizes even when it
			// also falls inside the window; a touch outside both leaves -1 and is ignored until
			// release.
			dragMode = cornerAt(x, y);
			if (dragMode < 0 && crop.contains(x, y)) {
				dragMode = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragMode == 0) {
				// lastX and lastY hold the previous point in bitmap pixels, so the window moves by
				// the finger's travel measured in picture pixels.
				crop.offset(x - lastX, y - lastY);
				clampInside();
				invalidate();
			} else if (dragMode > 0) {
				// the opposite corner stays; the width follows the finger
				float fx = dragMode == 1 || dragMode == 4 ? crop.right : crop.left;
				float fy = dragMode == 1 || dragMode == 2 ? crop.bottom : crop.top;
				// Only the horizontal distance sets the width, and the height follows from the
				// ratio. Example: a fixed left edge at 100 and the finger at 400 give a width of
				// 300.
				setCropWidth(fx, fy, Math.abs(x - fx), dragMode);
			}
			break;
		default:
			// Up, cancel and any other action end the gesture.
			dragMode = -1;
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	private int cornerAt(float x, float y) {
		// The reach is 24 dp turned into bitmap pixels, so it is the same size on screen whatever
		// the scale.
		float reach = 24 * getResources().getDisplayMetrics().density / scale;
		float[][] corners = { { crop.left, crop.top }, { crop.right, crop.top }, { crop.right, crop.bottom }, { crop.left, crop.bottom } };
		// Corners are checked from left-top on, so in a window small enough for reaches to
		// overlap, the first corner in that order wins.
		for (int i = 0; i < 4; i++) {
			if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
				return i + 1;
			}
		}
		return -1;
	}
}
