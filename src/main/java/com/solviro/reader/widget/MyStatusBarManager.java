/*
 * Tints the status bar of the Activity given to the constructor through SystemBarTintManager,
 * either with the app's main status bar color or a given one, and can drop the window title first.
 */
package com.solviro.reader.widget;

import android.app.Activity;
import android.view.Window;

import com.solviro.reader.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MyStatusBarManager {
    /**
     * The activity passed to this instance's constructor.
     */
    private Activity activity;
    private SystemBarTintManager tintManager;

    public MyStatusBarManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 启用沉浸式状态栏，使用默认状态栏颜色
     * @param showActionBar 是否显示ActionBar
     */
    public void EnableImmersiveStatusBar(boolean showActionBar) {
        EnableImmersiveStatusBar(showActionBar, activity.getResources().getColor(R.color.status_bar_main));
    }
    

    /**
     * 启用沉浸式状态栏并指定状态栏颜色
     * @param showActionBar 是否显示ActionBar
     * @param barColor 状态栏颜色
     */
    public void EnableImmersiveStatusBar(boolean showActionBar,int barColor) {
        if (!showActionBar) {
            // requestWindowFeature must run before the Activity sets its content view, so calling
            // this with false after setContentView fails.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Each call creates a new tint manager and keeps it in the field.
        tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);// 使状态栏可以着色
        // 为状态栏着色
        tintManager.setTintColor(barColor);
    }
}
