/*
 * Represents one laid-out row of a page: either a run of words, or a special row marked by type
 * (placeholder, image or image list) that carries its own lineHeight, lineWidth, bitmapMargin and
 * image list. Words go in through addWord, which grows the row's height and baseline to fit the
 * tallest font metrics seen. A Page later places the row by calling setY. Instances are reusable:
 * init clears the words and the special-row fields for a new row, while reset clears only the
 * special-row fields and leaves words, height and baseHeight as they are.
 */
package com.solviro.reader.page;

import java.util.ArrayList;
import java.util.List;

public class Line {
    /**
     * Words in the order addWord received them; the getter returns this live list, so removing
     * words from it does not lower textLength or height.
     */
    private List<Word> wlist = new ArrayList<Word>();
    private boolean end;                // 是否为段尾
    /**
     * lineHeight and lineWidth are set only through their setters and are cleared by reset; init
     * leaves them unchanged, as it does color.
     */
    private int lineHeight;
    private int lineWidth;
    private int height;                 // 行高
    /**
     * Page.addLine adds this to the page's running height to get the baseline y, so it must be
     * final before the line is added.
     */
    private int baseHeight;             // 行基线高度，从文字的顶部到文字基线的高度
    private int maxWidth;               // 本行允许的最大宽度
    private int textLength;             // 字数
    private int indent;                 // 用于缩进
    private int y;                      // 行首的纵坐标
    private int type;   //行类型
    private int id;     //行id
    private int gravity = 0; //排版规则

    private int bitmapMargin; //图片之间的x轴外边距
    private int color;  //行颜色
    private List<Image> imageList;  //图像列表

    public static final int TYPE_WORD = 0;
    public static final int TYPE_LINE = 1;  //占位行
    public static final int TYPE_IMAGE = 2;  //图像行
    public static final int TYPE_AUTHOR_WORD = 3;   //作者说
    public static final int TYPE_CUSTOM_WORD = 4;   //自定义显示的文字
    public static final int TYPE_IMAGE_LIST = 5;    //图像数组行

    public Line() {
    }

    @Override
    public String toString() {
        return "Line{" +
                "wlist=" + wlist +
                ", end=" + end +
                ", lineHeight=" + lineHeight +
                ", lineWidth=" + lineWidth +
                ", height=" + height +
                ", textLength=" + textLength +
                '}';
    }

    /**
     * Call before filling the row again; it sets the width limit and empties the words, so a
     * reused Line carries no text over from its previous use.
     */
    public void init(int maxWidth) {
        wlist.clear();
        textLength = 0;
        indent = 0;
        y = 0;
        baseHeight = 0;
        height = 0;
        this.maxWidth = maxWidth;
        end = false;

        type = TYPE_WORD;
        id = 0;
        gravity = 0;
        bitmapMargin = 0;
        imageList = null;
    }

    /**
     * Unlike init, this keeps the word list, textLength, height, baseHeight, indent and y.
     */
    public void reset() {
        type = TYPE_WORD;
        id = 0;
        gravity = 0;
        lineHeight = 0;
        lineWidth = 0;
        bitmapMargin = 0;
        imageList = null;
    }

    public int getHeight() {
        return height;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public List<Word> getWlist() {
        return wlist;
    }

    public int getTextLength() {
        return textLength;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    /**
     * ascent and descent are truncated to int separately, toward zero: ascent -28.4 and descent
     * 7.6 give h = 7 - (-28) = 35 and bh = 28. Both values only grow, so one larger word raises
     * the whole row.
     */
    public void addWord(Word w) {
        // height及baseHeight的计算与字体相关
        int h = (int) w.getPaint().descent() - (int) w.getPaint().ascent();
        int bh = -(int) w.getPaint().ascent();
        if (height < h) {
            height = h;
        }

        if (baseHeight < bh) {
            baseHeight = bh;
        }

        wlist.add(w);
        textLength += w.getTextLength();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 不带尾巴的单行真实长度
     */
    public int getLineWidthWithoutTail() {
        // Sums word widths and removes the left spacing of the first word only, then adds indent.
        // For example, indent 20 and two words of width 30, the first with left space 4, give 20 +
        // 60 - 4 = 76; a row with no words returns just indent.
        int lineWidth = 0;
        int wordSize = getWlist().size();
        for (int i = 0; i < wordSize; i ++) {
            Word w = getWlist().get(i);
            lineWidth += w.getWordWidth();
            if (i == 0) {
                //对于每行的第一个字，要减去左侧间距
                lineWidth -= w.getLeftSpace();
            }
        }

        return indent + lineWidth;
    }

    public boolean isEmpty() {
        // Counts only words, so an image or placeholder row with an empty word list reports true.
        return wlist.size() == 0;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return this.color;
    }

    public void setLineHeight(int height) {
        this.lineHeight = height;
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public List<Image> getImageList() {
        return imageList;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public int getBitmapMargin() {
        return bitmapMargin;
    }

    public void setBitmapMargin(int margin) {
        this.bitmapMargin = margin;
    }
}
