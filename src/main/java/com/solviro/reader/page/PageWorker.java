/*
 * Lays out a chapter in two passes. First, cutLines, linefeed, addLine and addBitmapListLine build
 * Line objects one at a time in the open line, closing each previous line into lines, while
 * lineWidth tracks how much of the open line is used. Then cutPages closes whatever is still open,
 * packs the lines into Page objects in pageList and gives each image its vertical position. clear
 * resets both lists for a new chapter.
 */
package com.solviro.reader.page;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.solviro.reader.widget.ReadFontView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a chapter into lines and then into pages. Text, rules, gaps and image rows go into the
 * line being built; linefeed closes it. cutPages stacks the closed lines into pages of the given
 * height.
 */
public class PageWorker {
	private static final int RULE_HEIGHT = 2;
	private static final int RULE_COLOR = 0xFF909090;

	/**
	 * Closed lines in layout order; cutPages does not clear them, so the same lines can be paged
	 * again.
	 */
	private List<Line> lines = new ArrayList<Line>();
	private List<Page> pageList = new ArrayList<Page>();
	private Line line; // the open line, null after linefeed
	private float lineWidth; // width taken in the open line

	public PageWorker() {
	}

	public void clear() {
		lines = new ArrayList<Line>();
		pageList = new ArrayList<Page>();
		line = null;
	}

	public List<Page> getPageList() {
		return pageList;
	}

	/**
	 * skew slants the text (negative leans right), as for the author's words.
	 */
	public Paint getPaint(Typeface typeface, int textSize, int color, boolean bold, float skew) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setFakeBoldText(bold);
		paint.setTextSkewX(skew);
		return paint;
	}

	/**
	 * Adds text to the open line and breaks it into full lines of width. A full line is justified:
	 * the space left over is shared out before its words. indent leaves two characters free at the
	 * start of a paragraph.
	 */
	public void cutLines(String text, Paint paint, int width, boolean indent, boolean author) {
		if (text == null) {
			return;
		}
		// The type applies only to lines opened in this call; a line that is already open keeps
		// its own type.
		int type = author ? Line.TYPE_AUTHOR_WORD : Line.TYPE_WORD;
		int i = 0;
		while (i < text.length()) {
			int end = wordEnd(text, i);
			String s = text.substring(i, end);
			i = end;
			// Carriage returns take no space and are dropped.
			if (s.equals("\r")) {
				continue;
			}
			Word word = new Word(s, paint);
			// A word with no open line starts a new paragraph line, which is the only place the
			// indent is applied.
			if (line == null) {
				open(width, type);
				if (indent) {
					// The indent is the width of two full-width characters in this paint.
					line.setIndent((int) paint.measureText("中中"));
					lineWidth = line.getIndent();
				}
			} else if (!line.isEmpty() && lineWidth + word.getTextWidth() > width) {
				// Only a line ended by overflow is justified; the last line of a paragraph keeps
				// its natural spacing.
				justify(width);
				close();
				open(width, type);
			}
			line.addWord(word);
			lineWidth += word.getTextWidth();
			// a line is never shorter than its font, whatever the font metrics say
			if (line.getHeight() < paint.getTextSize()) {
				line.setHeight((int) paint.getTextSize());
			}
		}
	}

	/** Closes the open line as the end of a paragraph. */
	public void linefeed() {
		if (line != null) {
			// The end flag marks the last line of a paragraph; with no open line this call does
			// nothing.
			line.setEnd(true);
			close();
		}
	}

	/** A thin rule across the width. */
	public void addLine(int width) {
		addLine(width, RULE_HEIGHT);
		// The rule is still the open line here, so the colour lands on it.
		line.setColor(RULE_COLOR);
	}

	/** An empty gap margin high. */
	public void addLine(int width, int margin) {
		// Whatever was open is closed first, so a rule or gap never shares a line with the words
		// before it.
		close();
		open(width, Line.TYPE_LINE);
		line.setHeight(margin);
		line.setLineWidth(width);
	}

	/**
	 * A row of images with margin between them; gravity 1 centres the row, 0 starts it at the left.
	 */
	public void addBitmapListLine(int width, List<Image> imageList, int margin, int gravity) {
		close();
		open(width, Line.TYPE_IMAGE_LIST);
		int rowWidth = 0;
		int rowHeight = 0;
		for (int i = 0; i < imageList.size(); i++) {
			Image image = imageList.get(i);
			// Margins go only between images, so n images add n - 1 margins.
			rowWidth += image.getWidth() + (i > 0 ? margin : 0);
			rowHeight = Math.max(rowHeight, image.getHeight());
		}
		// Example: width 300, images 80 and 100 wide, margin 20. rowWidth is 200, centring puts x
		// at 50, and the images sit at 50 and 150.
		float x = gravity == 1 ? (width - rowWidth) / 2f : 0;
		for (Image image : imageList) {
			image.setX(x);
			x += image.getWidth() + margin;
		}
		line.setImageList(imageList);
		line.setBitmapMargin(margin);
		line.setGravity(gravity);
		line.setHeight(rowHeight);
		line.setLineWidth(rowWidth);
	}

	public void cutPages(int height) {
		cutPages(height, null);
	}

	/**
	 * Stacks the lines into pages no higher than height. Text lines are followed by a gap of their
	 * height divided by the spacing's rate (none without a spacing).
	 */
	public void cutPages(int height, ReadFontView.EnumReadVerticalSpacing spacing) {
		// Closing first makes the last open line part of the pages.
		close();
		// Only the pages are rebuilt, so calling again with another height or spacing repaginates
		// the same lines.
		pageList.clear();
		Page page = new Page();
		for (Line l : lines) {
			boolean text = l.getType() == Line.TYPE_WORD || l.getType() == Line.TYPE_AUTHOR_WORD;
			int margin = text && spacing != null ? l.getHeight() / spacing.getRate() : 0;
			// The fit test counts the line's height but not its gap. An empty page always takes
			// the line, so a line taller than height gets a page of its own.
			if (!page.isEmpty() && page.getHeight() + l.getHeight() > height) {
				pageList.add(page);
				page = new Page();
			}
			page.addLine(l, margin);
			if (l.getImageList() != null) {
				for (Image image : l.getImageList()) {
					// This is copied only after the line has been added to the page, which is when
					// the line is placed.
					image.setY(l.getY());
				}
			}
		}
		// A trailing page with lines is kept; no lines at all gives no pages.
		if (!page.isEmpty()) {
			pageList.add(page);
		}
	}

	private void open(int width, int type) {
		line = new Line();
		line.init(width);
		line.setType(type);
		// cutLines adds the indent after this reset when it is needed.
		lineWidth = 0;
	}

	private void close() {
		if (line != null) {
			lines.add(line);
			line = null;
		}
	}

	private void justify(int width) {
		int n = line.getWlist().size();
		if (n > 1) {
			// Example: width 300, words using 280 and 5 words gives each word a leftSpace of 5. A
			// single word gets no extra space.
			float space = (width - lineWidth) / (n - 1);
			for (Word w : line.getWlist()) {
				w.setLeftSpace(space);
			}
		}
	}

	/** A run of Latin letters and digits stays whole; anything else is one character. */
	private static int wordEnd(String text, int start) {
		// Example: "ab12中c" is cut into "ab12", "中" and "c"; letters outside ASCII count as single
		// characters.
		int end = start + 1;
		if (isLatin(text.charAt(start))) {
			while (end < text.length() && isLatin(text.charAt(end))) {
				end++;
			}
		}
		return end;
	}

	private static boolean isLatin(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
	}
}
