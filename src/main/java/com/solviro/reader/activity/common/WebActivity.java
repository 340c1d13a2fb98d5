/*
 * Screen that shows a web page in a WebFragment under a toolbar titled from the "titleName" extra,
 * which BaseWebFragment sets when it opens a link.
 */
package com.solviro.reader.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.view.ScrollWebView;

public class WebActivity extends BaseFragmentActivity
{
    protected ScrollWebView webView;
    private WebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_web2);
        String title = getIntent().getStringExtra("titleName");
        View rootView = findViewById(R.id.root);
        View toolBar = rootView.findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar, title);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the fragment under this
        // tag, so a new one is added only on the first start; this avoids two stacked pages.
        webFragment = (WebFragment) fm.findFragmentByTag(WebFragment.class.getSimpleName());
        if (webFragment == null)
        {
            webFragment = new WebFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.web_view_fragment, webFragment, WebFragment.class.getSimpleName());
            ft.commit();
        }
    }

}
