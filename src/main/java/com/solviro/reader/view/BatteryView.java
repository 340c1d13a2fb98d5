/*
 * Draws a battery gauge: setColor and setPower store a value and redraw, and onDraw sizes every
 * shape from the view's own width and height.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline with a cap on the right, filled in proportion to the charge.
 */
public class BatteryView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Draws full until setPower is called.
	 */
	private int power = 100;

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/** percent is kept within 0..100 */
	public void setPower(int percent) {
		power = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With width 100 and height 50: the cap is 10, the stroke 5 and the body 90. The outline
		// spans x 0 to 90, the cap x 90 to 100 and y 12.5 to 37.5. The fill starts at x 10 and
		// covers up to 70, so 50% ends at x 45.
		float w = getWidth(), h = getHeight();
		float cap = w / 10, stroke = Math.max(1, h / 10);
		float body = w - cap;
		// One paint serves every shape, so its style is set again before each one.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, h - stroke / 2, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(body, h / 4, w, h * 3 / 4, paint);
		float inner = body - stroke * 4;
		canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + inner * power / 100, h - stroke * 2, paint);
	}
}
