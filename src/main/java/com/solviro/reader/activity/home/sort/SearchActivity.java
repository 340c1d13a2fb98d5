/*
 * Hosts the search screen: a toolbar with a back button, a search field and a clear button sits
 * above a SearchFragment that shows history, hot books and live results. Every text edit is
 * forwarded to the fragment's textChange, which either starts a network search or clears the
 * results. The IME search action, the clear button, taps on the field and touches on the result
 * list store the trimmed query in search history and make the fragment redraw its history chips.
 * The fragment calls back through its two listener interfaces, which are attached in onCreate.
 */
package com.solviro.reader.activity.home.sort;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.model.service.SearchHistoryService;
import com.solviro.reader.util.StringUtil;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher,
        TextView.OnEditorActionListener, SearchFragment.OnClickSearchHistoryListener,
        SearchFragment.OnlistViewTouchListener {
    private EditText editText;
    private View back;
    private View toolBar;
    private View clearView;
    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_search);
        //顶部可变高度设定
        View rootView = findViewById(R.id.root);
        if (rootView != null) {
            toolBar = rootView.findViewById(R.id.toolbar);
            if (toolBar != null) {
                setToolBarHeight(rootView, toolBar);
                back = toolBar.findViewById(R.id.back_button);
                editText = (EditText) toolBar.findViewById(R.id.edit_text);
                clearView = toolBar.findViewById(R.id.button);
            }
        }

        back.setOnClickListener(this);
        // The search IME option makes the keyboard send IME_ACTION_SEARCH, which is the only
        // action onEditorAction reacts to.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setOnClickListener(this);
        clearView.setOnClickListener(this);
        // An existing fragment is reused after the activity is recreated, so a second one is not
        // added to search_frame. The listeners are attached in both branches because they live in
        // plain fields that a recreated fragment does not keep.
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_frame);
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.search_frame, searchFragment).commit();
        }
        searchFragment.setOnClickSearchHistoryListener(this);
        searchFragment.setOnlistViewTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {       //返回键
            finish();
        } else if (v.getId() == R.id.button) {     //清除键
            // The current text is saved before it is erased, so the cleared query still lands in
            // history; setText("") then reaches afterTextChanged as an empty string.
            saveSearchHistory();
            editText.setText("");
        } else if (v.getId() == R.id.edit_text) {
            // Tapping the field also records whatever is currently typed.
            saveSearchHistory();
        }
    }

    //添加到搜索历史
    private void saveSearchHistory() {
        // The text is trimmed; when StringUtil.strNotNull rejects it, nothing is saved. Otherwise
        // it goes to SearchHistoryService and the fragment rebuilds its chips.
        String searchStr = editText.getText().toString().trim();
        if (StringUtil.strNotNull(searchStr)) {
            SearchHistoryService.addOrUpdateSearchHistory(searchStr);
            searchFragment.loadSearchHistory();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs on every edit, including the setText calls from clickSearchHistory and the
        // clear button. The untrimmed text goes to the fragment, which searches on any non-zero
        // length and resets the results on an empty string.
        searchFragment.textChange(s.toString());
        System.out.println("---->afterTextChanged=" + s.toString());
        clearView.setVisibility(StringUtil.strNotNull(s.toString()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance to consume the back key; the activity handles it only
        // if onBack returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchFragment != null) {
            if (searchFragment.onBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // True is returned only for a non-empty trimmed query, which is searched, saved and shown
        // in history at once, so the action is consumed. Otherwise false leaves the action to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchStr = v.getText().toString().trim();
            clearView.setVisibility(StringUtil.strNotNull(searchStr) ? View.VISIBLE : View.INVISIBLE);
            if (!StringUtil.strIsNull(searchStr)) {
                searchFragment.textChange(searchStr);
                SearchHistoryService.addOrUpdateSearchHistory(searchStr);
                searchFragment.loadSearchHistory();
                return true;
            }
        }
        return false;
    }

    @Override
    public void clickSearchHistory(String searchName) {
        if (editText != null) {
            editText.setText(searchName);
        }
    }

    @Override
    public void touchListView() {
        saveSearchHistory();
    }

}
