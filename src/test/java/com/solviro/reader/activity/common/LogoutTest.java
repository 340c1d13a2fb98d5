/*
 * Checks that a screen needing the account logs the reader out once the server no longer knows the
 * session. The shelf adapter is taken before the logout and looked at after it, so that same
 * instance must show the cleared shelf.
 */
package com.solviro.reader.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.shelf.ShelfBookAdapter;
import com.solviro.reader.activity.home.shelf.ShelfFragmentGrid;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** A base screen that finds the session gone logs out: account and books cleared, login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void anEndedSessionClearsTheAccountAndTheShelfAndOpensTheLoginScreen() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		// Following book 2 on the server leaves it as the only local shelf id once home has
		// started.
		TestServer.send("/book/follow/2", null, false);
		Host host = new Host();
		HomeActivity home = (HomeActivity) host.start(new Intent(ReaderApplication.getInstance(), HomeActivity.class));
		host.run(3000);
		assertEquals("[2]", BookService.listBookShelfIds().toString());
		ShelfBookAdapter shelf = shelfAdapter(home);
		// Item count minus the recommended books gives the reader's own books: 1 here, 0 after the
		// logout.
		assertEquals(1, shelf.getItemCount() - shelf.getRecommmdBookSize());

		// the server forgets every session; the next screen that asks meets ac-62
		server.reset();
		((ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(3).performClick();
		host.run(300);
		// The money item of the mine tab goes to the server with the session it no longer knows.
		home.findViewById(R.id.mine_money).performClick();
		host.run(1500);
		assertTrue(host.current() instanceof UserLoginActivity);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(ReaderApplication.getInstance().userIsLogin());
		// The stored user name falls back to the empty default once cleared.
		assertEquals("", ConfigService.getStringValue("userName", ""));
		assertTrue(BookService.listBookShelfIds().isEmpty());
		assertEquals(0, shelf.getItemCount() - shelf.getRecommmdBookSize());
	}

	/**
	 * Searches the home screen's fragments for the grid shelf and returns its recycler view's
	 * adapter; the fragment's view must already exist, and a missing grid shelf fails the test.
	 */
	private static ShelfBookAdapter shelfAdapter(HomeActivity home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof ShelfFragmentGrid) {
				return (ShelfBookAdapter) ((RecyclerView) f.getView().findViewById(R.id.recyler_shelf)).getAdapter();
			}
		}
		throw new AssertionError("no shelf");
	}
}
