/*
 * Pairs a bitmap with an id and a drawing position; PageWorker fills in x when it builds an image
 * row and y when it paginates.
 */
package com.solviro.reader.page;

import android.graphics.Bitmap;

/**
 * A bitmap placed in a line of images. x is set when the line is built, y when the line is put
 * on a page; both are relative to the text area of the page.
 */
public class Image {
	private Bitmap bitmap;
	private int id;
	private float x, y;

	public Image(Bitmap bitmap, int id) {
		this.bitmap = bitmap;
		this.id = id;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getId() {
		return id;
	}

	public int getWidth() {
		// A null bitmap counts as zero size, so the row width and height sums still work.
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
