/*
 * Builds the reader's settings panel: a two-page ViewPager with a dot indicator, where the first
 * page holds brightness, font size, theme and line spacing controls and the second holds screen
 * timeout and page effect options. onFinishInflate inflates both pages, wires every control to
 * this view, and links pager page changes to the dots. Clicks and user brightness drags are turned
 * into calls on an IReadFontViewListener, passing one of the nested enum constants. The host
 * pushes the current state back through the set*Selected, setSystem and setBrightness methods.
 * Those methods rely on the fields that onFinishInflate assigns, so they must run after inflation.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.FontViewPagerAdapter;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click and seek bar listener for every control on both pages and dispatches on
 * view id.
 */
public class ReadFontView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final String TAG = "ReadFontView";

    /**
     * While this is null, onClick and onProgressChanged drop every event.
     */
    private IReadFontViewListener listener;
    private CheckBox tButton_systemBrightness;
    private SeekBar seekBar;
    private ImageView spacing0, spacing1, spacing2, spacing3;

    private RadioButton theme0, theme1, theme2, theme3;
    private TextView time0, time1, time2, time3;
    private TextView effect0, effect1, effect2, effect3;

    /**
     * Each constant bundles an id with resource ids for the text, background, toolbar, tint and
     * danmaku colors and for the vote background drawable; getEnum maps a stored id back to a
     * constant.
     */
    public static enum EnumReadTheme {
        /**
         * The int literal 0xFFFFFFFF is -1, so this id never collides with 0 to 3, and no radio
         * button in this view sends it.
         */
        THEME_NIGHT(0xFFFFFFFF, R.color.read_font_night_color, R.color.read_font_night_bg_color, R.color.read_font_night_toolbar_bg_color,
                R.color.read_font_night_toolbar_tint_color, R.drawable.shape_read_vote_bg_night, R.color.read_font_night_danmaku_bg_color),

        THEME0(0, R.color.read_font0_color, R.color.read_font0_bg_color, R.color.read_font0_toolbar_bg_color, R.color.read_font0_toolbar_tint_color,
                R.drawable.shape_read_vote_bg_0, R.color.read_font0_danmaku_bg_color),

        THEME1(1, R.color.read_font1_color, R.color.read_font1_bg_color, R.color.read_font1_toolbar_bg_color, R.color.read_font1_toolbar_tint_color,
                R.drawable.shape_read_vote_bg_1, R.color.read_font1_danmaku_bg_color),

        THEME2(2, R.color.read_font2_color, R.color.read_font2_bg_color, R.color.read_font2_toolbar_bg_color, R.color.read_font2_toolbar_tint_color,
                R.drawable.shape_read_vote_bg_2, R.color.read_font2_danmaku_bg_color),
        
        THEME3(3, R.color.read_font3_color, R.color.read_font3_bg_color, R.color.read_font3_toolbar_bg_color, R.color.read_font3_toolbar_tint_color,
                R.drawable.shape_read_vote_bg_3, R.color.read_font3_danmaku_bg_color);

        private int id;// id
        private int fontColor;
        private int fontBgColor;
        private int menuBgColor;
        private int menuTintColor;
        private int voteBgColor;
        private int danmakuBgColor;

        private EnumReadTheme(int id, int fontColor, int fontBgColor, int menuBgColor, int menuTintColor, int voteBgColor, int danmakuBgColor) {

            this.id = id;
            this.fontColor = fontColor;
            this.fontBgColor = fontBgColor;
            this.menuBgColor = menuBgColor;
            this.menuTintColor = menuTintColor;
            this.voteBgColor = voteBgColor;
            this.danmakuBgColor = danmakuBgColor;
        }

        public int getId() {
            return id;
        }

        /**
         * Changes the id on the single shared constant, which also changes what getEnum finds for
         * every caller.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getFontColor() {
            return fontColor;
        }

        public int getFontBgColor() {
            return fontBgColor;
        }

        public int getMenuBgColor() {
            return menuBgColor;
        }

        public int getMenuTintColor() {
            return menuTintColor;
        }

        public int getVoteBgColor() {
            return voteBgColor;
        }

        public int getDanmakuBgColor() {
            return danmakuBgColor;
        }

        /**
         * Linear scan over values(); an unknown id falls back to THEME1, e.g. getEnum(7) gives
         * THEME1 while getEnum(-1) gives THEME_NIGHT.
         */
        public static EnumReadTheme getEnum(int id) {
            for (EnumReadTheme o : EnumReadTheme.values()) {
                if (o.getId() == id) {
                    return o;
                }
            }
            return THEME1;
        }
        
    }

    /**
     * The rate drops from 10 for SPACING0 to 1 for SPACING3; this view only passes the constant on
     * and never reads the rate itself.
     */
    public static enum EnumReadVerticalSpacing {

        SPACING0(0, 10),

        SPACING1(1, 4),

        SPACING2(2, 2),

        SPACING3(3, 1);

        private int id;// id

        private int rate;

        private EnumReadVerticalSpacing(int id, int rate) {

            this.id = id;
            this.rate = rate;

        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getRate() {
            return rate;
        }

        /**
         * An id with no match, e.g. 9, yields SPACING1.
         */
        public static EnumReadVerticalSpacing getEnum(int id) {
            for (EnumReadVerticalSpacing o : EnumReadVerticalSpacing.values()) {
                if (o.getId() == id) {
                    return o;
                }
            }
            return SPACING1;
        }
    }

    /**
     * For every constant ext equals id.
     */
    public static enum EnumReadEffect {

        EFFECT0(0, 0),

        EFFECT1(1, 1),

        EFFECT2(2, 2),

        EFFECT3(3, 3);

        private int id;// id

        private int ext;// ext

        private EnumReadEffect(int id, int ext) {

            this.id = id;
            this.ext = ext;

        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Returns the int field widened to long.
         */
        public long getExt() {
            return ext;
        }

        /**
         * An id with no match yields EFFECT0.
         */
        public static EnumReadEffect getEnum(int id) {
            for (EnumReadEffect o : EnumReadEffect.values()) {
                if (o.getId() == id) {
                    return o;
                }
            }
            return EFFECT0;
        }
    }

    /**
     * TIMEOUT1 and TIMEOUT2 hold 5 * 1000 = 5000 and 10 * 1000 = 10000, TIMEOUT0 holds 0 and
     * TIMEOUT3 holds 1; this view never reads the value.
     */
    public static enum EnumReadScreenTimeOut {

        TIMEOUT0(0, 0),

        TIMEOUT1(1, 5 * 1000),

        TIMEOUT2(2, 10 * 1000), TIMEOUT3(3, 1);

        private int id;// id

        private long time;// time

        private EnumReadScreenTimeOut(int id, long time) {

            this.id = id;
            this.time = time;

        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        /**
         * An id with no match yields TIMEOUT0.
         */
        public static EnumReadScreenTimeOut getEnum(int id) {
            for (EnumReadScreenTimeOut o : EnumReadScreenTimeOut.values()) {
                if (o.getId() == id) {
                    return o;
                }
            }
            return TIMEOUT0;
        }
    }

    /**
     * Root views of the two pager pages; all page controls are looked up through these.
     */
    private ViewGroup child_1, child_2;
    /**
     * List order is page order: index 0 is child_1 and index 1 is child_2, which matches the
     * indexes in dots.
     */
    private List<View> childViews = new ArrayList<View>();
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    /**
     * One indicator per page, indexed by pager position in onPageSelected.
     */
    private List<ImageView> dots = new ArrayList<ImageView>();

    /**
     * Constructors only call super; every widget field stays null until onFinishInflate runs.
     */
    public ReadFontView(Context context) {
        super(context);
    }

    public ReadFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        viewPager = (ViewPager) this.findViewById(R.id.viewPager_font);
        dotContainer = (LinearLayout) this.findViewById(R.id.layout_font_indicator_container);

        // Creates two dots, one per page. Only on the first pass is dots.size() 0, so only the
        // first dot starts enabled, marking page 0 as current.
        for (int i = 0; i < 2; i++) {
            ImageView dotImageView = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The horizontal margins are 3dp converted to pixels; the vertical margins of 2 are
            // raw pixels.
            lp.setMargins(DensityUtil.dip2px(getContext(), 3.0F), 2, DensityUtil.dip2px(getContext(), 3.0F), 2);
            dotImageView.setLayoutParams(lp);
            dotImageView.setEnabled(dots.size() == 0);
            dotImageView.setImageResource(R.drawable.selector_dot_font);
            dots.add(dotImageView);
            dotContainer.addView(dotImageView);
        }

        // Inflated with a null root, so the layout_* attributes on each page's root element are
        // not applied here.
        child_1 = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.read_pop_font_view_1, null);
        child_2 = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.read_pop_font_view_2, null);

        childViews.add(child_1);
        childViews.add(child_2);

        FontViewPagerAdapter adapter = new FontViewPagerAdapter(childViews);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Disables every dot, then enables the one at position, so exactly one dot is enabled
            // at a time; position must be below dots.size(), which is 2.
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.size(); i++) {
                    dots.get(i).setEnabled(false);
                }
                dots.get(position).setEnabled(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Lookups go through child_1 and child_2, not this, because the pages are not yet attached
        // to the pager and this.findViewById would not see them.
        seekBar = (SeekBar) child_1.findViewById(R.id.seekBar_brightness);
        seekBar.setOnSeekBarChangeListener(this);

        // button1 maps to clickFontSub and button2 to clickFontAdd in onClick.
        child_1.findViewById(R.id.button1).setOnClickListener(this);
        child_1.findViewById(R.id.button2).setOnClickListener(this);

        theme0 = (RadioButton) child_1.findViewById(R.id.read_theme0);
        theme0.setOnClickListener(this);
        theme1 = (RadioButton) child_1.findViewById(R.id.read_theme1);
        theme1.setOnClickListener(this);
        theme2 = (RadioButton) child_1.findViewById(R.id.read_theme2);
        theme2.setOnClickListener(this);
        theme3 = (RadioButton) child_1.findViewById(R.id.read_theme3);
        theme3.setOnClickListener(this);

        spacing0 = (ImageView) child_1.findViewById(R.id.font_view_spacing_0);
        spacing0.setOnClickListener(this);
        spacing1 = (ImageView) child_1.findViewById(R.id.font_view_spacing_1);
        spacing1.setOnClickListener(this);
        spacing2 = (ImageView) child_1.findViewById(R.id.font_view_spacing_2);
        spacing2.setOnClickListener(this);
        spacing3 = (ImageView) child_1.findViewById(R.id.font_view_spacing_3);
        spacing3.setOnClickListener(this);

        // A click listener is used instead of a checked-change listener. onClick reads isChecked
        // after the CheckBox has already toggled, so the listener gets the new state, while
        // setSystem does not call it.
        tButton_systemBrightness = (CheckBox) child_1.findViewById(R.id.toggleButton_system_brightness);
        tButton_systemBrightness.setOnClickListener(this);

        time0 = (TextView) child_2.findViewById(R.id.font_view_time_0);
        time0.setOnClickListener(this);
        time1 = (TextView) child_2.findViewById(R.id.font_view_time_1);
        time1.setOnClickListener(this);
        time2 = (TextView) child_2.findViewById(R.id.font_view_time_2);
        time2.setOnClickListener(this);
        time3 = (TextView) child_2.findViewById(R.id.font_view_time_3);
        time3.setOnClickListener(this);

        effect0 = (TextView) child_2.findViewById(R.id.font_view_effect_0);
        effect0.setOnClickListener(this);
        effect1 = (TextView) child_2.findViewById(R.id.font_view_effect_1);
        effect1.setOnClickListener(this);
        effect2 = (TextView) child_2.findViewById(R.id.font_view_effect_2);
        effect2.setOnClickListener(this);
        effect3 = (TextView) child_2.findViewById(R.id.font_view_effect_3);
        effect3.setOnClickListener(this);

    }

    /**
     * Click handling only reports the choice and does not mark spacing, time or effect options as
     * selected. The host must call the matching set*Selected method, although the RadioButtons
     * check themselves when clicked.
     */
    @Override
    public void onClick(View v) {

        if (listener != null) {
            switch (v.getId()) {
            case R.id.toggleButton_system_brightness:
                boolean isChecked = tButton_systemBrightness.isChecked();
                listener.clickSystem(isChecked);
                break;

            case R.id.button1:
                listener.clickFontSub();
                break;
            case R.id.button2:
                listener.clickFontAdd();
                break;

            case R.id.font_view_spacing_0:
                listener.switchSpacing(ReadFontView.EnumReadVerticalSpacing.SPACING0);
                break;
            case R.id.font_view_spacing_1:
                listener.switchSpacing(ReadFontView.EnumReadVerticalSpacing.SPACING1);
                break;
            case R.id.font_view_spacing_2:
                listener.switchSpacing(ReadFontView.EnumReadVerticalSpacing.SPACING2);
                break;
            case R.id.font_view_spacing_3:
                listener.switchSpacing(ReadFontView.EnumReadVerticalSpacing.SPACING3);
                break;
            case R.id.read_theme0:
                listener.switchTheme(ReadFontView.EnumReadTheme.THEME0);
                break;
            case R.id.read_theme1:
                listener.switchTheme(ReadFontView.EnumReadTheme.THEME1);
                break;
            case R.id.read_theme2:
                listener.switchTheme(ReadFontView.EnumReadTheme.THEME2);
                break;
            case R.id.read_theme3:
                listener.switchTheme(ReadFontView.EnumReadTheme.THEME3);
                break;
            case R.id.font_view_time_0:
                listener.switchScreenTimeOut(ReadFontView.EnumReadScreenTimeOut.TIMEOUT0);
                break;
            case R.id.font_view_time_1:
                listener.switchScreenTimeOut(ReadFontView.EnumReadScreenTimeOut.TIMEOUT1);
                break;
            case R.id.font_view_time_2:
                listener.switchScreenTimeOut(ReadFontView.EnumReadScreenTimeOut.TIMEOUT2);
                break;
            case R.id.font_view_time_3:
                listener.switchScreenTimeOut(ReadFontView.EnumReadScreenTimeOut.TIMEOUT3);
                break;
            case R.id.font_view_effect_0:
                listener.switchEffect(ReadFontView.EnumReadEffect.EFFECT0);
                break;
            case R.id.font_view_effect_1:
                listener.switchEffect(ReadFontView.EnumReadEffect.EFFECT1);
                break;
            case R.id.font_view_effect_2:
                listener.switchEffect(ReadFontView.EnumReadEffect.EFFECT2);
                break;
            case R.id.font_view_effect_3:
                listener.switchEffect(ReadFontView.EnumReadEffect.EFFECT3);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 设置系统亮度
     * 
     * @param system
     */
    public void setSystem(boolean system) {
        // Before inflation the field is null and the call is only logged. setChecked does not fire
        // the click listener, so clickSystem is not called back.
        if (tButton_systemBrightness != null) {
            tButton_systemBrightness.setChecked(system);
        } else {
            LogUtil.logd(TAG, "--->错误，tButton_systemBrightness==null");
        }
    }

    /**
     * 设置亮度
     * 
     * @param brightness
     */
    public void setBrightness(int brightness) {
        // Negative values are raised to 0. The resulting onProgressChanged has fromUser false, so
        // changeLight is not sent back to the listener.
        if (seekBar != null) {
            if (brightness < 0) {
                brightness = 0;
            }
            seekBar.setProgress(brightness);
        } else {
            LogUtil.logd(TAG, "--->错误，seekBar==null");
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Negative progress is clamped to 0 before forwarding.
        if (progress < 0) {
            progress = 0;
        }
        // Only user drags are forwarded; progress set from code, as in setBrightness, is ignored
        // here.
        if (fromUser) {
            if (listener != null) {
                listener.changeLight(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Only stored and returned by this class; nothing here reads it.
     */
    private int readPosition;

    public int getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    /**
     * 选中主题
     * 
     * @param theme
     */
    public void setThemeSelected(EnumReadTheme theme) {
        // A null theme is ignored. theme0 to theme3 are dereferenced unchecked, so this needs
        // onFinishInflate to have run. THEME_NIGHT falls through to default and leaves all four
        // buttons unchecked.
        if (theme != null) {
            // Every other checked button is unchecked first; e.g. with theme1 checked and THEME3
            // passed, theme1 is unchecked and then theme3 is checked.
            if (theme0.isChecked() && theme != EnumReadTheme.THEME0) {
                theme0.setChecked(false);
            }
            if (theme1.isChecked() && theme != EnumReadTheme.THEME1) {
                theme1.setChecked(false);
            }
            if (theme2.isChecked() && theme != EnumReadTheme.THEME2) {
                theme2.setChecked(false);
            }
            if (theme3.isChecked() && theme != EnumReadTheme.THEME3) {
                theme3.setChecked(false);
            }

            switch (theme) {
            case THEME0:
                theme0.setChecked(true);
                break;
            case THEME1:
                theme1.setChecked(true);
                break;
            case THEME2:
                theme2.setChecked(true);
                break;
            case THEME3:
                theme3.setChecked(true);
                break;
            
            default:
                break;
            }
        }
    }

    /**
     * 选中竖向间隔
     * 
     * @param spacing
     */
    public void setSpacingSelected(EnumReadVerticalSpacing spacing) {
        // Uses the selected state instead of checked, because these are ImageViews; e.g. with
        // spacing0 selected and SPACING2 passed, spacing0 is cleared and spacing2 selected.
        if (spacing != null) {
            if (spacing0.isSelected() && spacing != EnumReadVerticalSpacing.SPACING0) {
                spacing0.setSelected(false);
            }
            if (spacing1.isSelected() && spacing != EnumReadVerticalSpacing.SPACING1) {
                spacing1.setSelected(false);
            }
            if (spacing2.isSelected() && spacing != EnumReadVerticalSpacing.SPACING2) {
                spacing2.setSelected(false);
            }
            if (spacing3.isSelected() && spacing != EnumReadVerticalSpacing.SPACING3) {
                spacing3.setSelected(false);
            }

            switch (spacing) {
            case SPACING0:
                spacing0.setSelected(true);
                break;
            case SPACING1:
                spacing1.setSelected(true);
                break;
            case SPACING2:
                spacing2.setSelected(true);
                break;
            case SPACING3:
                spacing3.setSelected(true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 选中屏幕常亮
     * 
     * @param timeOut
     */
    public void setScreenTimeOutSelected(EnumReadScreenTimeOut timeOut) {
        // A null value is ignored; otherwise the TextView matching timeOut is marked selected by
        // the switch below.
        if (timeOut != null) {
            if (time0.isSelected() && timeOut != EnumReadScreenTimeOut.TIMEOUT0) {
                time0.setSelected(false);
            } else if (time1.isSelected() && timeOut != EnumReadScreenTimeOut.TIMEOUT1) {
                time1.setSelected(false);
            } else if (time2.isSelected() && timeOut != EnumReadScreenTimeOut.TIMEOUT2) {
                time2.setSelected(false);
            } else if (time3.isSelected() && timeOut != EnumReadScreenTimeOut.TIMEOUT3) {
                time3.setSelected(false);
            }

            switch (timeOut) {
            case TIMEOUT0:
                time0.setSelected(true);
                break;
            case TIMEOUT1:
                time1.setSelected(true);
                break;
            case TIMEOUT2:
                time2.setSelected(true);
                break;
            case TIMEOUT3:
                time3.setSelected(true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 选中翻页效果
     * 
     * @param effect
     */
    public void setEffectSelected(EnumReadEffect effect) {
        // A null value is ignored; otherwise the TextView matching effect is marked selected by
        // the switch below.
        if (effect != null) {
            if (effect0.isSelected() && effect != EnumReadEffect.EFFECT0) {
                effect0.setSelected(false);
            } else if (effect1.isSelected() && effect != EnumReadEffect.EFFECT1) {
                effect1.setSelected(false);
            } else if (effect2.isSelected() && effect != EnumReadEffect.EFFECT2) {
                effect2.setSelected(false);
            } else if (effect3.isSelected() && effect != EnumReadEffect.EFFECT3) {
                effect3.setSelected(false);
            }

            switch (effect) {
            case EFFECT0:
                effect0.setSelected(true);
                break;
            case EFFECT1:
                effect1.setSelected(true);
                break;
            case EFFECT2:
                effect2.setSelected(true);
                break;
            case EFFECT3:
                effect3.setSelected(true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Passing null stops all forwarding from onClick and onProgressChanged.
     */
    public void setListener(IReadFontViewListener listener) {
        this.listener = listener;
    }

    public void setTintColor(int color) {
    }

    /**
     * Walks only two levels: the direct children and their children. An ImageView gets a color
     * filter and a TextView, including subclasses such as Button, gets a text color. Views nested
     * three or more levels deep are left unchanged.
     */
    public void setViewGroupTintColor(ViewGroup viewGroup, int color) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof ImageView) {
                    ((ImageView) childView).setColorFilter(color);
                }
                if (childView instanceof TextView) {
                    ((TextView) childView).setTextColor(color);
                }

                if (childView != null && childView instanceof ViewGroup) {
                    ViewGroup subViewGroup = (ViewGroup) childView;
                    for (int j = 0; j < subViewGroup.getChildCount(); j++) {
                        View subView = subViewGroup.getChildAt(j);
                        if (subView instanceof ImageView) {
                            ((ImageView) subView).setColorFilter(color);
                        }
                        if (subView instanceof TextView) {
                            ((TextView) subView).setTextColor(color);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the events this view produces from onClick and, for changeLight, from user drags on
     * the seek bar.
     */
    public interface IReadFontViewListener {

        /**
         * 切换系统亮度
         * 
         * @param isChecked
         *            false: 手动设置亮度
         * 
         */
        void clickSystem(boolean isChecked);

        /**
         * 切换字体为更小
         */
        void clickFontSub();

        /**
         * 切换字体为更大
         */
        void clickFontAdd();

        /**
         * 切换主题
         * 
         * @param theme
         */
        void switchTheme(ReadFontView.EnumReadTheme theme);

        /**
         * 切换间隔
         * 
         * @param spacing
         */
        void switchSpacing(ReadFontView.EnumReadVerticalSpacing spacing);

        /**
         * 移动了滑动条
         * 
         * @param progress
         */
        void changeLight(int progress);

        /**
         * 单击了中间界面
         */
        void middleSingleTap();

        /**
         * 屏幕常亮时间改变
         * 
         * @param timeOut
         */
        void switchScreenTimeOut(ReadFontView.EnumReadScreenTimeOut timeOut);

        /**
         * 翻页效果改变
         * 
         * @param effect
         */
        void switchEffect(ReadFontView.EnumReadEffect effect);

    }

}
