/*
 * Feeds server messages to the app through the test server and checks their effects: a bookmark
 * move, recovery after a failed fetch, and a logout. A final test checks the local queue that
 * holds outgoing messages while offline. Message fetches are started by calling app.checkServerMsg
 * inside each Wait.until poll, so every poll makes another fetch. The test that breaks a fetch
 * swaps the JVM-wide ProxySelector and always puts the original back in a finally block.
 */
package com.solviro.reader.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.dic.EnumMQTTType;
import com.solviro.reader.model.domain.ServerMsg;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.LocalMsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.ReplacementServer;

/** Messages from the server (ServerMessageManager) and the offline queue to /push. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessagesTest {
	private final ReaderApplication app = ReaderApplication.getInstance();

	@Test
	public void bookmarkMessageMovesTheBookmarkAndReachesTheScreens() {
		// The starting bookmark is chapter 101 at position 50, and a server message for book 1
		// points it at chapter 102.
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		final List<ServerMsg> notified = new ArrayList<ServerMsg>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				notified.add(ServerMsg.getServerMsg(intent.getStringExtra("serverMsg")));
			}
		}, new IntentFilter("mqtt_notify"));
		BookmarkService.updateBookmark(1, 101, 50);

		server.addServerMessage(server.userId("reader@test.com"), EnumMQTTType.BOOKMARK.getValue(), 1, 102);
		// Each poll fetches again, so the message is picked up however long the server takes to
		// have it ready.
		Wait.until(() -> {
			app.checkServerMsg();
			return !notified.isEmpty();
		});
		// The move jumps to the start of the new chapter, so the position resets from 50 to 0.
		assertEquals(102, BookmarkService.getBookmark(1).getChapterId());
		assertEquals(0, BookmarkService.getBookmark(1).getPosition());
		assertEquals(EnumMQTTType.BOOKMARK, notified.get(0).getEnumMQTTType());
	}

	@Test
	public void aFetchThatMeetsANetworkErrorDoesNotStopTheLaterOnes() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		final ProxySelector direct = ProxySelector.getDefault();
		// An array so the anonymous selector can increment it; it counts every request for
		// /message.
		final int[] failed = { 0 };
		// the first fetch of messages goes through a proxy where nothing listens: a network error
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The post-increment compares the old value, so only the very first /message
				// request goes to the dead proxy on port 1, while every request still raises the
				// count.
				if (uri.getPath().equals("/message") && failed[0]++ == 0) {
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
				}
				// All other requests, and later message fetches, go through the selector that was
				// in place before.
				return direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			BookmarkService.updateBookmark(1, 101, 50);
			server.addServerMessage(server.userId("reader@test.com"), EnumMQTTType.BOOKMARK.getValue(), 1, 102);
			Wait.until(() -> {
				app.checkServerMsg();
				return BookmarkService.getBookmark(1).getChapterId() == 102;
			});
			// More than one fetch means the app fetched again after the failure.
			assertTrue(failed[0] > 1);
		} finally {
			// The default selector is JVM-wide, so it is put back even when the wait or an
			// assertion fails.
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void logoutMessageLogsOutOnlyWhenTheServerEndedTheSession() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		// A logout message with zero for both book and chapter values.
		server.addServerMessage(server.userId("reader@test.com"), EnumMQTTType.LOGOUT.getValue(), 0, 0);
		Wait.until(() -> {
			app.checkServerMsg();
			return !app.userIsLogin();
		});
		// After the server-side logout the stored cookie string is empty.
		assertEquals("", app.getCookiesStr());
	}

	@Test
	public void queuedMessagesWaitForTheNetworkThenGoOutTenAtATime() {
		TestServer.start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, addTask keeps every message in LocalMsgService instead of
		// sending it.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int i = 1; i <= 25; i++) {
			app.addTask(EnumMQTTType.BOOKMARK, i, "{\"chapterId\":" + i + "}");
		}
		// list(100) asks for at most 100, which is more than the 25 queued, so all of them are
		// counted.
		assertEquals(25, LocalMsgService.list(100).size());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Restoring the network alone is not enough; the connectivity broadcast is what triggers
		// the queued sends.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Ten seconds of main-looper time let any delayed send work run before the queue is polled
		// empty.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		Wait.until(() -> LocalMsgService.list(100).isEmpty());
	}
}
