/*
 * A base dialog fragment. When created, it becomes cancelable and drops its title bar while
 * keeping the default theme.
 */
package com.solviro.reader.activity.common;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 内容：作为Fragment系统弹出框的基类
 */
public class BaseDialog extends DialogFragment {
    //Fragment创建的时候
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置样式，点击可以消失
        setCancelable(true);
        //无标题
        int style = STYLE_NO_TITLE;
        int theme = 0;
        setStyle(style, theme);
    }


}
