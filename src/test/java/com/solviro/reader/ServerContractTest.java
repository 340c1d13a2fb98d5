package com.solviro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.ChapterResult;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.util.EnumInfo;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ReplacementServer;

/** The app's own request classes against the server replacement in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerContractTest {
	private final ReplacementServer server = ReplacementServer.start();
	private final List<String> replies = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add((String) msg.obj);
		}
	};

	@Before
	public void reseed() {
		server.reset();
	}

	private JSONObject send(StringSyncThread thread, EnumMethodType... method) {
		replies.clear();
		thread.execute(method);
		Wait.until(() -> !replies.isEmpty());
		return JsonUtil.getJSONObject(replies.get(0));
	}

	/** As SolviRoLoginFragment.login sends it, and its reply handler takes it. */
	private JSONObject login() {
		RSACodeHelper rsa = new RSACodeHelper();
		rsa.initKey();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", rsa.encrypt("reader@test.com"));
		params.put("password", rsa.encrypt("123456"));
		JSONObject json = send(new LoginSyncThread(handler, "/accounts/login/encode", params), EnumMethodType.POST);
		assertTrue(JsonUtil.getBoolean(json, "result"));
		ReaderApplication.getInstance().login(json);
		return json;
	}

	/** As BaseReadFragment.buyChapter sends the first load of a chapter. */
	private JSONObject chapter1(int bookId, int chapterId, boolean buy) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("chapterId", chapterId);
		params.put("buy", buy);
		params.put("auto", false);
		return send(new StringSyncThread(handler, "/chapter1/" + bookId, 1, params), EnumMethodType.POST);
	}

	@Test
	public void passwordLoginGivesSessionAndDeviceKeyThatLaterRequestsCarry() {
		ReaderApplication app = ReaderApplication.getInstance();
		JSONObject json = login();
		assertEquals(server.userId("reader@test.com"), app.getMyUserId());
		assertTrue(app.getCookiesStr().startsWith("sid="));
		assertEquals(32, app.getDeviceId_2().length());
		assertEquals(JsonUtil.getString(json, "dd"), app.getDeviceId_2());

		JSONObject info = send(new StringSyncThread(handler, "/accounts/userinfo?operators=true", 2));
		assertTrue(JsonUtil.getBoolean(info, "result"));
		assertEquals("书友小林", JsonUtil.getString(info, "name"));
	}

	@Test
	public void freeChapterDecryptsToItsText() throws Exception {
		login();
		int[] free = server.chapter(false);
		JSONObject json = chapter1(free[0], free[1], false);
		assertTrue(JsonUtil.getBoolean(json, "result"));
		// what BaseReadFragment does with the reply
		ChapterService.saveChapter(free[0], JsonUtil.getInt(json, "chapterId"), JsonUtil.getString(json, "title"),
				JsonUtil.getString(json, "message"), JsonUtil.getString(json, "additional"), JsonUtil.getString(json, "key"));
		ChapterResult result = ChapterService.getChapterContent(free[0], free[1]);
		assertEquals(1, result.getState());
		assertEquals(server.chapterText(free[1]), result.getData());
	}

	@Test
	public void buyingPaidChapterWithNoBalanceFailsWithPa03() {
		login();
		int[] paid = server.chapter(true);
		JSONObject json = chapter1(paid[0], paid[1], true);
		assertFalse(JsonUtil.getBoolean(json, "result"));
		assertEquals(EnumInfo.PAY_MONEY_INSUFFICIENT, EnumInfo.getEnum(JsonUtil.getString(json, "code")));
		assertEquals(paid[1], JsonUtil.getInt(json, "chapterId"));
		assertEquals(0, server.coins(server.userId("reader@test.com")));
	}
}
