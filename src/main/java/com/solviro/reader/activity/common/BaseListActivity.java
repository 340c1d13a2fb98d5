/*
 * A base ListActivity with a Handler that routes messages to handleMessage, StatService calls in
 * onResume and onPause, cancellation of syncThread on destroy, and helpers for the toolbar title
 * and back button. Unlike BaseFragmentActivity, it does no foreground tracking and no push SDK
 * calls.
 */
package com.solviro.reader.activity.common;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solviro.reader.R;
import com.solviro.reader.common.thread.StringSyncThread;

/**
 * 内容：作为ListActivity的基类
 */
public class BaseListActivity extends ListActivity implements Handler.Callback {
    protected Handler handler;

    protected boolean onDestory;

    protected StringSyncThread syncThread;

    private View toolbar;
    private ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main thread's looper because onCreate runs there, so handleMessage runs on
        // the UI thread.
        handler = new Handler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onDestory = true;
        // The flag is set first, then a non-null syncThread is cancelled with true passed to
        // cancel.
        cancelThread(syncThread);
    }

    @Override
    public void onResume() {
        super.onResume();
        //注意：在使用百度统计的Activity中都必须添加该类的监听，否则无法统计到页面的访问次数
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //注意：在使用百度统计的Activity中都必须添加该类的监听，否则无法统计到页面的访问次数
        StatService.onPause(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks the message as unhandled. Subclasses override this to handle their
        // own message codes.
        return false;
    }

    protected void cancelThread(StringSyncThread thread) {
        if (thread != null) {
            thread.cancel(true);
        }
    }

    protected void setupToobar() {
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * 设置toolbar title
     *
     * @param title
     */
    protected void setToobatTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.text_toolbar_title);

        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * 点击返回，退出
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes only this activity.
            finish();
        }
    };

    protected void setupGoback() {
        View backView = findViewById(R.id.img_toolbar_back);

        // If the layout has no back icon, nothing is wired.
        if (backView != null) {
            backView.setOnClickListener(onBackClickListener);
        }
    }
}
