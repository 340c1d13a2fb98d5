/*
 * Opens the lottery page from the home screen's advert pager and checks the URL its WebView loads.
 * find walks the decor view for the first shown AdvertiseViewPager, and that pager's first child
 * is the ViewPager that takes the tap. The URL carries a Base64 key in its query, and the test
 * checks the key's decoded length. Fetching the URL directly must return the lottery page.
 */
package com.solviro.reader.activity.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.util.Constants;
import com.solviro.reader.view.AdvertiseViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lottery page, opened from the advert shelf of the home page. */
@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

	@Test
	public void theAdvertOpensTheLotteryPageWithTheRsaKeyInItsQuery() throws Exception {
		TestServer.start();
		TestServer.login("reader@test.com");
		Host host = new Host();
		HomeActivity home = (HomeActivity) host.start(new Intent(ReaderApplication.getInstance(), HomeActivity.class));
		// The advert pager appears only after home has started, so the test polls until find sees
		// it.
		Wait.until(() -> find(home.getWindow().getDecorView()) != null);
		// the advert shelf's first item is the lottery
		ViewPager pager = (ViewPager) find(home.getWindow().getDecorView()).getChildAt(0);
		// The test treats even pages as the lottery advert; an odd current page is moved on by
		// one, without animation.
		if (pager.getCurrentItem() % 2 != 0) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap on the current page.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		host.run(300);
		assertTrue(host.current() instanceof LotteryActivity);
		assertEquals("抽奖", ((TextView) host.current().findViewById(R.id.text_toolbar_title)).getText().toString());

		String url = shadowOf((WebView) host.current().findViewById(R.id.web_view)).getLastLoadedUrl();
		String page = Constants.ANDROID_REQUEST_URL + "/html/lottery.html";
		assertTrue(url, url.startsWith(page + "?key="));
		// RSA with the app's 1024-bit key: 128 bytes
		assertEquals(128, Base64.decode(url.substring(page.length() + 5), Base64.DEFAULT).length);
		// The page is fetched synchronously with a GET to check its content.
		assertTrue(StringSyncThread.request(url, EnumMethodType.GET, null).contains("幸运抽奖"));
	}

	private static AdvertiseViewPager find(View view) {
		// isShown requires this view and all its ancestors to be visible, so a hidden pager is
		// passed over.
		if (view instanceof AdvertiseViewPager && view.isShown()) {
			return (AdvertiseViewPager) view;
		}
		if (view instanceof ViewGroup) {
			// Searches depth-first in child order; the first match wins, and null means no pager
			// is shown yet.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdvertiseViewPager found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
