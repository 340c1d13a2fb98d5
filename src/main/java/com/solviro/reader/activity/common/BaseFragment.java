/*
 * A base fragment with shared plumbing for subclasses: a Handler that routes messages back to
 * handleMessage, a StringSyncThread that is cancelled when the fragment is destroyed, and helpers
 * for login state, toasts, a loading overlay, list styling and toolbar sizing. The login helpers
 * first store the visitor flag in ConfigService and in the ReaderApplication singleton, then pass
 * the server JSON to login, so the two copies of the flag agree. The toast, navigation and
 * back-click helpers check isAdded first, because getActivity returns null while the fragment is
 * detached. loading and disLoading do nothing until a subclass has called setLoadingView with its
 * inflated root view.
 */
package com.solviro.reader.activity.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ConfigService;

import org.json.JSONObject;

/**
 * 内容：作为Fragment的基类
 */
public class BaseFragment extends Fragment implements Handler.Callback {
    /**
     * Created in onCreate and still null before it. It is bound to the calling thread's looper,
     * which is the main thread for lifecycle callbacks, so handleMessage runs on the UI thread.
     */
    protected Handler handler;
    /**
     * Becomes true in onDestroy and is never reset. Subclasses can test it to skip work in
     * callbacks that arrive after destruction.
     */
    protected boolean onDestory;
    protected int openBookVersion;

    /**
     * Holds a request started by a subclass. onDestroy cancels it through cancelThread, which
     * ignores null.
     */
    protected StringSyncThread syncThread;
    /**
     * Assigned only by setLoadingView. While it is null, loading and disLoading return without
     * doing anything.
     */
    protected View loadingView;

    //列表样式
    public int STYLE_LIGHT_BROWN = 1;
    public int STYLE_WHITE = 2;
    public int STYLE_GREY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks the message as unhandled. Subclasses override this to act on their
        // own message codes.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        onDestory = true;
        // Runs after the flag is set. cancelThread passes true to cancel and skips a null
        // syncThread.
        cancelThread(syncThread);
    }

    /**
     * 判断网络是否连接
     *
     * @return
     */
    public boolean isNetworkConnected() {
        return ReaderApplication.getInstance().isNetworkConnected();
    }

    /**
     * 设置游客登录的状态
     *
     * @param isVisitorLogin
     */
    public void setVisitorLoginInfo(boolean isVisitorLogin) {
        // Both branches write the key "visiterLogin" and mirror the value in the application
        // singleton. The key must be spelled the same wherever it is read back.
        if (isVisitorLogin) {
            ConfigService.saveValue("visiterLogin", true);

            ReaderApplication.getInstance().setVisitor(true);
        } else {
            ConfigService.saveValue("visiterLogin", false);

            ReaderApplication.getInstance().setVisitor(false);
        }
    }

    /**
     * 设置游客登录
     *
     * @param json
     */
    protected void setVisitorLogin(JSONObject json) {
        // The visitor flag is recorded before the JSON reaches the application's login.
        setVisitorLoginInfo(true);
        ReaderApplication.getInstance().login(json);
    }

    /**
     * 判断当前是否为游客登录
     *
     * @return
     */
    protected boolean isVisitorLogin() {
        return ReaderApplication.getInstance().isVisitor();
    }

    /**
     * 判断是否登录
     *
     * @return
     */
    protected boolean isLogin() {
        return ReaderApplication.getInstance().userIsLogin();
    }

    /**
     * 设置普通登录
     *
     * @param json
     */
    protected void setNormLogin(JSONObject json) {
        // Same order as setVisitorLogin, except the visitor flag is cleared before login.
        setVisitorLoginInfo(false);
        ReaderApplication.getInstance().login(json);
    }

    protected void cancelThread(StringSyncThread thread) {
        if (thread != null) {
            thread.cancel(true);
        }
    }

    /**
     * The given view must contain a child with id loading_view, because the next line calls a
     * method on the result.
     */
    protected void setLoadingView(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        // The overlay is not clickable, so touches on it while it is visible are not consumed and
        // pass to the views beneath.
        loadingView.setClickable(false);
    }

    public void setListViewStyle(ListView listView, int style) {
        // Light brown keeps a 1px divider in the brown divider color. The white and grey styles
        // remove dividers and share the white selector.
        if (style == STYLE_LIGHT_BROWN) {
            listView.setBackgroundResource(R.color.light_brown);
            // The cache color hint matches the background so the list does not show a different
            // color while scrolling.
            listView.setCacheColorHint(getResources().getColor(R.color.light_brown));
            listView.setDivider(getResources().getDrawable(R.color.light_brown_divider));
            listView.setSelector(getResources().getDrawable(R.drawable.selector_light_brown));
            listView.setDividerHeight(1);
        } else if (style == STYLE_WHITE) {
            listView.setDivider(null);
            listView.setBackgroundResource(R.color.white);
            listView.setSelector(getResources().getDrawable(R.drawable.selector_white));
            listView.setCacheColorHint(getResources().getColor(R.color.white));
        } else if (style == STYLE_GREY) {
            listView.setDivider(null);
            // Grey uses a transparent background, so the parent's background shows through the
            // list.
            listView.setBackgroundResource(R.color.transparent);
            listView.setSelector(getResources().getDrawable(R.drawable.selector_white));
            listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        }
    }

    protected void showToastIfRunningForeground(int msgResId) {
        // If the application reports it is not in the foreground, the toast is dropped rather than
        // queued.
        if (ReaderApplication.getInstance().isRunningForeground()) {
            showToast(msgResId);
        }
    }

    protected void showToastIfRunningForeground(String msg) {
        if (ReaderApplication.getInstance().isRunningForeground()) {
            showToast(msg);
        }
    }

    protected void showToast(int msgResId) {
        showToast(msgResId, Toast.LENGTH_SHORT);
    }

    protected void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    protected void showToast(String msg, int length) {
        // String toasts are centered on screen, while the resource-id variant keeps the default
        // position. Nothing is shown while the fragment is detached.
        if (isAdded()) {
            Toast toast = Toast.makeText(getActivity(), msg, length);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    protected void showToast(int msgResId, int length) {
        if (isAdded()) {
            // getString needs an attached fragment, so isAdded is checked before the id is
            // resolved.
            Toast.makeText(getActivity(), getString(msgResId), length).show();
        }
    }

    protected void loading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void disLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void forceLogOutAndToLogin() {
        // Logout runs even when the fragment is detached. In that case only the jump to
        // UserLoginActivity is skipped.
        ReaderApplication.getInstance().logout();

        if (isAdded()) {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    protected void forceLogOutAndToLoginKeepBookMark() {
        // Differs from forceLogOutAndToLogin only in calling logout(true).
        ReaderApplication.getInstance().logout(true);

        if (isAdded()) {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * 设置toolbar高度。KITKAT系统中，状态栏透明化。toolbar会跟状态栏重叠，该方法自动设置toolbar padding_top，自适应状态栏。
     *
     * @param toolBar
     */
    public void setToolBarHeight(View rootView, View toolBar) {
        // Before KitKat the toolbar is left as it was laid out. The whole adjustment applies from
        // API 19 onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (rootView != null && toolBar != null) {
                // Turning off window fitting lets content draw under the status bar. The toolbar's
                // top padding below then makes up the difference.
                rootView.setFitsSystemWindows(false);

                int statusHeight = ReaderApplication.getInstance().getStatusBarHeight();

                //设置填充高度
                toolBar.setPadding(0, statusHeight, 0, 0);

                // Example: a toolbar_height of 144px and a 72px status bar give a 216px toolbar
                // whose contents are pushed down 72px.
                int toolBarHeight = (int) getResources().getDimension(R.dimen.toolbar_height);
                //设置可以高度
                if (rootView instanceof LinearLayout) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                } else if (rootView instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                } else if (rootView instanceof FrameLayout) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, toolBarHeight + statusHeight);
                    toolBar.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * 设置toolbar高度。KITKAT系统中，状态栏透明化。toolbar会跟状态栏重叠，该方法自动设置toolbar padding_top，自适应状态栏。
     *
     * @param toolBar
     */
    public void setToolBarHeight(View rootView, View toolBar, String titleStr) {
        // The back listener and the title are set on every API level. Only the height change in
        // the delegated call is limited to KitKat and later.
        if (rootView != null && toolBar != null) {
            setToolBarHeight(rootView, toolBar);

            View back = toolBar.findViewById(R.id.img_toolbar_back);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Covers a click that arrives after the fragment is detached, when
                        // getActivity would return null.
                        if (isAdded()) {
                            getActivity().finish();
                        }
                    }
                });
            }

            TextView title = (TextView) toolBar.findViewById(R.id.text_toolbar_title);
            if (title != null) {
                title.setText(titleStr);
            }
        }
    }
}
