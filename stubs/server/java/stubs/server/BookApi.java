// Replacement of the app's web server for this project: start, shelves, lists, search, book detail, catalogue, chapters and the shelf checks.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import stubs.server.ReplacementServer.Fail;
import stubs.server.ReplacementServer.Req;
import stubs.server.Store.Book;
import stubs.server.Store.Chapter;
import stubs.server.Store.Mark;
import stubs.server.Store.User;

final class BookApi {
	private BookApi() {
	}

	static Object handle(Store st, Req r) {
		if (r.is("/advertise/check")) {
			String key = r.str("key");
			if (key.equals("start.pic")) {
				return ok("message", st.abs(Json.s(st.site, "startPic"), true));
			}
			if (key.equals("use.wft.weixin.pay")) {
				return ok("message", Json.s(st.site, "useWftWeixinPay"));
			}
			throw new Fail("sy-01", "未知的配置项");
		}
		if (r.is("/version")) {
			Map<String, Object> m = ok();
			m.putAll(Json.map(st.site, "version"));
			return m;
		}
		if (r.is("/recommend/template")) {
			return ok("data", shelves(st, st.template, 0));
		}
		if (r.is("/xianmian/template")) {
			return ok("data", shelves(st, st.xianmian, st.xianmianEnd()));
		}
		if (r.is("/recommend/shelfs")) {
			List<Object> data = new ArrayList<>();
			for (String id : r.str("shelfs").split(",")) {
				Map<String, Object> s = st.shelves.get(id.trim());
				if (s != null) {
					data.add(st.shelfJ(s, Json.b(s, "countdown") ? st.xianmianEnd() : 0));
				}
			}
			return ok("data", data);
		}
		if (r.is("/recommend/books")) { // a shelf's "more" list: its books as rows
			Map<String, Object> s = st.shelves.get(r.str("shelf"));
			List<Book> list = new ArrayList<>();
			for (Map<String, Object> item : s == null ? List.<Map<String, Object>>of() : Json.list(st.shelfJ(s, 0), "items")) {
				Book b = st.books.get(Json.i(item, "bookId"));
				if (b != null) {
					list.add(b);
				}
			}
			return ok("data", st.rows(list));
		}
		if (r.is("/sort/list")) {
			List<Object> data = new ArrayList<>();
			for (Map.Entry<Integer, String> c : st.categories.entrySet()) {
				List<Book> list = books(st, b -> b.sortId == c.getKey(), null);
				List<Object> covers = new ArrayList<>();
				for (Book b : list.subList(0, Math.min(3, list.size()))) {
					covers.add(Json.obj("iconUrlSmall", st.img("/cover/" + b.id + ".png")));
				}
				data.add(Json.obj("sortId", c.getKey(), "name", c.getValue(), "value", String.valueOf(list.size()), "list", covers));
			}
			return ok("data", data);
		}
		if (r.is("/sort/(\\d+)")) {
			int sortId = r.id(1);
			if (!st.categories.containsKey(sortId)) {
				throw new Fail("ob-01", "分类不存在");
			}
			return ok("data", st.rows(books(st, b -> b.sortId == sortId, null)));
		}
		if (r.is("/all")) {
			List<Book> list = page(library(st, r), r.num("pageSize", 20), r.num("pageNo", 1));
			return ok("data", r.bool("group") ? grouped(st, list) : st.rows(list));
		}
		if (r.is("/search")) {
			String q = r.str("queryString").toLowerCase();
			List<Book> found = books(st, b -> !q.isEmpty() && (b.name.toLowerCase().contains(q)
					|| st.userName(b.authorId).toLowerCase().contains(q)), null);
			return ok("data", st.rows(page(found, r.num("pageSize", 20), 1)));
		}
		if (r.is("/book/(-?\\d+)")) {
			Book b = book(st, r.id(1));
			List<Object> same = new ArrayList<>();
			for (Book o : books(st, o -> o.sortId == b.sortId && o.id != b.id, null)) {
				if (same.size() < 6) {
					same.add(st.bookJ(o));
				}
			}
			return ok("book", st.detailJ(b, r.user), "others", st.rows(books(st, o -> o.authorId == b.authorId && o.id != b.id, null)),
					"data", same);
		}
		if (r.is("/book/follow/(\\d+)")) {
			User u = r.need();
			Book b = book(st, r.id(1));
			LinkedHashSet<Integer> shelf = st.serverShelves.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
			if (!r.has("add") || r.bool("add")) {
				if (shelf.add(b.id)) {
					b.followerCount++;
				}
				return ok("data", st.bookJ(b));
			}
			if (shelf.remove(b.id)) {
				b.followerCount--;
			}
			return ok();
		}
		if (r.is("/book/(\\d+)/autoSubscribe")) {
			User u = r.need();
			Book b = book(st, r.id(1));
			String key = u.id + ":" + b.id;
			if (r.has("auto")) {
				if (r.bool("auto")) {
					st.autoSub.add(key);
				} else {
					st.autoSub.remove(key);
				}
			}
			return ok("auto", st.autoSub.contains(key));
		}
		if (r.is("/book/(\\d+)/chapter")) {
			Book b = book(st, r.id(1));
			Mark mk = r.user == null ? null : st.mark(r.user.id, b.id);
			Chapter c = st.chapters.get(r.num("chapterId", 0));
			long at = lnum(r, "lastPositionTime");
			if (r.user != null && c != null && c.bookId == b.id && (mk == null || at > mk.time)) {
				mk = setMark(st, r.user, b, c.id, mk != null && mk.chapterId == c.id ? mk.position : 0, at);
			}
			return ok("list", Json.obj("content", Json.write(st.catJ(b))), "lastReadPosition", mk == null ? 0 : mk.chapterId);
		}
		if (r.is("/chapter1/(\\d+)")) {
			User u = r.need();
			Book b = book(st, r.id(1));
			int cid = r.num("chapterId", 0);
			Mark mk = st.mark(u.id, b.id);
			Chapter c = cid != 0 ? st.chapters.get(cid) : mk != null ? st.chapters.get(mk.chapterId) : b.chapters.get(0);
			if (c == null || c.bookId != b.id) {
				throw new Fail("ob-01", "章节不存在", "chapterId", cid);
			}
			return serve(st, u, b, c, r.bool("buy"), r.bool("auto"), false);
		}
		if (r.is("/chapter2/(\\d+)/(\\d+)")) {
			User u = r.need();
			Book b = book(st, r.id(1));
			Chapter cur = st.chapters.get(r.id(2));
			if (cur == null || cur.bookId != b.id) {
				throw new Fail("ob-01", "章节不存在", "chapterId", r.id(2));
			}
			boolean next = !r.has("next") || r.bool("next");
			int i = b.chapters.indexOf(cur) + (next ? 1 : -1);
			if (i < 0 || i >= b.chapters.size()) {
				throw new Fail("ob-01", next ? "已经是最后一章了" : "已经是第一章了", "chapterId", cur.id, next ? "isLast" : "isFirst", true);
			}
			// a preload carries only "next" and never buys
			return serve(st, u, b, b.chapters.get(i), r.bool("buy"), r.bool("auto"), !r.has("buy") && !r.has("auto"));
		}
		if (r.is("/ios/shelf/check")) {
			User u = r.need();
			int[] ids = st.serverShelves.getOrDefault(u.id, new LinkedHashSet<>()).stream().mapToInt(Integer::intValue).sorted().toArray();
			String s = ids.length == 0 ? "" : Arrays.toString(ids);
			long t = lnum(r, "time");
			List<Integer> fresh = new ArrayList<>();
			for (int id : ids) {
				if (st.books.get(id).updateTime > t) {
					fresh.add(id);
				}
			}
			Map<String, Object> m = ok();
			if (!r.str("md5").equalsIgnoreCase(Crypto.md5(s))) {
				m.put("shelfList", Arrays.stream(ids).boxed().collect(Collectors.toList()));
			}
			m.put("newBookList", fresh);
			m.put("millis", Store.now());
			return m;
		}
		if (r.is("/ios/book/check/(\\d+)")) {
			User u = r.need();
			Book b = book(st, r.id(1));
			boolean same = r.str("md5").equalsIgnoreCase(Crypto.md5(st.catalogIds(b)));
			Map<String, Object> bj = st.bookJ(b);
			Mark mk = st.mark(u.id, b.id);
			if (mk != null) {
				bj.put("chapterId", mk.chapterId);
				bj.put("position", mk.position);
			}
			return ok("consistent", same, "book", bj, "list", same ? List.of() : st.catJ(b));
		}
		if (r.is("/book/(\\d+)/bookmark")) {
			User u = r.need();
			Book b = book(st, r.id(1));
			Chapter c = st.chapters.get(r.num("chapterId", 0));
			if (c == null || c.bookId != b.id) {
				throw new Fail("ob-01", "章节不存在");
			}
			setMark(st, u, b, c.id, r.num("position", 0), Store.now());
			return ok();
		}
		return null;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Json.obj("result", true);
		m.putAll(Json.obj(kv));
		return m;
	}

	static Book book(Store st, int id) {
		Book b = st.books.get(id);
		if (b == null) {
			throw new Fail("ob-01", "书籍不存在");
		}
		return b;
	}

	private static long lnum(Req r, String name) {
		try {
			return Long.parseLong(r.str(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Mark setMark(Store st, User u, Book b, int chapterId, int position, long time) {
		Mark mk = new Mark();
		mk.chapterId = chapterId;
		mk.position = position;
		mk.time = time;
		st.marks.put(u.id + ":" + b.id, mk);
		return mk;
	}

	private static List<Object> shelves(Store st, List<Map<String, Object>> list, long countdownEnd) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> s : list) {
			out.add(st.shelfJ(s, Json.b(s, "countdown") ? countdownEnd : 0));
		}
		return out;
	}

	/** The books that pass the filter, most recently updated first, or by the given key, highest first. */
	private static List<Book> books(Store st, Predicate<Book> filter, ToIntFunction<Book> key) {
		Comparator<Book> byTime = Comparator.comparingLong((Book b) -> b.updateTime).reversed();
		List<Book> list = new ArrayList<>();
		for (Book b : st.books.values()) {
			if (filter.test(b)) {
				list.add(b);
			}
		}
		list.sort(key == null ? byTime : Comparator.comparingInt(key).reversed().thenComparing(byTime));
		return list;
	}

	/** group=1 (a ranking): the rows under a header row (group true, the category's name) per category. */
	private static List<Object> grouped(Store st, List<Book> list) {
		List<Object> rows = new ArrayList<>();
		for (Map.Entry<Integer, String> c : st.categories.entrySet()) {
			List<Book> in = list.stream().filter(b -> b.sortId == c.getKey()).collect(Collectors.toList());
			if (!in.isEmpty()) {
				rows.add(Json.obj("group", true, "name", c.getValue()));
				rows.addAll(st.rows(in));
			}
		}
		return rows;
	}

	/** Page pageNo (from 1) of size items. */
	static <T> List<T> page(List<T> list, int size, int pageNo) {
		int from = Math.max(0, (pageNo - 1) * size);
		return size <= 0 || from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + size));
	}

	/** /all: the library filters. */
	private static List<Book> library(Store st, Req r) {
		int sort = r.num("sort", 0), words = r.num("words", -1), days = r.num("updateDay", -1);
		int[] bounds = {0, 0, 300_000, 500_000, 1_000_000, Integer.MAX_VALUE};
		long since = Store.now() - days * Store.DAY;
		Predicate<Book> f = b -> (sort <= 0 || b.sortId == sort)
				&& tri(r.str("publication"), b.publication)
				&& tri(r.str("free"), isFree(b))
				&& tri(r.str("finish"), b.finished)
				&& tri(r.str("hasHongBao"), redPackets(b) > 0)
				&& (words < 1 || words > 4 || (b.words >= bounds[words] && b.words < bounds[words + 1]))
				&& (days <= 0 || b.updateTime >= since);
		ToIntFunction<Book> key;
		switch (r.num("order", 0)) {
			case 1: key = b -> b.followerCount; break;
			case 2: key = b -> b.monthlyVotes; break;
			case 3: key = b -> b.supportVotes; break;
			case 4: key = b -> b.donateTotal; break;
			case 6: key = BookApi::redPackets; break;
			default: key = null;
		}
		return books(st, f, key);
	}

	/** "" passes everything, "true"/"false" must match. */
	private static boolean tri(String filter, boolean value) {
		return filter.equals("true") ? value : !filter.equals("false") || !value;
	}

	private static boolean isFree(Book b) {
		return b.xianMian || b.chapters.stream().allMatch(c -> c.price == 0);
	}

	private static int redPackets(Book b) {
		return (int) b.chapters.stream().filter(c -> c.hongBao == 3).count();
	}

	/** A chapter for the user: free, bought or limited-free ones as text, others bought or refused. */
	private static Map<String, Object> serve(Store st, User u, Book b, Chapter c, boolean buy, boolean auto, boolean preload) {
		String key = u.id + ":" + c.id;
		if (c.price > 0 && !b.xianMian && !st.bought.contains(key)) {
			if (auto && !preload) {
				st.autoSub.add(u.id + ":" + b.id);
			}
			Object[] info = {"chapterId", c.id, "title", c.name, "price", c.price, "words", c.words(), "balance", u.coins / 100.0};
			if (preload || !(buy || auto || st.autoSub.contains(u.id + ":" + b.id))) {
				throw new Fail("pa-01", "本章需要购买", info);
			}
			if (u.coins < c.price) {
				throw new Fail("pa-03", "余额不足，请充值", info);
			}
			u.coins -= c.price;
			st.bought.add(key);
			Store.Ledger l = new Store.Ledger();
			l.userId = u.id;
			l.type = 2;
			l.bookId = b.id;
			l.chapterId = c.id;
			l.coins = -c.price;
			l.content = "购买《" + b.name + "》<font color='#ff6600'>" + c.name + "</font>";
			l.time = Store.now();
			st.ledger.add(l);
		}
		int i = b.chapters.indexOf(c);
		return ok("chapterId", c.id, "title", c.name, "message", Crypto.encryptChapter(u.dd, c.text),
				"additional", c.additional, "key", Crypto.md5(c.text).substring(0, 16),
				"isFirst", i == 0, "isLast", i == b.chapters.size() - 1);
	}
}
