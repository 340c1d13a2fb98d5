/*
 * Shows a web page in a WebView whose address comes from the intent's "loadUrl" extra, under a
 * toolbar titled from the "title" extra. onCreate copies the app's HTTP cookies into the WebView's
 * cookie store for that address before loading it. A WebViewClient keeps every followed link
 * inside the view, hides the loading view when a page finishes and shows the error view on a load
 * error. clickRefresh, called from that error view, reloads the start address. Downloads the page
 * starts go to APKDownloadManager, and the back key walks the web history before leaving the
 * screen.
 */
package com.solviro.reader.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.APKDownloadManager;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.ErrorView;

/**
 * h5页面
 */
public class WebActivity extends BaseFragmentActivity implements ErrorView.IErrorViewListener
{

	private WebView webView;
	private ErrorView errorView;
	private View loadingView;
	/**
	 * Default toolbar title, kept when the intent carries no usable "title" extra.
	 */
	private String title = "常见问题";
	protected View toolBar;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_web);

		// The extra replaces the default only when StringUtil.strNotNull accepts it.
		String title = getIntent().getStringExtra("title");
		if (StringUtil.strNotNull(title))
			this.title = title;
		View rootView = findViewById(R.id.root);
		toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView, toolBar, this.title);
		webView = (WebView) findViewById(R.id.web_view);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
		}

		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for page scripts to call the "download" bridge below; DOM storage
		// lets pages keep local data across loads.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);

		webView.setDownloadListener(new MyWebViewDownLoadListener());
		errorView = (ErrorView) findViewById(R.id.error_view);
		errorView.setListener(this);
		errorView.setVisibility(View.INVISIBLE);
		loadingView = findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		// Cookies are written before loadUrl so that the first request is sent with the app's
		// cookies.
		synCookies(this, getLoadUrl());
		webView.loadUrl(getLoadUrl());
		// The bridge object is exposed to page scripts as the global "download", and its appurl
		// method hands an address to another app through a view intent.
		webView.addJavascriptInterface(new Object()
		{
			@JavascriptInterface
			public void appurl(final String url)
			{
				// Only a page of the origin this screen loads (the app's server) may open a view
				// intent; pages reached by links from there may not. The web view tells its page on
				// the main thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Uri page = Uri.parse(String.valueOf(webView.getUrl()));
						Uri own = Uri.parse(String.valueOf(getLoadUrl()));
						if (!TextUtils.equals(page.getScheme(), own.getScheme()) || !TextUtils.equals(page.getAuthority(), own.getAuthority()))
							return;
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				});
			}
		}, "download");

		webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Delegates to a public method so the decision can be overridden; its current
				// answer loads every link in this same view.
				return WebActivity.this.myShouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// The spinner is hidden on every finished page, including failed ones, while the
				// error view keeps whatever state onReceivedError gave it.
				loadingView.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				errorView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setToolBarTitle(String titleStr)
	{
		if (toolBar != null)
		{
			TextView title = (TextView) toolBar.findViewById(R.id.text_toolbar_title);
			if (title != null)
				title.setText(titleStr);
		}
	}

	public void synCookies(Context context, String url)
	{
		// createInstance must run before CookieSyncManager.getInstance is used for the sync below.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// Session cookies left from an earlier visit are dropped, so the app's current cookies are
		// the ones that remain.
		cookieManager.removeSessionCookie();// 移除
		String httpCookies = ReaderApplication.getInstance().getHttpCookies();
		// The app keeps its cookies as one string of pairs separated by ";", and each piece is set
		// on the load address by itself, e.g. "a=1;b=2" gives the two cookies "a=1" and "b=2".
		String[] array = httpCookies.split(";");
		LogUtil.logd("cookie", "length=" + array.length);
		for (int i = 0; i < array.length; i++)
		{
			cookieManager.setCookie(url, array[i]);
		}

		// Pushes the in-memory cookies to persistent storage.
		CookieSyncManager.getInstance().sync();
	}

	public boolean myShouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning true tells the WebView the app has handled the link, and loading it here keeps
		// navigation inside this screen instead of opening a browser.
		view.loadUrl(url);
		return true;
	}

	public String getLoadUrl()
	{
		// Read from the intent on every call; it is null when the extra is absent.
		return getIntent().getStringExtra("loadUrl");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Back first steps through the page history, and only when there is none does the activity
		// handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void clickRefresh()
	{
		// Puts the views back into their loading state, as onCreate does, before reloading the
		// start address; the cookies are not copied again.
		errorView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		webView.loadUrl(getLoadUrl());
	}

	private class MyWebViewDownLoadListener implements DownloadListener
	{

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{
			// Every download is passed to downloadAPK, whatever its type.
			downloadAPK(url);
		}

	}

	private void downloadAPK(String url)
	{
		// The file is saved under the user's storage path from the application.
		String appPath = ReaderApplication.getInstance().getUserSdCardPath();
		new APKDownloadManager(this, url, appPath).download();
	}
}
