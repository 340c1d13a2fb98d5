/*
 * A base activity that reports each screen to StatService and JPushInterface in onResume and
 * onPause, and tracks whether the whole app has gone to the background. In onStop it scans the
 * running processes. If this package is no longer the foreground process, it clears the static
 * isActive flag and calls onAppToBack. The next onResume of any instance sets the flag again and
 * calls onBackToApp. Because the flag is static and shared by every instance, only the first
 * resume after returning fires onBackToApp. The class also offers login and logout helpers backed
 * by ReaderApplication and ConfigService, toolbar and translucent status bar setup, and delayed
 * toggling of the soft keyboard.
 */
package com.solviro.reader.activity.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.solviro.reader.R;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.widget.MyStatusBarManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 内容：作为FragmentActivity的基类
 * 功能：公用的处理事件，百度统计监听
 */
public class BaseFragmentActivity extends FragmentActivity implements Handler.Callback {
    private static final String TAG = "BaseFragmentActivity";

    /**
     * Created in onCreate with this activity as the callback, so messages posted to it reach
     * handleMessage on the main thread.
     */
    protected Handler handler;

    private ImageView backImageView;
    /**
     * Set in onDestroy and never cleared. Subclasses can check it before touching views from late
     * callbacks.
     */
    protected boolean onDestory;
    /**
     * Holds a request started by a subclass. onDestroy cancels it if it is non-null.
     */
    protected StringSyncThread syncThread;

    private View toolbar;

    //首先默认程序在前台可以运行
    public static boolean isActive = true;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDestory = true;
        cancelThread(syncThread);
    }

    /***************************百度统计监听部分**********************************/
    @Override
    public void onResume() {
        super.onResume();
        //注意：在使用百度统计的Activity中都必须添加该类的监听，否则无法统计到页面的访问次数
        StatService.onResume(this);

        //如果程序从后台回到前台，设置程序运行状态
        if (!isActive) {
            // Reached only on the first resume after onStop found the app in the background. Later
            // resumes see isActive as true and skip the hook.
            isActive = true;
            //前台需要处理的方法
            LogUtil.logd(TAG, String.format("back to app"));
            // The flag is already true when the hook runs, so a resume caused by work inside the
            // hook does not fire it a second time.
            onBackToApp();
        }

        // Lifecycle hook for the push SDK, paired with JPushInterface.onPause in onPause.
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //注意：在使用百度统计的Activity中都必须添加该类的监听，否则无法统计到页面的访问次数
        StatService.onPause(this);

        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When the user moves to another of this app's activities, the new one is already resumed
        // by the time this onStop runs. The check then still finds the process in the foreground
        // and leaves the flag alone. Only leaving the app clears it.
        boolean ret = isAppOnForeground();

        //如果当前程序不在前台运行
        if (!ret) {
            isActive = false;
            onAppToBack();
        }
    }

    /***************************百度统计监听部分**********************************/

    /**
     * 处理应用到后台时候的操作
     */
    protected void onAppToBack() {

    }

    /**
     * 处理应用到前台的操作
     */
    protected void onBackToApp() {

    }

    /**
     * The thread may be null. A non-null thread is cancelled with true passed to cancel.
     */
    protected void cancelThread(StringSyncThread thread) {
        if (thread != null) {
            thread.cancel(true);
        }
    }

    /**
     * 判断应用程序是否运行在前台可见的地方
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // If there is no application context, this stays empty, no process name matches, and the
        // method returns false.
        String packageName = "";
        if (getApplicationContext() != null) {
            packageName = getApplicationContext().getPackageName();
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not being in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only IMPORTANCE_FOREGROUND counts. A process reported as merely visible or in the
            // background leads to false.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    protected void setupToobar() {
        // Looks up the view in the current content view, so call this after setContentView.
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * 设置toolbar title
     *
     * @param title
     */
    protected void setToobatTitle(String title) {
        // Searches the whole content view. If the layout has no text_toolbar_title, the call does
        // nothing.
        TextView titleTextView = (TextView) findViewById(R.id.text_toolbar_title);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    /**
     * 点击返回，关闭当前页面
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by setupGoback and setToolBarHeight, so the toolbar back icon finishes only
            // this activity.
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

    /**
     * 未登录时跳转到登录页面
     */
    public void checkLogin() {
        // Opens the login screen but does not finish this one, so leaving the login screen returns
        // here.
        if (!isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 是否登录
     *
     * @return 是否登录
     */
    public boolean isLogin() {
        // Logged in means the user id is positive; zero or a negative id counts as logged out.
        // BaseFragment.isLogin asks userIsLogin instead.
        return ReaderApplication.getInstance().getMyUserId() > 0;
    }

    /**
     * 判断当前是否为游客登录
     *
     * @return
     */
    public boolean isVisitorLogin() {
        return ReaderApplication.getInstance().isVisitor();
    }

    /**
     * 设置游客登录的状态
     *
     * @param isVisitorLogin
     */
    public void setVisitorLoginInfo(boolean isVisitorLogin) {
        // Both branches write the key "visiterLogin" and mirror the value in the application
        // singleton.
        if (isVisitorLogin) {
            ConfigService.saveValue("visiterLogin", true);

            ReaderApplication.getInstance().setVisitor(true);
        } else {
            ConfigService.saveValue("visiterLogin", false);

            ReaderApplication.getInstance().setVisitor(false);
        }
    }

    /**
     * 设置普通登录
     *
     * @param json
     */
    protected void setNormLogin(JSONObject json) {
        // The visitor flag is cleared before the JSON reaches the application's login.
        setVisitorLoginInfo(false);
        ReaderApplication.getInstance().login(json);
    }

    /**
     * 设置游客登录
     *
     * @param json
     */
    protected void setVisitorLogin(JSONObject json) {
        // The visitor flag is set before the JSON reaches the application's login.
        setVisitorLoginInfo(true);
        ReaderApplication.getInstance().login(json);
    }

    /**
     * 退出登录到登录页面
     */
    public void logout() {
        ReaderApplication.getInstance().logout();
        startActivity(new Intent(this, UserLoginActivity.class));
        // Unlike forceLogOutAndToLogin, this also finishes the current activity, so pressing back
        // on the login screen cannot return here.
        finish();
    }

    protected void forceLogOutAndToLogin() {
        ReaderApplication.getInstance().logout();
        // This activity stays on the back stack beneath the login screen.
        startActivity(new Intent(this, UserLoginActivity.class));
    }

    protected void forceLogOutAndToLoginKeepBookMark() {
        // Differs from forceLogOutAndToLogin only in calling logout(true).
        ReaderApplication.getInstance().logout(true);
        startActivity(new Intent(this, UserLoginActivity.class));
    }

    /**
     * 设置toolbar高度。KITKAT系统中，状态栏透明化。toolbar会跟状态栏重叠，该方法自动设置toolbar padding_top，自适应状态栏。
     *
     * @param toolBar
     */
    public void setToolBarHeight(View rootView, View toolBar, boolean inStatusBar) {
        if (rootView != null && toolBar != null) {
            //设置返回按钮监听
            View back = toolBar.findViewById(R.id.img_toolbar_back);
            // The back icon is wired on every API level, before the KitKat check.
            if (back != null) {
                back.setOnClickListener(onBackClickListener);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // With inStatusBar true, window fitting is turned off so the toolbar extends under
                // the translucent status bar. With false, the system insets the content and the
                // toolbar gets no extra padding.
                rootView.setFitsSystemWindows(!inStatusBar);
                //获取状态栏高度
                int statusHeight = ReaderApplication.getInstance().getStatusBarHeight();
                if (!inStatusBar) {
                    // Example: with toolbar_height at 144px and a 72px status bar, true gives a
                    // 216px toolbar padded down 72px, and false gives a 144px toolbar with no
                    // padding.
                    statusHeight = 0;
                }
                //设置填充高度
                toolBar.setPadding(0, statusHeight, 0, 0);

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
    public void setToolBarHeight(View rootView, View toolBar, String titleStr, boolean inStatusBar) {
        if (rootView != null && toolBar != null) {

            // Delegates the back-button wiring and the height change, then sets the title on every
            // API level.
            setToolBarHeight(rootView, toolBar, inStatusBar);

            TextView title = (TextView) toolBar.findViewById(R.id.text_toolbar_title);
            if (title != null) {
                title.setText(titleStr);
            }
        }
    }

    /**
     * 设置toolbar高度。KITKAT系统中，状态栏透明化。toolbar会跟状态栏重叠，该方法自动设置toolbar padding_top，自适应状态栏。
     *
     * @param toolBar
     */
    public void setToolBarHeight(View rootView, View toolBar, String titleStr) {
        // By default the toolbar is drawn under the status bar.
        setToolBarHeight(rootView, toolBar, titleStr, true);
    }

    /**
     * 设置toolbar高度。KITKAT系统中，状态栏透明化。toolbar会跟状态栏重叠，该方法自动设置toolbar padding_top，自适应状态栏。
     *
     * @param toolBar
     */
    public void setToolBarHeight(View rootView, View toolBar) {
        // By default the toolbar is drawn under the status bar, and no title is set.
        setToolBarHeight(rootView, toolBar, true);
    }

    /**
     * 设置状态栏的显示/隐藏
     *
     * @param inStatusBar
     */
    public void setStatusBar(boolean inStatusBar) {
        // requestWindowFeature must run before setContentView, so call this method from onCreate
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Adds the translucent status bar flag to the existing window flags without clearing
            // any others.
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }

        // The translucency flag above is still set. When inStatusBar is false, MyStatusBarManager
        // is also asked to turn its immersive status bar off.
        if (!inStatusBar) {
            MyStatusBarManager myStatusBarManager = new MyStatusBarManager(this);
            myStatusBarManager.EnableImmersiveStatusBar(false);
        }
    }

    protected void popupInputMethodWindow() {

        // Even with a zero delay, the toggle runs later, after the messages already queued on this
        // thread, rather than inside the caller.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput hides the keyboard if it is showing, so calling this while the
                // keyboard is up closes it.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    protected void popupInputMethodWindow(int delay) {

        // Same toggle, run after delay milliseconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, delay);
    }
}
