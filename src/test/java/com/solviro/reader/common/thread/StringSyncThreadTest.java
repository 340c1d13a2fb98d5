/*
 * Runs StringSyncThread against a local HTTP server that echoes each request's method, URI, Cookie
 * header and body, each separated by "|". That echo text comes back as the obj of a Message to the
 * handler, along with the what and arg values given to the thread. The tests cover GET, form POST,
 * multipart file upload and an unreachable server. Each test gets a fresh server on a free port,
 * and the app cookie is set before every test.
 */
package com.solviro.reader.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solviro.reader.Wait;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumMethodType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StringSyncThreadTest {
	private HttpServer server;
	private String base;
	private final List<Message> replies = new ArrayList<Message>();
	/**
	 * The handler runs on the main looper and keeps a copy of each message, because the looper
	 * recycles the original once handleMessage returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	/** Echoes method, cookie and body back. */
	@Before
	public void startServer() throws Exception {
		// Port 0 has the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(body);
			}
			// A request for GET /book/1 with cookie c and no body comes back as "GET /book/1|c|".
			String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|"
					+ exchange.getRequestHeaders().getFirst("Cookie") + "|" + body.toString("UTF-8");
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Sets a session cookie before each test; the tests expect getHttpCookies() in the Cookie
		// header, not this raw value.
		ReaderApplication.getInstance().setCookiesStr("sid=abc");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Clears the earlier replies so the first message after the call belongs to this request; no
	 * method argument is passed for GET.
	 */
	private Message run(StringSyncThread thread, EnumMethodType... method) {
		replies.clear();
		thread.execute(method);
		Wait.until(() -> !replies.isEmpty());
		return replies.get(0);
	}

	@Test
	public void getPostAndUploadReachTheServerWithTheCookie() throws Exception {
		String cookie = ReaderApplication.getInstance().getHttpCookies();
		// The constructor's 5, 6 and 7 come back as what, arg1 and arg2.
		Message get = run(new StringSyncThread(handler, base + "/book/1", 5, 6, 7, false));
		assertEquals("GET /book/1|" + cookie + "|", get.obj);
		assertEquals(5, get.what);
		assertEquals(6, get.arg1);
		assertEquals(7, get.arg2);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", "新名字");
		Message post = run(new StringSyncThread(handler, base + "/accounts/modifyName", 9, params), EnumMethodType.POST);
		// The body is form-encoded as UTF-8, so each of the three characters becomes three
		// percent-encoded bytes.
		assertEquals("POST /accounts/modifyName|" + cookie + "|name=%E6%96%B0%E5%90%8D%E5%AD%97", post.obj);
		assertEquals(9, post.what);

		File file = new File(ReaderApplication.getInstance().getFilesDir(), "header.jpg");
		Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
		params.clear();
		params.put("iconfile", Uri.fromFile(file));
		String upload = (String) run(new StringSyncThread(handler, base + "/accounts/modifyIcon", 2, params),
				EnumMethodType.POST_FILE).obj;
		// A multipart body starts with "--" and the boundary, and the file part is named after the
		// params key, with the file's own name.
		assertTrue(upload, upload.startsWith("POST /accounts/modifyIcon|" + cookie + "|--"));
		assertTrue(upload, upload.contains("name=\"iconfile\"; filename=\"header.jpg\""));
		// The file bytes sit between the blank line ending the part headers and the CRLF before
		// the next boundary.
		assertTrue(upload, upload.contains("\r\n\r\nJPEGDATA\r\n"));
	}

	@Test
	public void unreachableServerDeliversNull() {
		// Stopping the server first leaves base pointing at a closed port, so the request fails.
		server.stop(0);
		Message reply = run(new StringSyncThread(handler, base + "/version", 3));
		// A failed request still delivers a message, with the given what and a null obj.
		assertNull(reply.obj);
		assertEquals(3, reply.what);
	}
}
