/*
 * Runs one HTTP request per execute() call off the main thread and passes the reply text to a
 * Handler. doInBackground picks the method and checks the string cache when it is enabled. It then
 * calls the static request, which builds the absolute URL, attaches the app's cookies, writes a
 * form or multipart body and reads the reply. Every network reply goes through keepSession, which
 * stores a new sid cookie and the dd key on the shared ReaderApplication instance. onPostExecute
 * then posts the result on the handler's thread, using the what, arg1 and arg2 given to the
 * constructor.
 */
package com.solviro.reader.common.thread;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * 异步请求服务器。url 是相对地址（以 http 开头的原样使用）；execute() 不带参数为 GET，
 * POST 以表单发送参数，POST_FILE 以 multipart 发送（Uri 或 File 的参数作为文件）。
 * 结果以 Message(what, arg1, arg2, obj=回复文字) 交给 handler，失败时 obj 为 null。
 * useCache 时先用 24 小时内的缓存，成功的回复存入缓存。
 * 回复带会话 Cookie（sid）时，保存会话和回复里的设备密钥 dd（各种登录与注册）。
 */
public class StringSyncThread extends AsyncTask<EnumMethodType, Void, String> {
	private static final String TAG = "StringSyncThread";

	/**
	 * Receives the result message; when it is null the reply is still fetched but dropped.
	 */
	protected Handler handler;
	protected String url;
	/**
	 * what, arg1 and arg2 are copied unchanged into the result message, so the receiver can tell
	 * requests apart.
	 */
	protected int what;
	protected int arg1;
	protected int arg2;
	/**
	 * Set only by the boolean constructors; the params constructors always pass false, so a
	 * request with parameters never uses the cache.
	 */
	protected boolean useCache;
	/**
	 * Null for the constructors without a map; formBody then writes an empty body, and
	 * multipartBody writes only the closing boundary.
	 */
	protected Map<String, Object> params;

	public StringSyncThread(Handler handler, String url) {
		this(handler, url, 0);
	}

	public StringSyncThread(Handler handler, String url, int what) {
		this(handler, url, what, 0, 0, false);
	}

	public StringSyncThread(Handler handler, String url, int what, boolean useCache) {
		this(handler, url, what, 0, 0, useCache);
	}

	public StringSyncThread(Handler handler, String url, Map<String, Object> params) {
		this(handler, url, 0, params);
	}

	public StringSyncThread(Handler handler, String url, int what, Map<String, Object> params) {
		this(handler, url, what, 0, 0, params);
	}

	public StringSyncThread(Handler handler, String url, int what, int arg1) {
		this(handler, url, what, arg1, 0, false);
	}

	public StringSyncThread(Handler handler, String url, int what, int arg1, Map<String, Object> params) {
		this(handler, url, what, arg1, 0, params);
	}

	/**
	 * Main constructor; the shorter ones fill any missing what, arg1 or arg2 with 0.
	 */
	public StringSyncThread(Handler handler, String url, int what, int arg1, int arg2, boolean useCache) {
		this.handler = handler;
		this.url = url;
		this.what = what;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.useCache = useCache;
	}

	public StringSyncThread(Handler handler, String url, int what, int arg1, int arg2, Map<String, Object> params) {
		this(handler, url, what, arg1, arg2, false);
		this.params = params;
	}

	@Override
	protected String doInBackground(EnumMethodType... methods) {
		// An empty argument array falls back to GET; only the first argument is used.
		EnumMethodType method = methods.length > 0 ? methods[0] : EnumMethodType.GET;
		if (useCache) {
			// A cache hit skips the network entirely, so keepSession does not run for cached
			// replies.
			String cached = StringHelper.loadCacheString(url);
			if (StringUtil.strNotNull(cached)) {
				return cached;
			}
		}
		try {
			String body = request(url, method, params);
			// Only replies whose JSON has result true are cached, so error replies are fetched
			// again next time.
			if (useCache && JsonUtil.getBoolean(JsonUtil.getJSONObject(body), "result")) {
				StringHelper.replaceCacheString(body, url);
			}
			return body;
		} catch (IOException e) {
			LogUtil.logw(TAG, url + " " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (handler != null) {
			// obtainMessage takes a Message from the pool, and sendToTarget queues it on the
			// handler's looper.
			handler.obtainMessage(what, arg1, arg2, result).sendToTarget();
		}
	}

	/**
	 * 同步请求，CheckClient 也用它
	 * 
	 * @return 回复的文字；没有回复内容时为 null
	 */
	public static String request(String url, EnumMethodType method, Map<String, Object> params) throws IOException {
		// Any url starting with http, including https, is used as it is; anything else is appended
		// to Constants.ANDROID_REQUEST_URL.
		String fullUrl = url.startsWith("http") ? url : Constants.ANDROID_REQUEST_URL + url;
		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
		try {
			// 10 seconds to connect and 30 to read; going past either throws an IOException, which
			// doInBackground turns into null.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Every request, GET included, carries the cookies the application holds at that
			// moment, so a session stored by an earlier login is sent on later calls.
			conn.setRequestProperty("Cookie", ReaderApplication.getInstance().getHttpCookies());
			if (method == EnumMethodType.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body must be written before getResponseCode, because asking for the status
				// ends the request.
				writeBody(conn, formBody(params));
			} else if (method == EnumMethodType.POST_FILE) {
				// Using the current time in milliseconds gives each request a different boundary.
				String boundary = "----reader" + System.currentTimeMillis();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				writeBody(conn, multipartBody(boundary, params));
			}
			int code = conn.getResponseCode();
			// Statuses of 400 and above read the error stream, so error bodies reach the caller as
			// text; if that stream is null the body is null.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
			// Runs for every reply, error or not, before the connection is disconnected.
			keepSession(conn, body);
			return body;
		} finally {
			// Disconnecting in finally releases the connection even when writing or reading
			// throws.
			conn.disconnect();
		}
	}

	/**
	 * 登录或注册的回复设置了会话 Cookie 时，记下会话与设备密钥，随后 ReaderApplication.login 保存会话
	 */
	private static void keepSession(HttpURLConnection conn, String body) {
		// header names are case-insensitive (the JDK's connection keeps them as sent, e.g. "Set-cookie")
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			// The status line's header has a null key; equalsIgnoreCase returns false for it, so
			// it is skipped.
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String cookie : header.getValue()) {
				// Keeps only the name=value part before the first semicolon; for example,
				// "sid=abc; Path=/" gives "sid=abc".
				String pair = cookie.split(";")[0].trim();
				if (pair.startsWith("sid=")) {
					ReaderApplication app = ReaderApplication.getInstance();
					// Only a sid cookie is stored, and it is stored as that single pair.
					app.setCookiesStr(pair);
					// dd is read from the JSON of the same reply, so it is only picked up from
					// replies that also set sid.
					String dd = JsonUtil.getString(JsonUtil.getJSONObject(body), "dd").trim();
					// A blank dd leaves both the current device id and the saved config value
					// unchanged.
					if (StringUtil.strNotNull(dd)) {
						app.setDeviceId(dd);
						// Also saved under the config key "deviceId", in addition to being set on
						// the application.
						ConfigService.saveValue("deviceId", dd);
					}
				}
			}
		}
	}

	/**
	 * Joins key=value pairs with '&', URL-encoding both sides as UTF-8; for example, {q: "a b"}
	 * gives "q=a+b". Values go through String.valueOf, so a null value is sent as the text "null",
	 * and pairs follow the map's iteration order.
	 */
	private static byte[] formBody(Map<String, Object> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Each entry becomes one part that opens with "--" plus the boundary. Uri and File values are
	 * read fully into memory and sent as file parts; any other value is sent as text. The body
	 * ends with the boundary followed by "--".
	 */
	private static byte[] multipartBody(String boundary, Map<String, Object> params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.UTF_8));
				// A File is turned into a file Uri, so both kinds are read through the
				// ContentResolver.
				if (value instanceof Uri || value instanceof File) {
					Uri uri = value instanceof File ? Uri.fromFile((File) value) : (Uri) value;
					// The filename is the Uri's last path segment, and every file part is labelled
					// image/jpeg.
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
							+ uri.getLastPathSegment() + "\"\r\nContent-Type: image/jpeg\r\n\r\n")
							.getBytes(StandardCharsets.UTF_8));
					out.write(readAll(ReaderApplication.getContext().getContentResolver().openInputStream(uri)));
				} else {
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
							+ value).getBytes(StandardCharsets.UTF_8));
				}
				// A CRLF ends each part's data before the next boundary line.
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	/**
	 * Closing the stream finishes the body; request reads the response only afterwards.
	 */
	private static void writeBody(HttpURLConnection conn, byte[] body) throws IOException {
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/**
	 * Reads in 8 KB chunks until the end of the stream and always closes it, including the
	 * ContentResolver streams that multipartBody opens.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// With a non-empty buffer, read returns -1 at the end of the stream and never returns
			// 0, so this loop ends only at the end.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
