// Replacement of the app's web server for this project: logins, registration, profile, VIP state, orders and money history, password reset, phone binding and password change.
package stubs.server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import stubs.server.ReplacementServer.Fail;
import stubs.server.ReplacementServer.Req;
import stubs.server.Store.Ledger;
import stubs.server.Store.Order;
import stubs.server.Store.User;

final class UserApi {
	private UserApi() {
	}

	private static final String[] THIRD = {"", "QQ", "百度", "微信"}; // EnumThirdpartType 1-3

	static Object handle(Store st, Req r) {
		if (r.is("/accounts/login/encode")) {
			User u = st.userByAccount(r.rsa("email"));
			if (u == null || u.password.isEmpty() || !u.password.equals(r.rsa("password"))) {
				throw new Fail("ac-01", "账号或密码错误");
			}
			return login(st, r, u);
		}
		if (r.is("/accounts/third/part/login")) {
			int type = r.num("type", 0);
			String key = type + ":" + r.str("accessToken");
			if (type < 1 || type >= THIRD.length || r.str("accessToken").isEmpty()) {
				throw new Fail("ac-01", "第三方登录失败");
			}
			User u = find(st, x -> x.thirdKey.equals(key));
			if (u == null) {
				u = st.newUser("");
				u.name = THIRD[type] + "用户" + u.id;
				u.thirdKey = key;
				u.from = type;
			}
			return login(st, r, u);
		}
		if (r.is("/accounts/visitor")) {
			String inf = r.cookies.getOrDefault("inf", "");
			User u = inf.isEmpty() ? null : find(st, x -> x.visitor && x.inf.equals(inf));
			if (u == null) {
				u = st.newUser("");
				u.name = "游客" + u.id;
				u.visitor = true;
				u.inf = inf;
			}
			return login(st, r, u);
		}
		if (r.is("/accounts/web/login")) {
			Integer id = st.webLogins.get(r.str("code"));
			if (id == null || !st.users.containsKey(id)) {
				throw new Fail("ac-01", "登录码无效");
			}
			return login(st, r, st.users.get(id));
		}
		if (r.is("/mobile/send")) {
			String mobile = r.rsa("mobile");
			if (!mobile.matches("1\\d{10}")) {
				throw new Fail("ac-01", "手机号码格式不正确");
			}
			boolean taken = st.userByAccount(mobile) != null;
			switch (r.str("from")) {
				case "sign":
				case "bind":
					if (taken) {
						throw new Fail("ac-01", "该手机号已注册");
					}
					break;
				case "forget":
					if (!taken) {
						throw new Fail("ac-01", "该手机号未注册");
					}
					break;
				default:
					throw new Fail("sy-01", "参数错误");
			}
			// Nothing is sent by SMS here: the code is the preset for that number or a fixed
			// default, and it is only printed to standard output, whereas a real SMS endpoint
			// delivers the code to the phone.
			String code = st.smsPreset.getOrDefault(mobile, "123456");
			st.smsCodes.put(mobile, code);
			System.out.println("[server] SMS code for " + mobile + ": " + code);
			return BookApi.ok("message", "验证码已发送");
		}
		if (r.is("/accounts2/register/encode")) {
			String mobile = r.rsa("mobile"), password = checkCode(st, r);
			if (st.userByAccount(mobile) != null) {
				throw new Fail("ac-01", "该手机号已注册");
			}
			User u = st.newUser("书友" + mobile.substring(mobile.length() - 4));
			u.mobile = mobile;
			u.password = password;
			return login(st, r, u);
		}
		if (r.is("/accounts/password/forget")) {
			String password = checkCode(st, r);
			User u = st.userByAccount(r.rsa("mobile"));
			if (u == null) {
				throw new Fail("ac-01", "该手机号未注册");
			}
			u.password = password;
			return BookApi.ok("message", "密码已重置");
		}
		if (r.is("/accounts/bind/mobile")) {
			User u = r.need();
			String mobile = r.rsa("mobile"), password = checkCode(st, r);
			User other = st.userByAccount(mobile);
			if (other != null && other != u) {
				throw new Fail("ac-01", "该手机号已注册");
			}
			u.mobile = mobile;
			u.password = password;
			return BookApi.ok("message", "绑定成功");
		}
		if (r.is("/accounts/modifyPassword")) {
			User u = r.need();
			String password = r.rsa("password");
			if (u.password.isEmpty()) {
				throw new Fail("ac-01", "请先绑定手机号");
			}
			if (!u.password.equals(r.rsa("oldPassword"))) {
				throw new Fail("ac-01", "原密码错误");
			}
			if (password.isEmpty()) {
				throw new Fail("ac-01", "密码不能为空");
			}
			u.password = password;
			return BookApi.ok("message", "密码已修改");
		}
		if (r.is("/accounts/modifyIcon")) {
			User u = r.need();
			byte[] image = r.files.get("iconfile");
			if (image == null || image.length == 0) {
				throw new Fail("sy-01", "没有收到图片");
			}
			u.avatar = image;
			u.icon = "/avatar/" + u.id + ".jpg";
			return BookApi.ok("message", u.icon);
		}
		if (r.is("/accounts/modifyName")) {
			User u = r.need();
			String name = r.str("name");
			if (name.isEmpty() || name.length() > 20) {
				throw new Fail("sy-01", "昵称长度应为1-20个字");
			}
			if (find(st, x -> x != u && x.name.equals(name)) != null) {
				throw new Fail("ac-01", "昵称已被使用");
			}
			u.name = name;
			return BookApi.ok("message", "修改成功");
		}
		if (r.is("/userinfo")) {
			r.need();
			return BookApi.ok();
		}
		if (r.is("/accounts/userinfo")) {
			User u = r.need();
			return BookApi.ok("name", u.name, "money", String.valueOf(u.coins), "monthly", "0", "icon", u.icon,
					"operators", List.of());
		}
		if (r.is("/isVip")) {
			User u = r.need();
			return BookApi.ok("isVip", st.isVip(u), "finishTime", vipEnd(st, u));
		}
		if (r.is("/accounts/userinfo/vip")) {
			User u = r.need();
			return BookApi.ok("vips", Json.list(st.site, "vipPackages"), "isVip", st.isVip(u), "finishTime", vipEnd(st, u));
		}
		if (r.is("/money/(alipay|wxpay|wftpay)4client")) {
			User u = r.need();
			double amount;
			try {
				amount = Double.parseDouble(r.str("amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (!(amount > 0)) {
				throw new Fail("sy-01", "充值金额不正确");
			}
			return launch(r.path.startsWith("/money/alipay") ? 0 : r.path.startsWith("/money/wx") ? 1 : 2, order(st, u, amount, 0));
		}
		if (r.is("/money/(alipay4client|weixin|wftpay4client)/vip")) {
			User u = r.need();
			for (Map<String, Object> p : Json.list(st.site, "vipPackages")) {
				if (Json.i(p, "vip") == r.num("vip", 0)) {
					return launch(r.path.contains("alipay") ? 0 : r.path.contains("weixin") ? 1 : 2,
							order(st, u, Json.i(p, "amount"), Json.i(p, "vip")));
				}
			}
			throw new Fail("sy-01", "没有这个VIP套餐");
		}
		if (r.is("/money/pay/order")) {
			User u = r.need();
			Predicate<Long> in = range(r);
			List<Object> out = new ArrayList<>();
			List<Order> list = new ArrayList<>(st.orders);
			list.sort(Comparator.comparingLong((Order o) -> o.time).reversed());
			list.removeIf(o -> o.userId != u.id || !in.test(o.time));
			for (Order o : BookApi.page(list, 10, r.num("page", 1))) {
				out.add(Json.obj("id", o.id, "createTime", Store.fmt(o.time, "yyyy-MM-dd HH:mm:ss"),
						"operatorName", o.channel, "money", o.amount, "type", 0, "realBi", (int) Math.round(o.amount * 100)));
			}
			return BookApi.ok("datas", out);
		}
		if (r.is("/money/pay/history")) {
			User u = r.need();
			List<Ledger> rows = ledger(st, u, r, l -> l.coins < 0);
			Map<Integer, Integer> perBook = new LinkedHashMap<>();
			int total = 0;
			for (Ledger l : rows) {
				total -= l.coins;
				if (l.type == 2) {
					perBook.merge(l.bookId, -l.coins, Integer::sum);
				}
			}
			List<Object> data = new ArrayList<>();
			perBook.forEach((id, coins) -> data.add(Json.obj("bookId", id, "bookName", st.books.get(id).name, "consume", String.valueOf(coins))));
			return BookApi.ok("balance", String.valueOf(u.coins), "totalMoney", String.valueOf(total), "data", data,
					"vipList", List.of());
		}
		if (r.is("/money/accounts/pay/history/detail/(\\d+)")) {
			User u = r.need();
			int bookId = r.id(1);
			List<Object> items = new ArrayList<>();
			for (Ledger l : BookApi.page(ledger(st, u, r, l -> l.type == 2 && l.bookId == bookId), 10, r.num("page", 1))) {
				items.add(Json.obj("createTime", Store.fmt(l.time, "yyyy-MM-dd HH:mm:ss"),
						"chapterName", st.chapters.get(l.chapterId).name, "price", String.valueOf(-l.coins)));
			}
			return BookApi.ok("data", Json.obj("items", items));
		}
		if (r.is("/accounts/pay/history/detail/(\\d+)")) {
			User u = r.need();
			int type = r.id(1);
			List<Object> out = new ArrayList<>();
			for (Ledger l : BookApi.page(ledger(st, u, r, l -> l.type == type), 10, r.num("pageNo", 1))) {
				out.add(Json.obj("createTime", Store.fmt(l.time, "yyyy-MM-dd HH:mm:ss"), "content", l.content,
						"price", l.coins, "remark", ""));
			}
			return BookApi.ok("datas", out);
		}
		return null;
	}

	/** Opens a session: a new sid cookie and the login body. */
	private static Map<String, Object> login(Store st, Req r, User u) {
		String sid = Crypto.randomHex(16);
		st.sessions.put(sid, u.id);
		r.setCookie = "sid=" + sid + "; Path=/";
		return st.loginJ(u);
	}

	private static User find(Store st, Predicate<User> p) {
		return st.users.values().stream().filter(p).findFirst().orElse(null);
	}

	/** Checks the SMS code sent for the (RSA) mobile and uses it up; answers the (RSA) password. */
	private static String checkCode(Store st, Req r) {
		String mobile = r.rsa("mobile"), password = r.rsa("password");
		if (mobile.isEmpty() || !r.str("code").equals(st.smsCodes.get(mobile))) {
			throw new Fail("ac-01", "验证码错误");
		}
		if (password.isEmpty()) {
			throw new Fail("ac-01", "密码不能为空");
		}
		st.smsCodes.remove(mobile);
		return password;
	}

	private static String vipEnd(Store st, User u) {
		return st.isVip(u) ? Store.fmt(u.vipUntil, "yyyy-MM-dd") : "";
	}

	/** A recharge (vip 0) or VIP order; it stays unpaid. */
	private static Order order(Store st, User u, double amount, int vip) {
		Order o = new Order();
		o.id = ++st.seq;
		o.userId = u.id;
		o.amount = amount;
		o.vip = vip;
		o.time = Store.now();
		st.orders.add(o);
		return o;
	}

	/** The channel's launch data, dummy values: 0 Alipay, 1 WeChat, 2 WFT. */
	private static Map<String, Object> launch(int channel, Order o) {
		String what = o.vip > 0 ? " VIP" + o.vip + "个月" : "";
		o.channel = new String[] {"支付宝", "微信支付", "威富通"}[channel] + what;
		if (channel == 0) {
			// The order string carries no sign field, unlike the signed order string the Alipay
			// app SDK expects.
			return BookApi.ok("orderInfo", "out_trade_no=" + o.id + "&total_fee=" + o.amount + "&subject=读书币" + what, "payUrl", "");
		}
		if (channel == 1) {
			// The sign field is a fixed placeholder, not the signature that WeChat Pay requires
			// over these parameters, computed with the merchant key.
			return BookApi.ok("message", Json.write(Json.obj("appid", "wx0000000000000000", "partnerid", "0000000000",
					"prepayid", "prepay" + o.id, "package", "Sign=WXPay", "noncestr", Crypto.randomHex(8),
					"timestamp", String.valueOf(o.time / 1000), "sign", "unsigned")));
		}
		return BookApi.ok("token_id", "wft" + o.id);
	}

	/** begindate/enddate (yyyy-MM-dd or yyyy-M-d, inclusive); a missing or bad date leaves that side open. */
	private static Predicate<Long> range(Req r) {
		long from = day(r.str("begindate"), 0, Long.MIN_VALUE), to = day(r.str("enddate"), 1, Long.MAX_VALUE);
		return t -> t >= from && t < to;
	}

	private static long day(String s, int plusDays, long open) {
		try {
			String[] p = s.split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).plusDays(plusDays)
					.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return open;
		}
	}

	private static List<Ledger> ledger(Store st, User u, Req r, Predicate<Ledger> p) {
		Predicate<Long> in = range(r);
		List<Ledger> list = new ArrayList<>();
		for (int i = st.ledger.size() - 1; i >= 0; i--) {
			Ledger l = st.ledger.get(i);
			if (l.userId == u.id && in.test(l.time) && p.test(l)) {
				list.add(l);
			}
		}
		return list;
	}

}
