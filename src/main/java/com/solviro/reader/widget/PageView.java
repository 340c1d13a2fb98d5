/*
 * Holds the Page given to setPageContent and paints its lines in onDraw. Each line is drawn as a
 * filled bar, a row of bitmaps or a run of words, depending on its type. All positions are
 * precomputed on the Line, Image and Word objects; this view only adds the padding offset.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solviro.reader.page.Image;
import com.solviro.reader.page.Line;
import com.solviro.reader.page.Page;
import com.solviro.reader.page.PageWorker;
import com.solviro.reader.page.Word;

/**
 * Draws one page of a chapter as PageWorker laid it out, from the top left of its padding.
 */
public class PageView extends View {
	private Page page;
	private Paint linePaint = new Paint();

	public PageView(Context context) {
		super(context);
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A null page leaves the view empty. */
	public void setPageContent(PageWorker worker, Page page) {
		this.page = page;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (page == null) {
			return;
		}
		canvas.save();
		// Translating once lets every line coordinate stay relative to the content area; save and
		// restore keep the shift from reaching later drawing.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		for (Line line : page.getList()) {
			switch (line.getType()) {
			case Line.TYPE_LINE:
				// A colour of 0 means no bar is drawn for this line.
				if (line.getColor() != 0) {
					linePaint.setColor(line.getColor());
					canvas.drawRect(0, line.getY(), line.getLineWidth(), line.getY() + line.getHeight(), linePaint);
				}
				break;
			case Line.TYPE_IMAGE_LIST:
				for (Image image : line.getImageList()) {
					// Images whose bitmap is still null are skipped rather than drawn.
					if (image.getBitmap() != null) {
						canvas.drawBitmap(image.getBitmap(), image.getX(), image.getY(), null);
					}
				}
				break;
			default:
				// Words start at the indent and advance by each word's width, and the left space
				// is added only between words. Example: indent 10, widths 20 and 30, space 5 puts
				// the words at x 10 and x 35.
				float x = line.getIndent();
				for (int i = 0; i < line.getWlist().size(); i++) {
					Word word = line.getWlist().get(i);
					if (i > 0) {
						x += word.getLeftSpace();
					}
					// The line's y is used as the text baseline, which is what drawText expects.
					canvas.drawText(word.getText(), x, line.getY(), word.getPaint());
					x += word.getTextWidth();
				}
				break;
			}
		}
		canvas.restore();
	}
}
