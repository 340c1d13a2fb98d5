/*
 * Checks that the app's own request and reply code agrees with the replacement server. Each test
 * reseeds the server and logs in through TestServer. It then sends a request the way a screen of
 * the app does and compares the reply, and the app state built from it, with what the server
 * reports. The server handle from reseed supplies the expected ids, texts and balances, so nothing
 * in these tests depends on hard-coded seed values.
 */
package com.solviro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.util.EnumInfo;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubs.server.ReplacementServer;

/** The app's own request classes against the server replacement in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerContractTest {
	/**
	 * Replaced before every test; used only as the source of expected values (user id, chapter ids
	 * and text, coin balance).
	 */
	private ReplacementServer server;

	@Before
	public void reseed() {
		// Runs before each test, so a login or purchase in one test never carries into the next.
		server = TestServer.start();
	}

	/** As BaseReadFragment.buyChapter sends the first load of a chapter. */
	private JSONObject chapter1(int bookId, int chapterId, boolean buy) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("chapterId", chapterId);
		params.put("buy", buy);
		// auto is always false here, so every load is a manual one; only buy varies between the
		// tests.
		params.put("auto", false);
		// Non-null params make send use POST; login false sends it on a plain StringSyncThread,
		// not the login thread.
		return TestServer.send("/chapter1/" + bookId, params, false);
	}

	@Test
	public void passwordLoginGivesSessionAndDeviceKeyThatLaterRequestsCarry() {
		ReaderApplication app = ReaderApplication.getInstance();
		JSONObject json = TestServer.login("reader@test.com");
		// The login helper passed the reply to the application, which must now hold the same user
		// id the server gave the account.
		assertEquals(server.userId("reader@test.com"), app.getMyUserId());
		assertTrue(app.getCookiesStr().startsWith("sid="));
		assertEquals(32, app.getDeviceKey().length());
		// The device key the application stored is exactly the reply's dd field, 32 characters
		// long.
		assertEquals(JsonUtil.getString(json, "dd"), app.getDeviceKey());

		// Null params make this a GET after login; a true result with the account's name shows the
		// saved session reaches the server.
		JSONObject info = TestServer.send("/accounts/userinfo?operators=true", null, false);
		assertTrue(JsonUtil.getBoolean(info, "result"));
		assertEquals("书友小林", JsonUtil.getString(info, "name"));
	}

	@Test
	public void freeChapterDecryptsToItsText() throws Exception {
		TestServer.login("reader@test.com");
		// The pair is [bookId, chapterId] of a chapter that needs no purchase.
		int[] free = server.chapter(false);
		JSONObject json = chapter1(free[0], free[1], false);
		assertTrue(JsonUtil.getBoolean(json, "result"));
		// what BaseReadFragment does with the reply
		ChapterService.saveChapter(free[0], JsonUtil.getInt(json, "chapterId"), JsonUtil.getString(json, "title"),
				JsonUtil.getString(json, "message"), JsonUtil.getString(json, "additional"), JsonUtil.getString(json, "key"));
		// Reads back through the local store what saveChapter wrote with the reply's key; state 1
		// with the server's plain text means the stored content was decrypted.
		ChapterResult result = ChapterService.getChapterContent(free[0], free[1]);
		assertEquals(1, result.getState());
		assertEquals(server.chapterText(free[1]), result.getData());
	}

	@Test
	public void buyingPaidChapterWithNoBalanceFailsWithPa03() {
		TestServer.login("reader@test.com");
		// With buy true and a new account holding no coins, the purchase must be refused.
		int[] paid = server.chapter(true);
		JSONObject json = chapter1(paid[0], paid[1], true);
		assertFalse(JsonUtil.getBoolean(json, "result"));
		assertEquals(EnumInfo.PAY_MONEY_INSUFFICIENT, EnumInfo.getEnum(JsonUtil.getString(json, "code")));
		// The refusal still names the requested chapter, and the balance stays at 0, so nothing
		// was charged.
		assertEquals(paid[1], JsonUtil.getInt(json, "chapterId"));
		assertEquals(0, server.coins(server.userId("reader@test.com")));
	}
}
