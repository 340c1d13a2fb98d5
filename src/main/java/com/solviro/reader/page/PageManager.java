/*
 * Turns one chapter into pages through a PageWorker. The worker is cleared, then filled in order
 * with the title, each body paragraph, an optional author note framed by spacer lines, an end
 * spacer and an optional end-of-chapter ad block, and finally cut into pages at the given height.
 * Each cutLines, addLine or addBitmapListLine call is followed by linefeed before the next one.
 */
package com.solviro.reader.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.service.ADService;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ReadFontView;

import java.util.ArrayList;
import java.util.List;

public class PageManager {

    /**
     * Loaded once when the class is first used, so the application instance must already exist at
     * that point.
     */
    public static final Typeface fzlthTypeface = Typeface.createFromAsset(ReaderApplication.getInstance().getAssets(), "font/fzlth.ttf");

    public static List<Page> newDealContent(PageWorker pageWorker, String title, String content, String author, int width,
                                            int height, ReadFontView.EnumReadVerticalSpacing type, int fontSize, Bitmap adBitmap, int fontColor) {

        pageWorker.clear();
        // Returns right after clear, so no title or spacer is laid out for a chapter with no text.
        if (content == null || "".equals(content)) {
            System.out.println("---->空的章节内容，return pageList， size=" + pageWorker.getPageList().size());
            return pageWorker.getPageList();
        }

        // The author text is 10 smaller than the body size; listScenceMargin is the spacing passed
        // to addLine for spacer lines, doubled for the one before the chapter end.
        int fontDeltaSize = -10;
        int listScenceMargin = 20;


        // The title uses the body size plus 6 and the boolean set to true, while the body uses
        // false.
        Paint titlePaint = pageWorker.getPaint(fzlthTypeface, fontSize + 6, fontColor, true, 0);
        Paint textPaint = pageWorker.getPaint(fzlthTypeface, fontSize, fontColor, false, 0);
        pageWorker.cutLines(title, titlePaint, width, false, false);
        pageWorker.linefeed();

        // Consecutive newlines give empty paragraphs that still go through cutLines and linefeed,
        // but String.split drops trailing empty strings.
        String[] paras = content.split("\n");
        for (int i = 0; i < paras.length; i++) {
            //每个段落是一个原子单元，其中段落中间不允许有回车符
            pageWorker.cutLines(paras[i], textPaint, width, true, false);
            pageWorker.linefeed();
        }

        if (StringUtil.strNotNull(author)) {   //作者说
            String[] aparas = author.split("\n");

            // The note is framed symmetrically: a plain spacer and a margin spacer before it, then
            // a margin spacer and a plain spacer after it.
            pageWorker.addLine(width);
            pageWorker.linefeed();
            pageWorker.addLine(width, listScenceMargin);
            pageWorker.linefeed();

            Paint authorTitlePaint = pageWorker.getPaint(fzlthTypeface, fontSize, Color.parseColor("#ff6600"), false, -0.1f);
            pageWorker.cutLines("作者的话：", authorTitlePaint, width, false, false);
            pageWorker.linefeed();

            Paint authorPaint = pageWorker.getPaint(fzlthTypeface, fontSize + fontDeltaSize, Color.parseColor("#909090"), false, -0.05f);
            for (int i = 0; i < aparas.length; i++) {
                //每个段落是一个原子单元，其中段落中间不允许有回车符
                pageWorker.cutLines(aparas[i], authorPaint, width, true, true);
                pageWorker.linefeed();
            }


            pageWorker.addLine(width, listScenceMargin);
            pageWorker.linefeed();
            pageWorker.addLine(width);
            pageWorker.linefeed();
        }

        pageWorker.addLine(width, listScenceMargin * 2);
        pageWorker.linefeed();


        // The ad block is a short description, a row of three arrow images sharing one bitmap, and
        // then a row holding adBitmap with id R.id.layout_read_ad, the id a tap test through
        // Page.checkBitmapClick can match.
        if (ADService.isReadPageEndADEnable()) { //广告控制显示
            String imgIndexDesc = JsonUtil.getString(ADService.getReadPageEndAD(), "desc");
            //增加一个空行
            pageWorker.addLine(width, listScenceMargin);
            pageWorker.linefeed();

            Paint statusPaint = pageWorker.getPaint(fzlthTypeface, fontSize - 8, Color.parseColor("#909090"), false, 0);
            pageWorker.cutLines(imgIndexDesc, statusPaint, width, false, false);
            pageWorker.linefeed();

            Bitmap arrowBitmap = BitmapFactory.decodeResource(ReaderApplication.getInstance().getResources(), R.drawable.icon_arrow_down);
            List<Image> imageList = new ArrayList<Image>();
            imageList.add(new Image(arrowBitmap, R.drawable.icon_arrow_down));
            imageList.add(new Image(arrowBitmap, R.drawable.icon_arrow_down));
            imageList.add(new Image(arrowBitmap, R.drawable.icon_arrow_down));
            pageWorker.addBitmapListLine(width, imageList, DensityUtil.dip2px(ReaderApplication.getInstance(), 1), 1);
            pageWorker.linefeed();

            List<Image> imageList1 = new ArrayList<Image>();
            imageList1.add(new Image(adBitmap, R.id.layout_read_ad));
            pageWorker.addBitmapListLine(width, imageList1, DensityUtil.dip2px(ReaderApplication.getInstance(), 1), 1);
            pageWorker.linefeed();
        }


        // Without a spacing type, the height-only overload of cutPages is used.
        if (type == null) {
            pageWorker.cutPages(height);
        } else {
            pageWorker.cutPages(height, type);
        }

        return pageWorker.getPageList();
    }
}
