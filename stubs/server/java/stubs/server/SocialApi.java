// Replacement of the app's web server for this project: reviews, replies, barrages, feedback, donations, votes, server messages and push.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stubs.server.ReplacementServer.Fail;
import stubs.server.ReplacementServer.Req;
import stubs.server.ReplacementServer.Res;
import stubs.server.Store.Barrage;
import stubs.server.Store.Book;
import stubs.server.Store.Donation;
import stubs.server.Store.Feedback;
import stubs.server.Store.Message;
import stubs.server.Store.Reply;
import stubs.server.Store.Review;
import stubs.server.Store.User;

final class SocialApi {
	private SocialApi() {
	}

	static Object handle(Store st, Req r) {
		if (r.is("/book/(\\d+)/review")) {
			Book b = BookApi.book(st, r.id(1));
			List<Review> list = new ArrayList<>();
			st.reviews.stream().filter(v -> v.bookId == b.id).forEach(list::add);
			Comparator<Review> newest = Comparator.comparingLong((Review v) -> v.time).reversed();
			list.sort(r.str("showType").equals("best")
					? Comparator.comparing((Review v) -> !v.top).thenComparing(v -> !v.best).thenComparing(newest) : newest);
			int size = Math.max(1, r.num("pageSize", 10));
			List<Object> data = new ArrayList<>();
			for (Review v : BookApi.page(list, size, r.num("pageNo", 1))) {
				data.add(st.reviewJ(v));
			}
			return BookApi.ok("data", data, "totalPage", (list.size() + size - 1) / size, "bookUserId", b.authorId);
		}
		if (r.is("/review/add/(\\d+)")) {
			User u = r.need();
			Book b = BookApi.book(st, r.id(1));
			Review v = new Review();
			v.title = r.str("name");
			v.content = r.str("content");
			if (v.content.isEmpty() || v.title.length() > 20 || v.content.length() > 2000) {
				throw new Fail("sy-01", "标题最多20字，内容1-2000字");
			}
			v.id = ++st.seq;
			v.bookId = b.id;
			v.userId = u.id;
			v.time = Store.now();
			st.reviews.add(v);
			return BookApi.ok("data", st.reviewJ(v));
		}
		if (r.is("/review/(\\d+)")) {
			Review v = review(st, r.id(1));
			List<Reply> thread = new ArrayList<>();
			st.replies.stream().filter(p -> p.reviewId == v.id).forEach(thread::add);
			sortByTime(thread, !r.str("isAsc").equals("false"));
			int size = Math.max(1, r.num("pageSize", 10));
			List<Object> list = new ArrayList<>();
			for (Reply p : BookApi.page(thread, size, r.num("pageNo", 1))) {
				list.add(st.replyJ(p));
			}
			return BookApi.ok("data", st.reviewJ(v), "replyList", list, "totalPage", (thread.size() + size - 1) / size);
		}
		if (r.is("/reply/add/(\\d+)/(\\d+)")) {
			User u = r.need();
			int type = r.id(1), host = r.id(2), reviewId = 0;
			String content = r.str("content");
			if (content.isEmpty() || content.length() > 2000) {
				throw new Fail("sy-01", "回复内容应为1-2000字");
			}
			if (type == 6) {
				reviewId = review(st, host).id;
			} else if (type == 7) {
				Reply to = st.replies.stream().filter(p -> p.id == host && p.reviewId != 0).findFirst()
						.orElseThrow(() -> new Fail("ob-01", "回复不存在"));
				reviewId = to.reviewId;
			} else if (type != 4 || !st.chapters.containsKey(host)) {
				throw new Fail(type == 4 ? "ob-01" : "sy-01", type == 4 ? "章节不存在" : "参数错误");
			}
			Reply p = st.addReply(type, host, reviewId, u.id, content, Store.now());
			if (reviewId != 0) {
				review(st, reviewId).replyCount++;
			}
			return BookApi.ok("data", st.replyJ(p));
		}
		if (r.is("/reply/list/(\\d+)/(\\d+)")) {
			int host = r.id(1), type = r.id(2);
			List<Reply> list = new ArrayList<>();
			st.replies.stream().filter(p -> p.hostType == type && p.hostId == host).forEach(list::add);
			sortByTime(list, r.str("isAsc").equals("true"));
			List<Object> data = new ArrayList<>();
			for (Reply p : BookApi.page(list, Math.max(1, r.num("pageSize", 20)), r.num("pageNo", 1))) {
				data.add(st.replyJ(p));
			}
			return BookApi.ok("data", data);
		}
		if (r.is("/barrage/total/(\\d+)") || r.is("/barrage/(\\d+)")) {
			int cid = r.id(1);
			String pmd5 = r.str("pmd5");
			List<Object> data = new ArrayList<>();
			for (Barrage b : st.barrages) {
				if (b.chapterId == cid && (pmd5.isEmpty() || pmd5.equalsIgnoreCase(b.pmd5))) {
					data.add(st.barrageJ(b));
				}
			}
			return BookApi.ok("datas", data);
		}
		if (r.is("/barrage/count/(\\d+)")) {
			int cid = r.id(1);
			Map<String, Integer> counts = new LinkedHashMap<>();
			st.barrages.stream().filter(b -> b.chapterId == cid).forEach(b -> counts.merge(b.pmd5, 1, Integer::sum));
			List<Object> data = new ArrayList<>();
			counts.forEach((pmd5, n) -> data.add(Json.obj("count", n, "hostId", cid, "pmd5", pmd5)));
			return BookApi.ok("datas", data);
		}
		if (r.is("/barrage/send")) {
			User u = r.need();
			Store.Chapter c = st.chapters.get(r.num("chapterId", 0));
			if (c == null) {
				throw new Fail("ob-01", "章节不存在");
			}
			Barrage b = new Barrage();
			b.pmd5 = r.str("pmd5");
			b.content = r.str("content");
			if (b.pmd5.isEmpty() || b.content.isEmpty() || b.content.length() > 200) {
				throw new Fail("sy-01", "弹幕内容应为1-200字");
			}
			b.id = ++st.seq;
			b.bookId = c.bookId;
			b.chapterId = c.id;
			b.userId = u.id;
			b.time = Store.now();
			st.barrages.add(b);
			return BookApi.ok("barrage", st.barrageJ(b));
		}
		if (r.is("/feedback")) {
			User u = r.need();
			if (r.has("content")) {
				Feedback f = new Feedback();
				f.content = r.str("content");
				if (f.content.isEmpty()) {
					throw new Fail("sy-01", "反馈内容不能为空");
				}
				f.id = ++st.seq;
				f.userId = u.id;
				f.send = true;
				f.remark = r.str("remark");
				f.time = Store.now();
				st.feedback.add(f);
				return BookApi.ok("data", Json.obj("id", f.id, "send", true, "content", f.content, "time", f.time));
			}
			int last = r.num("lastFeedbackId", 0);
			List<Object> data = new ArrayList<>();
			for (Feedback f : st.feedback) {
				if (f.userId == u.id && (last <= 0 || f.id < last)) {
					data.add(Json.obj("id", f.id, "send", f.send, "content", f.content, "time", f.time));
				}
			}
			int size = Math.max(0, r.num("size", 20));
			return BookApi.ok("data", data.subList(Math.max(0, data.size() - size), data.size()));
		}
		if (r.is("/book/donate/(\\d+)")) {
			Book b = BookApi.book(st, r.id(1));
			if (r.has("count")) {
				User u = r.need();
				Donation d = new Donation();
				d.type = r.num("type", 0);
				d.count = r.num("count", 0);
				if (d.type < 0 || d.count < 1) { // the app's gifts are 0-3 (donate_types)
					throw new Fail("sy-01", "参数错误");
				}
				int cost = d.count * 100;
				if (u.coins < cost) {
					throw new Fail("pa-03", "余额不足，请充值");
				}
				u.coins -= cost;
				d.id = ++st.seq;
				d.bookId = b.id;
				d.userId = u.id;
				d.content = r.str("content");
				d.time = Store.now();
				st.donations.add(d);
				b.donateTotal += cost;
				Store.Ledger l = new Store.Ledger();
				l.userId = u.id;
				l.type = 3;
				l.bookId = b.id;
				l.coins = -cost;
				l.content = "打赏《" + b.name + "》<font color='#ff6600'>" + cost + "</font> 读书币";
				l.time = d.time;
				st.ledger.add(l);
				return BookApi.ok("totalDonate", b.donateTotal, "doante", donateJ(st, d));
			}
			List<Object> list = new ArrayList<>();
			for (int i = st.donations.size() - 1; i >= 0 && list.size() < r.num("pageSize", 20); i--) {
				if (st.donations.get(i).bookId == b.id) {
					list.add(donateJ(st, st.donations.get(i)));
				}
			}
			return BookApi.ok("donatelist", list, "totalSupport", String.valueOf(b.supportVotes),
					"monthMonthly", String.valueOf(b.monthlyVotes), "totalDonate", String.valueOf(b.donateTotal),
					"money", r.user == null ? 0 : r.user.coins);
		}
		if (r.is("/book/vote/(\\d+)")) {
			r.need();
			Book b = BookApi.book(st, r.id(1));
			int type = r.num("type", 0);
			if (type != 1 && type != 2) {
				throw new Fail("sy-01", "参数错误");
			}
			int total = type == 1 ? ++b.supportVotes : ++b.monthlyVotes;
			return BookApi.ok("message", String.valueOf(total));
		}
		if (r.is("/message")) {
			User u = r.need();
			List<Object> data = new ArrayList<>();
			boolean logout = false;
			for (Message m : st.messages) {
				if (m.userId == u.id && !m.delivered) {
					m.delivered = true;
					logout |= m.type == 2;
					data.add(Json.obj("id", m.id, "type", m.type,
							"content", Json.write(Json.obj("bookId", m.bookId, "chapterId", m.chapterId)), "time", m.time));
				}
			}
			// a delivered LOGOUT message ends the user's sessions (the account was logged out elsewhere)
			if (logout) {
				st.sessions.values().removeIf(id -> id == u.id);
			}
			return Json.obj("result", true, "status", !data.isEmpty(), "data", data);
		}
		if (r.is("/push")) {
			st.pushes.add(r.str("data"));
			return new Res(200, "text/plain; charset=UTF-8", "true".getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}

	private static Review review(Store st, int id) {
		return st.reviews.stream().filter(v -> v.id == id).findFirst().orElseThrow(() -> new Fail("ob-01", "评论不存在"));
	}

	private static void sortByTime(List<Reply> list, boolean ascending) {
		Comparator<Reply> c = Comparator.comparingLong((Reply p) -> p.time).thenComparingInt(p -> p.id);
		list.sort(ascending ? c : c.reversed());
	}


	private static Map<String, Object> donateJ(Store st, Donation d) {
		return Json.obj("type", d.type, "userName", st.userName(d.userId), "iconUrlSmall", st.avatarUrl(d.userId),
				"count", d.count, "content", d.content, "createTime", Store.fmt(d.time, "yyyy-MM-dd HH:mm:ss"));
	}
}
