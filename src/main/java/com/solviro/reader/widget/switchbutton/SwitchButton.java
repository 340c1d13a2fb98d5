/*
 * Draws a toggle itself instead of using a text button. The checked state chooses the track colour
 * and the thumb side. The listener is also kept locally so the state can be set quietly and the
 * listener restored afterwards.
 */
package com.solviro.reader.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn as a rounded track with a round thumb: green with the thumb on the right
 * when checked, grey with the thumb on the left when not. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	/**
	 * A copy of the listener given to the superclass, so setCheckedImmediatelyNoEvent can put it
	 * back.
	 */
	private OnCheckedChangeListener listener;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(false);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * Sets the state without telling the listener.
	 */
	public void setCheckedImmediatelyNoEvent(boolean checked) {
		OnCheckedChangeListener l = listener;
		// Detaching the listener around setChecked keeps the change from firing a callback; the
		// original listener is reattached afterwards.
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(l);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 50 by 30 dp; resolveSize lets an exact or at-most spec from the parent override
		// this.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2;
		track.set(0, 0, w, h);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// The thumb sits one radius in from the chosen end; radius - 3 leaves a 3 px rim of track
		// around it.
		float cx = isChecked() ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - 3, paint);
	}
}
