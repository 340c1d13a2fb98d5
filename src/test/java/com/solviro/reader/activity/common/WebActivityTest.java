/*
 * Opens the web page screen on the recommend page address and checks the load and the session
 * cookie. It then follows the page's first book link through the WebView's client to the book
 * detail screen.
 */
package com.solviro.reader.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.SiteTypeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web page screen (WebActivity with its WebFragment). */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void aPageLoadsWithTheAppsCookiesAndItsBookLinksOpenTheBook() throws Exception {
		TestServer.start();
		TestServer.login("reader@test.com");
		String page = SiteTypeUtil.getWebViewUrl_TUIJIAN();
		Host host = new Host();
		WebActivity web = (WebActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("loadUrl", page));
		host.run(300);
		WebView view = (WebView) web.findViewById(R.id.web_view);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		// The earlier login must leave a sid cookie that the cookie manager gives for this page.
		assertTrue(CookieManager.getInstance().getCookie(page).contains("sid="));

		// the page's first link, followed as the WebView hands a tapped link to its client
		String html;
		// The page is fetched again straight over its URL to find a real link in its HTML.
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Group 1 is the whole link ending in /book/ and digits, and group 2 is those digits as
		// the book id.
		Matcher link = Pattern.compile("href=\"([^\"]*/book/(\\d+))\"").matcher(html);
		assertTrue(html, link.find());
		// True means the client handled the link itself instead of letting the WebView load it.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
		host.run(1000);
		assertTrue(host.screen(), host.current() instanceof BookDetailActivity);
		assertEquals(Integer.parseInt(link.group(2)), ((Book) host.current().getIntent().getSerializableExtra("book")).getBookId());
	}
}
