/*
 * Holds one layout unit together with the paint that draws it. Its width is measured once at
 * construction, and leftSpace, set during justification, is added to that width in getWordWidth.
 */
package com.solviro.reader.page;

import android.graphics.Paint;

/**
 * One unit of a line: a single character, or a run of Latin letters and digits that is never
 * broken. leftSpace is the gap drawn before it when a full line is justified.
 */
public class Word {
	private String text;
	private Paint paint;
	private float textWidth;
	private float leftSpace;

	public Word(String text, Paint paint) {
		this.text = text;
		this.paint = paint;
		// Measured once, so later changes to the paint do not update the width.
		this.textWidth = paint.measureText(text);
	}

	public String getText() {
		return text;
	}

	public Paint getPaint() {
		return paint;
	}

	public int getTextLength() {
		return text.length();
	}

	public float getTextWidth() {
		return textWidth;
	}

	public float getWordWidth() {
		return leftSpace + textWidth;
	}

	public float getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(float leftSpace) {
		this.leftSpace = leftSpace;
	}
}
