// Replacement of the app's web server for this project: HTTP on com.sun.net.httpserver, start/stop and the in-process test hooks.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement of the app's server. Address from the system property
 * reader.server.url (default http://localhost:8866); data from stubs/server/data under the working
 * directory. Data lives in memory; {@link #reset()} reseeds it.
 *
 * <p>{@link #start()} starts one server per process (per class loader). When the address is already
 * taken by another process, the app talks to that one and the returned object has no data of its
 * own: every hook then throws IllegalStateException.
 */
public final class ReplacementServer {
	private static ReplacementServer instance;

	private final String root;
	private final boolean inProcess;
	private Store store;

	private ReplacementServer(String root, boolean inProcess) throws IOException {
		this.root = root;
		this.inProcess = inProcess;
		if (inProcess) {
			store = new Store(root, dataDir());
		}
	}

	private static Path dataDir() {
		return Paths.get("stubs", "server", "data");
	}

	public static synchronized ReplacementServer start() {
		if (instance != null) {
			return instance;
		}
		String root = System.getProperty("reader.server.url", "http://localhost:8866").replaceAll("/+$", "");
		URI uri = URI.create(root);
		try {
			HttpServer http;
			try {
				http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
			} catch (BindException e) {
				System.out.println("[server] " + root + " is served by another process; hooks are not available");
				return instance = new ReplacementServer(root, false);
			}
			ReplacementServer s = new ReplacementServer(root, true);
			http.createContext("/", s::handle);
			http.setExecutor(Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "replacement-server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			System.out.println("[server] listening on " + root);
			return instance = s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		if (!start().inProcess) {
			System.exit(1);
		}
		new CountDownLatch(1).await();
	}

	// ---- test hooks: in-process only ----

	private Store data() {
		if (!inProcess) {
			throw new IllegalStateException("the server at " + root + " runs in another process");
		}
		return store;
	}

	/** The only way to add coins: a top-up ledger row. */
	public synchronized void credit(int userId, int coins) {
		Store st = data();
		st.users.get(userId).coins += coins;
		Store.Ledger l = new Store.Ledger();
		l.userId = userId;
		l.type = 1;
		l.coins = coins;
		l.content = "充值 <font color='#ff6600'>" + coins + "</font> 读书币";
		l.time = Store.now();
		st.ledger.add(l);
	}

	public synchronized void setVip(int userId, long untilMillis) {
		data().users.get(userId).vipUntil = untilMillis;
	}

	/** The code /mobile/send issues for this mobile from now on (and at once). */
	public synchronized void setSmsCode(String mobile, String code) {
		data().smsPreset.put(mobile, code);
		data().smsCodes.put(mobile, code);
	}

	/** The code last issued for the mobile, or null. */
	public synchronized String smsCode(String mobile) {
		return data().smsCodes.get(mobile);
	}

	/** /accounts/web/login?code=&lt;code&gt; then logs in as this user. */
	public synchronized void bindWebLoginCode(String code, int userId) {
		data().webLogins.put(code, userId);
	}

	/** type is EnumMQTTType (1 bookmark, 2 logout, 3 shelf delete, 4 chapter delete). */
	public synchronized void addServerMessage(int userId, int type, int bookId, int chapterId) {
		data().addMessage(userId, type, bookId, chapterId);
	}

	/** A support answer in the user's feedback conversation. */
	public synchronized void addFeedbackReply(int userId, String text) {
		Store.Feedback f = new Store.Feedback();
		f.id = ++data().seq;
		f.userId = userId;
		f.content = text;
		f.remark = "";
		f.time = Store.now();
		store.feedback.add(f);
	}

	/** The record /version reports (it reports none newer by default). */
	public synchronized void setVersion(int versionCode, int lowestVersionCode, String apkUrl, String message) {
		data().site.put("version", Json.obj("versionCode", versionCode, "lowestVersionCode", lowestVersionCode,
				"apkUrl", apkUrl, "message", message));
	}

	/** Takes the book down: its book replies report bookStatus -1 from now on. */
	public synchronized void takeDown(int bookId) {
		data().books.get(bookId).takenDown = true;
	}

	/** Adds count books to the library (copies of book 1 under new ids), to fill more than a page of it. */
	public synchronized void addBooks(int count) {
		Store st = data();
		Store.Book model = st.books.get(1);
		for (int i = 0; i < count; i++) {
			Store.Book b = new Store.Book();
			b.id = ++st.seq;
			b.name = model.name + b.id;
			b.introduce = model.introduce;
			b.authorId = model.authorId;
			b.sortId = model.sortId;
			b.color = model.color;
			b.updateTime = model.updateTime;
			b.volumes.addAll(model.volumes);
			b.chapters.addAll(model.chapters);
			st.books.put(b.id, b);
		}
	}

	/** Reseeds the data from the files (sessions, orders and everything stored are dropped). */
	public synchronized void reset() {
		data();
		try {
			store = new Store(root, dataDir());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// read-only hooks

	/** The id of the user with this name, email or mobile; 0 if none. */
	public synchronized int userId(String nameOrAccount) {
		for (Store.User u : data().users.values()) {
			if (nameOrAccount.equals(u.name) || nameOrAccount.equalsIgnoreCase(u.email) || nameOrAccount.equals(u.mobile)) {
				return u.id;
			}
		}
		return 0;
	}

	public synchronized int coins(int userId) {
		return data().users.get(userId).coins;
	}

	/** {bookId, chapterId} of the first free (or paid) chapter of a book that is not limited-free. */
	public synchronized int[] chapter(boolean paid) {
		for (Store.Book b : data().books.values()) {
			for (Store.Chapter c : b.chapters) {
				if (!b.xianMian && (c.price > 0) == paid) {
					return new int[] {b.id, c.id};
				}
			}
		}
		return null;
	}

	/** The plain text of a chapter, paragraphs separated by \n. */
	public synchronized String chapterText(int chapterId) {
		return data().chapters.get(chapterId).text;
	}

	// ---- HTTP ----

	/** A reply that is not JSON. */
	static final class Res {
		final int status;
		final String type;
		final byte[] body;

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** A failure answered as {"result":false,"code":..,"message":..} plus any extra keys. */
	static final class Fail extends RuntimeException {
		final Map<String, Object> body;

		Fail(String code, String message, Object... extra) {
			super(message, null, false, false);
			body = Json.obj("result", false, "code", code, "message", message);
			body.putAll(Json.obj(extra));
		}
	}

	/** One request: parameters from the query and the body (the body wins), cookies, uploaded files. */
	static final class Req {
		final String method, path;
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> cookies = new HashMap<>();
		Store.User user;
		String setCookie;
		private Matcher m;

		Req(HttpExchange ex, Store st) throws IOException {
			method = ex.getRequestMethod();
			path = decode(ex.getRequestURI().getRawPath());
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
			for (String h : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
				for (String part : h.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0) {
						cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
					}
				}
			}
			Integer id = st.sessions.get(cookies.getOrDefault("sid", ""));
			user = id == null ? null : st.users.get(id);
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				} else if (!pair.isEmpty()) {
					params.put(decode(pair), "");
				}
			}
		}

		private void multipart(byte[] body, String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!n.find()) {
					continue;
				}
				if (headers.contains("filename=")) {
					files.put(n.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
				} else {
					params.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}

		/** URL decoding that leaves a stray '%' as it is (the app does not always encode). */
		static String decode(String s) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < b.length; i++) {
				if (b[i] == '+') {
					out.write(' ');
				} else if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
					out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
					i += 2;
				} else {
					out.write(b[i]);
				}
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}

		private static int hex(byte c) {
			return Character.digit(c, 16);
		}

		/** Matches the path against a regex; groups are then read with {@link #id(int)}. */
		boolean is(String regex) {
			m = Pattern.compile(regex).matcher(path);
			return m.matches();
		}

		int id(int group) {
			return Integer.parseInt(m.group(group));
		}

		String str(String name) {
			return params.getOrDefault(name, "").trim();
		}

		int num(String name, int dflt) {
			try {
				return Integer.parseInt(str(name));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		boolean bool(String name) {
			return "true".equalsIgnoreCase(str(name)) || "1".equals(str(name));
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		/** A field encrypted with the app's RSA key. */
		String rsa(String name) {
			return Crypto.rsaField(params.getOrDefault(name, "")).trim();
		}

		/** The logged-in user, or the ac-62 failure. */
		Store.User need() {
			if (user == null) {
				throw new Fail("ac-62", "请先登录");
			}
			return user;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		String cookie = null;
		try {
			Object out;
			synchronized (this) {
				Req r = new Req(ex, store);
				try {
					out = dispatch(r);
				} catch (Fail f) {
					out = f.body;
				}
				cookie = r.setCookie;
			}
			if (out instanceof Res) {
				status = ((Res) out).status;
				type = ((Res) out).type;
				body = ((Res) out).body;
			} else if (out == null) {
				status = 404;
				body = Json.write(Json.obj("result", false, "message", "not found")).getBytes(StandardCharsets.UTF_8);
			} else {
				body = Json.write(out).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = Json.write(Json.obj("result", false, "code", "sy-01", "message", "服务器错误")).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", cookie);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Object dispatch(Req r) {
		Object out = BookApi.handle(store, r);
		if (out == null) {
			out = UserApi.handle(store, r);
		}
		if (out == null) {
			out = SocialApi.handle(store, r);
		}
		if (out == null) {
			out = Pages.handle(store, r);
		}
		return out;
	}
}
