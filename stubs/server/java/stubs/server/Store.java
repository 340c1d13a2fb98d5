// Replacement of the app's web server for this project: the data it holds (seeded from stubs/server/data) and the JSON shapes of the contract.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
	static final long DAY = 86_400_000L;

	/** Wall-clock time; read through java.time so that a test sandbox's clock does not stand in for it. */
	static long now() {
		return Instant.now().toEpochMilli();
	}

	static String fmt(long millis, String pattern) {
		return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(millis));
	}

	static final class User {
		int id, coins, from;
		String name, email = "", mobile = "", password = "", icon = "", inf = "", thirdKey = "", dd = Crypto.randomHex(16);
		boolean visitor;
		long vipUntil;
		byte[] avatar;
	}

	static final class Book {
		int id, authorId, sortId, words, followerCount, dianjiNum, supportVotes, monthlyVotes, donateTotal, color;
		String name, introduce;
		boolean finished, publication, xianMian, takenDown;
		long updateTime;
		final List<Volume> volumes = new ArrayList<>();
		final List<Chapter> chapters = new ArrayList<>(); // reading order
	}

	static final class Volume {
		int id;
		String title;
		final List<Chapter> chapters = new ArrayList<>();
	}

	static final class Chapter {
		int id, bookId, price, hongBao;
		String name, text = "", additional, showTime;

		int words() {
			return text.replace("\n", "").length();
		}
	}

	static final class Mark {
		int chapterId, position;
		long time;
	}

	static final class Review {
		int id, bookId, userId, replyCount;
		String title, content;
		boolean top, best;
		long time;
	}

	/** hostType 4 chapter, 6 review, 7 reply; reviewId is the review a 6/7 reply hangs under. */
	static final class Reply {
		int id, hostType, hostId, userId, reviewId;
		String content;
		long time;
	}

	static final class Barrage {
		int id, bookId, chapterId, userId;
		String pmd5, content;
		long time;
	}

	static final class Feedback {
		int id, userId;
		boolean send;
		String content, remark;
		long time;
	}

	static final class Order {
		int id, userId, vip;
		String channel;
		double amount;
		long time;
	}

	/** A money movement: type is EnumConsumeType (1 top-up, 2 chapter, 3 donation), coins signed. */
	static final class Ledger {
		int userId, type, bookId, chapterId, coins;
		String content;
		long time;
	}

	static final class Donation {
		int id, bookId, userId, type, count;
		String content;
		long time;
	}

	static final class Message {
		int id, userId, type, bookId, chapterId;
		long time;
		boolean delivered;
	}

	final String root;
	int seq = 100;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, String> smsPreset = new HashMap<>();
	final Map<String, Integer> webLogins = new HashMap<>();
	final Map<Integer, String> categories = new LinkedHashMap<>();
	final Map<Integer, Book> books = new LinkedHashMap<>();
	final Map<Integer, Chapter> chapters = new HashMap<>();
	final List<Map<String, Object>> template, xianmian;
	final Map<String, Map<String, Object>> shelves = new LinkedHashMap<>();
	final int xianmianDays;
	final Map<String, Object> site;
	final Map<Integer, LinkedHashSet<Integer>> serverShelves = new HashMap<>();
	final Map<String, Mark> marks = new HashMap<>();
	final Set<String> autoSub = new HashSet<>();
	final Set<String> bought = new HashSet<>();
	final List<Review> reviews = new ArrayList<>();
	final List<Reply> replies = new ArrayList<>();
	final List<Barrage> barrages = new ArrayList<>();
	final List<Feedback> feedback = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Ledger> ledger = new ArrayList<>();
	final List<Donation> donations = new ArrayList<>();
	final List<Message> messages = new ArrayList<>();
	final List<String> pushes = new ArrayList<>();

	@SuppressWarnings("unchecked")
	Store(String root, Path dir) throws IOException {
		this.root = root;
		long base = now();
		Map<String, Object> bj = (Map<String, Object>) Json.parse(read(dir.resolve("books.json")));
		Map<Integer, String> texts = chapterTexts(read(dir.resolve("chapters.txt")));
		for (Map<String, Object> c : Json.list(bj, "categories")) {
			categories.put(Json.i(c, "sortId"), Json.s(c, "name"));
		}
		for (Map<String, Object> m : Json.list(bj, "books")) {
			Book b = new Book();
			b.id = Json.i(m, "bookId");
			b.name = Json.s(m, "name");
			b.authorId = Json.i(m, "authorId");
			b.sortId = Json.i(m, "sortId");
			b.color = Integer.parseInt(Json.s(m, "color"), 16);
			b.finished = Json.b(m, "finished");
			b.publication = Json.b(m, "publication");
			b.xianMian = Json.b(m, "xianMian");
			b.words = Json.i(m, "words");
			b.updateTime = base - (long) (((Number) m.get("daysAgo")).doubleValue() * DAY);
			b.followerCount = Json.i(m, "followerCount");
			b.dianjiNum = Json.i(m, "dianjiNum");
			b.supportVotes = Json.i(m, "supportVotes");
			b.monthlyVotes = Json.i(m, "monthlyVotes");
			b.donateTotal = Json.i(m, "donateTotal");
			b.introduce = Json.s(m, "introduce");
			for (Map<String, Object> vm : Json.list(m, "volumes")) {
				Volume v = new Volume();
				v.id = Json.i(vm, "volumeId");
				v.title = Json.s(vm, "title");
				for (Map<String, Object> cm : Json.list(vm, "chapters")) {
					Chapter c = new Chapter();
					c.id = Json.i(cm, "chapterId");
					c.bookId = b.id;
					c.name = Json.s(cm, "name");
					c.price = Json.i(cm, "price");
					c.hongBao = Json.i(cm, "hongBao");
					c.additional = Json.s(cm, "additional");
					c.text = texts.getOrDefault(c.id, "");
					v.chapters.add(c);
					b.chapters.add(c);
					chapters.put(c.id, c);
				}
				b.volumes.add(v);
			}
			// one chapter a day up to the book's last update
			for (int k = 0; k < b.chapters.size(); k++) {
				b.chapters.get(k).showTime = fmt(b.updateTime - (b.chapters.size() - 1 - k) * DAY, "yyyy-MM-dd");
			}
			books.put(b.id, b);
		}

		Map<String, Object> home = (Map<String, Object>) Json.parse(read(dir.resolve("home.json")));
		template = Json.list(home, "template");
		xianmian = Json.list(home, "xianmian");
		xianmianDays = Json.i(home, "xianmianDays");
		for (String k : new String[] {"template", "xianmian", "named"}) {
			for (Map<String, Object> s : Json.list(home, k)) {
				shelves.put(Json.s(s, "shelfId"), s);
			}
		}

		site = (Map<String, Object>) Json.parse(read(dir.resolve("site.json")));
		for (Map<String, Object> m : Json.list(site, "users")) {
			User u = new User();
			u.id = Json.i(m, "userId");
			u.name = Json.s(m, "name");
			u.email = Json.s(m, "email");
			u.mobile = Json.s(m, "mobile");
			u.password = Json.s(m, "password");
			u.coins = Json.i(m, "coins");
			users.put(u.id, u);
		}
		for (Map<String, Object> m : Json.list(site, "reviews")) {
			Review r = new Review();
			r.id = ++seq;
			r.bookId = Json.i(m, "bookId");
			r.userId = Json.i(m, "userId");
			r.title = Json.s(m, "name");
			r.content = Json.s(m, "content");
			r.top = Json.b(m, "top");
			r.best = Json.b(m, "best");
			r.time = base - Json.i(m, "daysAgo") * DAY;
			reviews.add(r);
			seedReplies(r, 6, r.id, Json.list(m, "replies"));
		}
		for (Map<String, Object> m : Json.list(site, "chapterReplies")) {
			addReply(4, Json.i(m, "chapterId"), 0, Json.i(m, "userId"), Json.s(m, "content"), base - DAY);
		}
		for (Map<String, Object> m : Json.list(site, "barrages")) {
			Chapter c = chapters.get(Json.i(m, "chapterId"));
			Barrage br = new Barrage();
			br.id = ++seq;
			br.bookId = c.bookId;
			br.chapterId = c.id;
			br.userId = Json.i(m, "userId");
			br.pmd5 = Crypto.md5(c.text.split("\n")[Json.i(m, "para")]);
			br.content = Json.s(m, "content");
			br.time = base - DAY;
			barrages.add(br);
		}
		for (Map<String, Object> m : Json.list(site, "messages")) {
			addMessage(Json.i(m, "userId"), Json.i(m, "type"), Json.i(m, "bookId"), Json.i(m, "chapterId"));
		}
	}

	private static String read(Path p) throws IOException {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	/** chapters.txt: "== id" opens a chapter, each following line is a paragraph, '#' lines are comments. */
	private static Map<Integer, String> chapterTexts(String all) {
		Map<Integer, String> m = new HashMap<>();
		Integer id = null;
		StringBuilder sb = new StringBuilder();
		for (String line : (all + "\n== 0").split("\r?\n")) {
			if (line.startsWith("== ")) {
				if (id != null) {
					m.put(id, sb.toString());
				}
				id = Integer.valueOf(line.substring(3).trim());
				sb.setLength(0);
			} else if (id != null && !line.isBlank()) {
				sb.append(sb.length() > 0 ? "\n" : "").append(line.trim());
			}
		}
		return m;
	}

	private void seedReplies(Review r, int hostType, int hostId, List<Map<String, Object>> list) {
		for (Map<String, Object> m : list) {
			Reply p = addReply(hostType, hostId, r.id, Json.i(m, "userId"), Json.s(m, "content"), r.time + DAY / 2);
			r.replyCount++;
			seedReplies(r, 7, p.id, Json.list(m, "replies"));
		}
	}

	Reply addReply(int hostType, int hostId, int reviewId, int userId, String content, long time) {
		Reply p = new Reply();
		p.id = ++seq;
		p.hostType = hostType;
		p.hostId = hostId;
		p.reviewId = reviewId;
		p.userId = userId;
		p.content = content;
		p.time = time;
		replies.add(p);
		return p;
	}

	Message addMessage(int userId, int type, int bookId, int chapterId) {
		Message msg = new Message();
		msg.id = ++seq;
		msg.userId = userId;
		msg.type = type;
		msg.bookId = bookId;
		msg.chapterId = chapterId;
		msg.time = now();
		messages.add(msg);
		return msg;
	}

	User newUser(String name) {
		User u = new User();
		u.id = ++seq;
		u.name = name;
		users.put(u.id, u);
		return u;
	}

	User userByAccount(String account) {
		for (User u : users.values()) {
			if (!account.isEmpty() && (account.equalsIgnoreCase(u.email) || account.equals(u.mobile))) {
				return u;
			}
		}
		return null;
	}

	Mark mark(int userId, int bookId) {
		return marks.get(userId + ":" + bookId);
	}

	boolean isVip(User u) {
		return u != null && u.vipUntil > now();
	}

	String img(String path) {
		return root + "/img" + path;
	}

	/** A path from the data files made absolute: images under root/img, pages under root. */
	String abs(String path, boolean image) {
		return path.startsWith("/") ? (image ? img(path) : root + path) : path;
	}

	String avatarUrl(int userId) {
		return img("/avatar/" + userId + ".jpg");
	}

	String userName(int userId) {
		User u = users.get(userId);
		return u == null ? "" : u.name;
	}

	// ---- JSON shapes ----

	Map<String, Object> bookJ(Book b) {
		Chapter last = b.chapters.get(b.chapters.size() - 1);
		return Json.obj("bookId", b.id, "id", b.id, "name", b.name, "author", userName(b.authorId),
				"authorName", userName(b.authorId), "authorId", b.authorId, "iconUrlSmall", img("/cover/" + b.id + ".png"),
				"introduce", b.introduce, "lastChapterId", last.id, "lastChapterName", last.name,
				"updateTime", b.updateTime, "updateTimeStr", fmt(b.updateTime, "yyyy-MM-dd HH:mm:ss"),
				"bookStatus", b.takenDown ? -1 : 0, "finished", b.finished ? 1 : 0);
	}

	Map<String, Object> rowJ(Book b) {
		Map<String, Object> m = bookJ(b);
		m.put("group", false);
		return m;
	}

	List<Object> rows(Iterable<Book> list) {
		List<Object> l = new ArrayList<>();
		for (Book b : list) {
			l.add(rowJ(b));
		}
		return l;
	}

	Map<String, Object> detailJ(Book b, User u) {
		Map<String, Object> m = bookJ(b);
		Mark mk = u == null ? null : mark(u.id, b.id);
		m.put("words", b.words);
		m.put("followerCount", b.followerCount);
		m.put("dianjiNum", b.dianjiNum);
		m.put("sort", categories.get(b.sortId));
		m.put("xianMian", b.xianMian);
		m.put("lastReadPosition", mk == null ? 0 : mk.chapterId);
		return m;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> itemJ(Object item) {
		Map<String, Object> m = item instanceof Map ? (Map<String, Object>) item : Json.obj("bookId", item);
		Book b = books.get(Json.i(m, "bookId"));
		String image = Json.s(m, "imageUrl").isEmpty() ? "" : abs(Json.s(m, "imageUrl"), true);
		if (b == null) { // an advert
			String name = Json.s(m, "bookName");
			return Json.obj("bookId", 0, "bookName", name, "authorName", "", "content", Json.s(m, "content"),
					"iconUrlSmall", image, "imageUrl", image, "url", abs(Json.s(m, "url"), false), "finished", false,
					"name", name, "author", "", "introduce", Json.s(m, "content"),
					"updateTimeStr", fmt(now(), "yyyy-MM-dd HH:mm:ss"));
		}
		return Json.obj("bookId", b.id, "bookName", b.name, "authorName", userName(b.authorId), "content", b.introduce,
				"iconUrlSmall", img("/cover/" + b.id + ".png"), "imageUrl", image, "url", "", "finished", b.finished,
				"name", b.name, "author", userName(b.authorId), "introduce", b.introduce,
				"updateTimeStr", fmt(b.updateTime, "yyyy-MM-dd HH:mm:ss"));
	}

	/** A home shelf; countdownEnd > 0 gives it the limited-free countdown. */
	@SuppressWarnings("unchecked")
	Map<String, Object> shelfJ(Map<String, Object> s, long countdownEnd) {
		List<Object> items = new ArrayList<>();
		for (Object o : (List<Object>) s.get("items")) {
			items.add(itemJ(o));
		}
		Map<String, Object> m = Json.obj("shelfId", Json.s(s, "shelfId"), "shelfName", Json.s(s, "shelfName"),
				"layoutId", Json.i(s, "layoutId"), "moreUrl", Json.s(s, "moreUrl"),
				"freeTime", countdownEnd > 0 ? Math.max(0, countdownEnd - now()) : 0L);
		if (countdownEnd > 0) {
			m.put("endTime", countdownEnd);
		}
		m.put("list", items);
		m.put("items", items);
		return m;
	}

	/** End of the limited-free period: midnight xianmianDays days from today. */
	long xianmianEnd() {
		long today = java.time.LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return today + xianmianDays * DAY;
	}

	/** The catalogue. */
	List<Object> catJ(Book b) {
		List<Object> vols = new ArrayList<>();
		for (Volume v : b.volumes) {
			List<Object> cs = new ArrayList<>();
			for (Chapter c : v.chapters) {
				cs.add(Json.obj("chapterId", c.id, "name", c.name, "free", c.price == 0, "hongBao", c.hongBao,
						"showTime", c.showTime));
			}
			vols.add(Json.obj("volumeId", v.id, "title", v.title, "chapters", cs));
		}
		return vols;
	}

	/** The ids-only catalogue string the book check hashes, as org.json writes it. */
	String catalogIds(Book b) {
		List<Object> vols = new ArrayList<>();
		for (Volume v : b.volumes) {
			List<Object> ids = new ArrayList<>();
			for (Chapter c : v.chapters) {
				ids.add(c.id);
			}
			vols.add(ids.isEmpty() ? Json.obj() : Json.obj(String.valueOf(v.id), ids));
		}
		return Json.write(vols);
	}

	Map<String, Object> reviewJ(Review r) {
		List<Object> latest = new ArrayList<>();
		for (Reply p : replies) {
			if (p.hostType == 6 && p.hostId == r.id && latest.size() < 3) {
				latest.add(Json.obj("author", userName(p.userId), "content", p.content));
			}
		}
		return Json.obj("reviewId", r.id, "bookId", r.bookId, "authorId", r.userId, "author", userName(r.userId),
				"iconUrlSmall", avatarUrl(r.userId), "name", r.title, "content", r.content, "updateTime", r.time,
				"updateTimeStr", fmt(r.time, "yyyy-MM-dd HH:mm:ss"), "replyCount", r.replyCount, "replyList", latest,
				"top", r.top, "best", r.best, "vipUser", isVip(users.get(r.userId)));
	}

	Map<String, Object> replyJ(Reply p) {
		return Json.obj("replyId", p.id, "authorId", p.userId, "author", userName(p.userId), "content", p.content,
				"updateTime", p.time);
	}

	Map<String, Object> barrageJ(Barrage b) {
		return Json.obj("id", String.valueOf(b.id), "bookId", b.bookId, "userId", b.userId, "hostId", b.chapterId,
				"status", 0, "content", b.content, "iconUrlSmall", avatarUrl(b.userId), "userName", userName(b.userId),
				"pmd5", b.pmd5, "showTime", fmt(b.time, "MM-dd HH:mm"));
	}

	Map<String, Object> loginJ(User u) {
		return Json.obj("result", true, "userId", u.id, "name", u.name, "icon", u.icon, "money", u.coins, "from", u.from,
				"mobile", !u.mobile.isEmpty(), "dd", u.dd, "message", "登录成功");
	}
}
