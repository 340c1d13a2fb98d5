/*
 * Stacks lines top to bottom, giving each line its baseline y as it is appended and keeping
 * running totals of page height and character count. It also hit-tests a tap against the images
 * held by the image-list lines. init empties the page so it can be refilled.
 */
package com.solviro.reader.page;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private List<Line> list = new ArrayList<Line>();
    private int height = 0;// 本页总高度
    private int textLength = 0;// 本页总字数

    public Page() {
    }

    public void init() {
        list.clear();
        height = 0;
        textLength = 0;
    }

    public List<Line> getList() {
        return list;
    }

    /**
     * The order matters: y is taken from the height before this line is counted. For example, a
     * first line with baseHeight 28, height 35 and margin 10 gets y = 28 and brings the page
     * height to 45, so a second line with baseHeight 28 gets y = 73.
     */
    public void addLine(Line l, int bottomMargin) {
        list.add(l);
        l.setY(height + l.getBaseHeight());
        height += l.getHeight() + bottomMargin;
        textLength += l.getTextLength();
    }

    public int getTextLength() {
        return textLength;
    }

    public int getHeight() {
        return height;
    }

    public boolean isEmpty() {
        return list.size() == 0;
    }

    /**
     * 图片点击判定
     */
    public boolean checkBitmapClick(float x, float y, int id) {
        boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            Line line = list.get(i);
            if (line.getType() != Line.TYPE_IMAGE_LIST || line.getImageList() == null) {//图片列表
                continue;
            }

            int size = line.getImageList().size();
            for (int j = 0; j < size; j++) {
                Image image = line.getImageList().get(j);
                LogUtil.logd("click", String.format("x=%f, y=%f", x, y));
                LogUtil.logd("img", String.format("x=%f, y=%f", image.getX(), image.getY()));
                if (image.getId() == id) {
                    float rightX = image.getX() + image.getWidth() + Constants.offx;
                    float leftX = image.getX() + Constants.offx;
                    float topY = image.getY() + Constants.offy;
                    float bottomY = image.getY() + image.getHeight() + Constants.offy;
                    LogUtil.logd("img", String.format("rightX=%f, leftX=%f, topY=%f, bottomY=%f", rightX, leftX, topY, bottomY));
                    if (x > leftX && x < rightX && y > topY && y < bottomY) {//点击在图片上
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
