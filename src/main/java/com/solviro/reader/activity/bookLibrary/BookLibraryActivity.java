/*
 * Shows the book library list with a right-side drawer of filter radio groups that decide which
 * query the list fragment loads. onCheckedChanged stores each group's selection as a string field,
 * and createUrl formats all eight fields into one query path. Tapping OK closes the drawer, gives
 * that path to the fragment and reloads it. Launch extras for free and finish pre-select those
 * filters before the first path is handed to the fragment at the end of onCreate.
 */
package com.solviro.reader.activity.bookLibrary;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.dic.EnumBookSortType;
import com.solviro.reader.view.RadioGroup;

public class BookLibraryActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DrawerLayout.DrawerListener {


    private View rootView;
    private View toolBar;
    private BookLibraryFragment bookLibraryFragment; // 书库书籍的Fragment
    public DrawerLayout drawerLayout; // 侧滑栏
    private RelativeLayout rightLayout;
    private RadioGroup sortRadioGroup; //分类Group
    private RadioGroup publishStateRadioGroup; //状态Group
    private RadioGroup wordsRadioGroup; //字数Group
    private RadioGroup orderRadioGroup; //排序Group
    private RadioGroup updateRadioGroup; //更新Group
    private RadioGroup freeRadioGroup;// 免费?
    private RadioGroup finishRadioGroup;//是否完结
    private RadioGroup packetRadioGroup;// 是否有红包

    private Button okButton;// 提交按钮
    private ScrollView scrollView; // 滑动layout

    //----筛选条件
    String sort = "0";
    /**
     * The filter fields start at the values onCheckedChanged assigns for each group's "all" option
     * ("" or "-1", and "0" for order) or, for sort, its fallback "0". So an untouched drawer
     * builds the unfiltered query.
     */
    String publish = "";
    String words = "-1";
    String order = "0";
    String update = "-1";
    String free = "";
    String finish = "";
    String packet = "";
    //---筛选条件完

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_book_library);

        rootView = findViewById(R.id.root);
        toolBar = findViewById(R.id.toolbar);
        // The toolbar is looked up optionally, so the filter icon's listener is set only when the
        // toolbar exists.
        if (toolBar != null) {
            toolBar.findViewById(R.id.img_filter).setOnClickListener(this);
        }
        setToolBarHeight(rootView, toolBar, "书库");

        // 查找Fragment
        bookLibraryFragment = (BookLibraryFragment) getSupportFragmentManager().findFragmentByTag(BookLibraryFragment.class.getSimpleName());
        // A fragment restored after recreation is found by its tag here. Either one is given
        // createUrl() once the extras have pre-selected the filters (below).
        if (bookLibraryFragment == null) {
            // commit() is asynchronous, so the fragment may not be attached when setUrl runs at
            // the end of onCreate; this works because setUrl only stores the string.
            bookLibraryFragment = new BookLibraryFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_library, bookLibraryFragment, BookLibraryFragment.class.getSimpleName()).commit();
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);
        drawerLayout.setScrimColor(getResources().getColor(R.color.transparent));//设置遮罩的颜色
        rightLayout = (RelativeLayout) findViewById(R.id.right_drawer_layout);
        okButton = (Button) rightLayout.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);// 设置相应的按钮事件
        scrollView = (ScrollView) rightLayout.findViewById(R.id.scroll);
        sortRadioGroup = (RadioGroup) rightLayout.findViewById(R.id.radioGroup_sort);
        publishStateRadioGroup = (RadioGroup) rightLayout.findViewById(R.id.radioGroup_publishState);
        wordsRadioGroup = (RadioGroup) rightLayout.findViewById(R.id.radioGroup_words);
        orderRadioGroup = (RadioGroup) rightLayout.findViewById(R.id.radioGroup_order);
        updateRadioGroup = (RadioGroup) rightLayout.findViewById(R.id.radioGroup_update);
        freeRadioGroup = (RadioGroup) rightLayout.findViewById(R.id.radioGroup_free);
        finishRadioGroup = (RadioGroup) rightLayout.findViewById(R.id.radioGroup_finish);
        packetRadioGroup = (RadioGroup) rightLayout.findViewById(R.id.radioGroup_packet);

        // One listener serves all eight groups. onCheckedChanged tells them apart by group id for
        // sort and by checked button id for the rest.
        sortRadioGroup.setOnCheckedChangeListener(this);
        publishStateRadioGroup.setOnCheckedChangeListener(this);
        wordsRadioGroup.setOnCheckedChangeListener(this);
        orderRadioGroup.setOnCheckedChangeListener(this);
        updateRadioGroup.setOnCheckedChangeListener(this);
        freeRadioGroup.setOnCheckedChangeListener(this);
        finishRadioGroup.setOnCheckedChangeListener(this);
        packetRadioGroup.setOnCheckedChangeListener(this);
        // Of the drawer callbacks, only onDrawerClosed does any work.
        drawerLayout.setDrawerListener(this);
        //根据传入的免费参数预选
        String freeStr = getIntent().getStringExtra("free");
        // The free extra counts only when it is exactly "true" or "false"; any other value leaves
        // free at "" with the all option checked. The stored value equals what onCheckedChanged
        // assigns for rbtn_free_1 and rbtn_free_2.
        if ("true".equals(freeStr)) {
            free = getIntent().getStringExtra("free");
            RadioButton rd_free1 = (RadioButton) rightLayout.findViewById(R.id.rbtn_free_all);
            rd_free1.setChecked(false); //取消默认
            freeRadioGroup.check(R.id.rbtn_free_1);
        } else if ("false".equals(freeStr)) {
            free = getIntent().getStringExtra("free");
            RadioButton rd_free1 = (RadioButton) rightLayout.findViewById(R.id.rbtn_free_all);
            rd_free1.setChecked(false); //取消默认
            freeRadioGroup.check(R.id.rbtn_free_2);
        }

        //完结书籍
        if (getIntent().getStringExtra("finish") != null) {
            // Any non-null finish extra is stored as given, and rbtn_finish_1 is checked.
            finish = getIntent().getStringExtra("finish");
            RadioButton rd_finish1 = (RadioButton) rightLayout.findViewById(R.id.rbtn_finish_all);
            rd_finish1.setChecked(false); //取消默认
            finishRadioGroup.check(R.id.rbtn_finish_1);
        }
        // Runs after the extras are applied, so the first path the fragment receives already
        // includes them.
        bookLibraryFragment.setUrl(createUrl());
    }

    /**
     * Called from the toolbar's filter icon; one tap opens the drawer, and the next tap closes it.
     */
    public void openRightLayout() {
        if (drawerLayout.isDrawerOpen(rightLayout)) {
            drawerLayout.closeDrawer(rightLayout);
        } else {
            drawerLayout.openDrawer(rightLayout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_filter:
                openRightLayout();
                System.out.println("点击分类");
                break;
            case R.id.img_toolbar_back:
                finish();
                break;

            // Any other id, such as the OK button's, applies the filters: the drawer closes, and
            // the fragment gets a freshly built path and reloads from page one. Choosing radio
            // buttons alone never reloads.
            default:
                drawerLayout.closeDrawer(rightLayout);
                bookLibraryFragment.setUrl(createUrl());
                bookLibraryFragment.loadDataFromNet();
                break;
        }

    }

    /*
     * 根据按钮选中情况生成URL路由
     */
    private String createUrl() {
        // Formats the eight fields into the library query, with group fixed at 0. The defaults
        // give
        // "/all?sort=0&publication=&words=-1&updateDay=-1&free=&finish=&hasHongBao=&group=0&order=0",
        // and the fragment then appends page size and page number.
        return String.format("/all?sort=%s&publication=%s&words=%s&updateDay=%s&free=%s&finish=%s&hasHongBao=%s&group=0" + "&order=%s",
                sort, publish, words, update, free, finish, packet, order);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        //分类
        if (group.getId() == R.id.radioGroup_sort) {
            // The sort group maps the tapped button's trimmed label text to an EnumBookSortType
            // and sends that constant's value, with "0" when no constant matches. Because the
            // match is on the label, changing a button's text changes which sort is sent.
            RadioButton btn = (RadioButton) findViewById(checkedId);
            EnumBookSortType sType = EnumBookSortType.getEnumByName(btn.getText().toString().trim());
            if (sType != null) {
                sort = sType.getValue() + "";
            } else {
                sort = "0";
            }
        } else {
            // Every other group is identified only by the checked button's id, which must be
            // unique across groups; an id not listed here leaves all fields unchanged.
            switch (checkedId) {
                case R.id.rbtn_publish_all:// 全部出版状态
                    publish = "";
                    break;
                case R.id.rbtn_publish_1:// 出版
                    publish = "true";
                    break;
                case R.id.rbtn_publish_2:// 未出版
                    publish = "false";
                    break;

                case R.id.rbtn_words_all:// 全部字数
                    words = "-1";
                    break;
                case R.id.rbtn_words_1:// 30万字以内
                    words = "1";
                    break;
                case R.id.rbtn_words_2:// 30-50万字
                    words = "2";
                    break;
                case R.id.rbtn_words_3:// 50-100万字
                    words = "3";
                    break;
                case R.id.rbtn_words_4:// 100万字以上
                    words = "4";
                    break;

                case R.id.rbtn_order_all:// 全部
                    order = "0";
                    break;
                case R.id.rbtn_order_1:// 收藏最多
                    order = "1";
                    break;
                case R.id.rbtn_order_2:// 月票最多
                    order = "2";
                    break;
                case R.id.rbtn_order_3:// 推荐最多
                    order = "3";
                    break;
                case R.id.rbtn_order_4:// 鲜花最多
                    order = "4";
                    break;
                case R.id.rbtn_order_6:// 红包最多
                    order = "6";
                    break;
                case R.id.rbtn_update_all:// 全部更新
                    update = "-1";
                    break;
                case R.id.rbtn_update_1:// 3天更新
                    update = "3";
                    break;
                case R.id.rbtn_update_2:// 7天更新
                    update = "7";
                    break;
                case R.id.rbtn_update_3:// 15天更新
                    update = "15";
                    break;
                case R.id.rbtn_update_4:// 30天更新
                    update = "30";
                    break;

                case R.id.rbtn_free_all:// 全部可否收费
                    free = "";
                    break;
                case R.id.rbtn_free_1:// 免费
                    free = "true";
                    break;
                case R.id.rbtn_free_2:// 收费
                    free = "false";
                    break;

                case R.id.rbtn_finish_all: // 全部完结情况
                    finish = "";
                    break;
                case R.id.rbtn_finish_1:// 完结
                    finish = "true";
                    break;
                case R.id.rbtn_finish_2:// 连载
                    finish = "false";
                    break;

                case R.id.rbtn_packet_all:// 全部是否有红包
                    packet = "";
                    break;
                case R.id.rbtn_packet_1:// 有红包
                    packet = "true";
                    break;
                case R.id.rbtn_packet_2:// 无红包
                    packet = "false";
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {


    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    /**
     * Resetting on close means the drawer reopens at its first group.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        scrollView.scrollTo(0, 0); //恢复ScrollView的滚动位置
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
