/*
 * Starts the replacement server with its seed data and sends requests through the app's own thread
 * classes. send blocks by pumping the main looper until the first reply lands, then returns it
 * parsed. The login helpers hand that reply to ReaderApplication.login, the way the app's screens
 * do. Callers need no setup beyond start, which tests call first.
 */
package com.solviro.reader;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.LoginSyncThread;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.RSACodeHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ReplacementServer;

/** The server replacement, freshly seeded, and requests through the app's own classes. */
public final class TestServer {
	private TestServer() {
	}

	public static ReplacementServer start() {
		ReplacementServer server = ReplacementServer.start();
		// reset restores the seed data, so nothing an earlier test changed on the server is seen
		// by this one.
		server.reset();
		return server;
	}

	/** Sends a request (GET, or POST with params) with StringSyncThread or LoginSyncThread and waits for the reply. */
	public static JSONObject send(String url, Map<String, Object> params, boolean login) {
		final List<Message> replies = new ArrayList<Message>();
		// The handler is on the main looper, so replies arrive only while Wait.until idles that
		// looper.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the original message once
				// handleMessage returns.
				replies.add(Message.obtain(msg));
			}
		};
		// LoginSyncThread is a StringSyncThread, so both fit the same variable and calls.
		StringSyncThread thread = login ? new LoginSyncThread(handler, url, params)
				: new StringSyncThread(handler, url, 0, params);
		// Null params mean GET; any map, even an empty one, means POST.
		if (params == null) {
			thread.execute();
		} else {
			thread.execute(EnumMethodType.POST);
		}
		Wait.until(() -> !replies.isEmpty());
		// Only the first reply counts; its obj is the reply body, parsed as JSON.
		return JsonUtil.getJSONObject((String) replies.get(0).obj);
	}

	/** A password login as SolviRoLoginFragment sends it and its reply handler takes it. */
	public static JSONObject login(String account) {
		RSACodeHelper rsa = new RSACodeHelper();
		// A key is set up before anything is encrypted; each login makes its own helper.
		rsa.initKey();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", rsa.encrypt(account));
		// Every account logs in with the same password, which the seeded accounts must accept.
		params.put("password", rsa.encrypt("123456"));
		JSONObject json = send("/accounts/login/encode", params, true);
		// A refused login fails the test here, before its reply could be stored as a login.
		assertTrue(JsonUtil.getBoolean(json, "result"));
		ReaderApplication.getInstance().login(json);
		return json;
	}

	/** A visitor login as the login screen's visitor button makes it. */
	public static void loginAsVisitor() {
		// An empty map rather than null, so the visitor request goes as POST.
		JSONObject json = send("/accounts/visitor", new HashMap<String, Object>(), true);
		// The visitor flag and the saved setting are set before login(json), in the order the
		// visitor button sets them.
		ReaderApplication.getInstance().setVisitor(true);
		ConfigService.saveValue("visiterLogin", true);
		ReaderApplication.getInstance().login(json);
	}
}
