/*
 * Tests the FAQ web screen. It loads the questions URL with the app's session cookie set for it,
 * hides its loading view when the page finishes, shows an error view on failure, and loads the
 * page again when that view is tapped. The second test calls the page's download bridge by
 * reflection. The bridge opens a view intent for an apk on the app's request URL, and after the
 * client has been told of a move to another site it starts nothing.
 */
package com.solviro.reader.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** The FAQ page in the web view. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

	@Test
	public void showsTheFaqPageWithTheAppsCookiesAndRetriesAfterAnError() throws Exception {
		TestServer.start();
		TestServer.login("reader@test.com");
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class,
				new Intent(ReaderApplication.getInstance(), FAQActivity.class)).setup().get();
		WebView web = (WebView) faq.findViewById(R.id.web_view);
		ShadowWebView shadow = shadowOf(web);
		String url = Constants.ANDROID_URL_QUESTIONS;
		assertEquals(url, shadow.getLastLoadedUrl());
		// The shadow web view loads nothing, so the server is fetched directly to show this URL
		// serves the FAQ page.
		assertTrue(StringSyncThread.request(url, EnumMethodType.GET, null).contains("<title>常见问题</title>"));
		// The cookie manager must hold the app's cookie string for this URL, so the page opens in
		// the user's session.
		assertTrue(CookieManager.getInstance().getCookie(url).contains(ReaderApplication.getInstance().getCookiesStr()));
		assertEquals("常见问题", ((android.widget.TextView) faq.findViewById(R.id.text_toolbar_title)).getText().toString());

		View error = faq.findViewById(R.id.error_view);
		View loading = faq.findViewById(R.id.loading_view);
		// The client's callbacks are called by hand because Robolectric's web view never fires
		// them.
		shadow.getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, loading.getVisibility());
		shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR", url);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		// Tapping the error view makes it INVISIBLE, shows the loading view and loads the same URL
		// again.
		assertEquals(View.INVISIBLE, error.getVisibility());
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(url, shadow.getLastLoadedUrl());
	}

	@Test
	public void theDownloadBridgeOpensAViewOnlyForThePagesOfTheAppsServer() throws Exception {
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class,
				new Intent(ReaderApplication.getInstance(), FAQActivity.class)).setup().get();
		WebView web = (WebView) faq.findViewById(R.id.web_view);
		Object bridge = shadowOf(web).getJavascriptInterface("download");
		// The method is looked up on the bridge's runtime class, and setAccessible lets the call
		// through even if that class is not public.
		Method appurl = bridge.getClass().getMethod("appurl", String.class);
		appurl.setAccessible(true);
		// An apk under the app's own request URL is the case that opens a view.
		String apk = Constants.ANDROID_REQUEST_URL + "/app/reader.apk";
		appurl.invoke(bridge, apk);
		Intent view = shadowOf(faq).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());

		// a page of another site, reached by a link from the FAQ
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/page.html");
		appurl.invoke(bridge, "http://example.com/other.apk");
		// No intent is started once the page on screen belongs to another site.
		assertNull(shadowOf(faq).getNextStartedActivity());
	}
}
