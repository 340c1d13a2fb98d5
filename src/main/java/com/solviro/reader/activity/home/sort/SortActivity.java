/*
 * Shows the category screen: a toolbar whose back button closes the activity and whose text field
 * and button both open SearchActivity, above a SortListFrame in sort_frame that loads and lists
 * the categories. The back key is offered to the fragment's onBack before the activity handles it.
 */
package com.solviro.reader.activity.home.sort;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

public class SortActivity extends BaseFragmentActivity implements View.OnClickListener {
    private SortListFrame sortFrame;
    private TextView textView_edit;
    private View back;
    private View toolBar;
    private View clearView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_sort);
        View rootView = findViewById(R.id.root);
        if (rootView != null) {
            toolBar = rootView.findViewById(R.id.toolbar);
            if (toolBar != null) {
                setToolBarHeight(rootView, toolBar);

                back = toolBar.findViewById(R.id.back_button);
                // Here the toolbar text acts only as a shortcut: tapping it opens the search
                // screen instead of taking input.
                textView_edit = (TextView) toolBar.findViewById(R.id.edit_text);
                clearView = toolBar.findViewById(R.id.button);
            }
        }

        back.setOnClickListener(this);
        textView_edit.setOnClickListener(this);
        clearView.setOnClickListener(this);

        // Reusing the fragment already in sort_frame keeps a recreated activity from adding a
        // second copy.
        sortFrame = (SortListFrame) getSupportFragmentManager().findFragmentById(R.id.sort_frame);
        if (sortFrame == null) {
            sortFrame = new SortListFrame();
            getSupportFragmentManager().beginTransaction().add(R.id.sort_frame, sortFrame).commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {                //返回键
            finish();
        } else if (v.getId() == R.id.edit_text || v.getId() == R.id.button) {
            startActivity(new Intent(this, SearchActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && sortFrame != null) {
            if (sortFrame.onBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
