// Replacement of the app's web server for this project: the HTML pages and the placeholder images.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import stubs.server.ReplacementServer.Req;
import stubs.server.ReplacementServer.Res;
import stubs.server.Store.Book;
import stubs.server.Store.User;

final class Pages {
	private Pages() {
	}

	/** Banner colours, /img/banner/1.png onwards. */
	private static final int[] BANNERS = {0x3d5a80, 0x98c1d9, 0xee6c4d, 0x293241, 0x5f0f40, 0x0f4c5c};

	static Object handle(Store st, Req r) {
		if (r.is("/html/(tuijian|xianmian)\\.html")) {
			boolean free = r.path.contains("xianmian");
			Set<Integer> ids = new LinkedHashSet<>();
			for (Map<String, Object> s : free ? st.xianmian : st.template) {
				for (Object o : (List<?>) s.get("items")) {
					int id = o instanceof Map ? Json.i(cast(o), "bookId") : ((Number) o).intValue();
					if (st.books.containsKey(id) && (!free || st.books.get(id).xianMian)) {
						ids.add(id);
					}
				}
			}
			StringBuilder sb = new StringBuilder("<h3>").append(free ? "限时免费" : "精品推荐").append("</h3>\n<ul>\n");
			for (int id : ids) {
				Book b = st.books.get(id);
				// a book link is exactly <root>/book/<id>: the app opens it as a book
				sb.append("<li><a href=\"").append(st.root).append("/book/").append(id).append("\"><img src=\"")
						.append(st.img("/cover/" + id + ".png")).append("\" width=\"45\" height=\"60\"> ")
						.append(html(b.name)).append("</a> ").append(html(st.userName(b.authorId))).append("<br>")
						.append(html(b.introduce)).append("</li>\n");
			}
			return page(free ? "限时免费" : "精品推荐", sb.append("</ul>").toString());
		}
		if (r.is("/html/([a-z]+)\\.html")) {
			Path file = Paths.get("stubs", "server", "data", "html").resolve(r.path.substring(6));
			try {
				return Files.exists(file) ? new Res(200, "text/html; charset=UTF-8", Files.readAllBytes(file)) : null;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		if (r.is("/img/cover/(\\d+)\\.png")) {
			Book b = st.books.get(r.id(1));
			return b == null ? null : png(Crypto.png(90, 120, b.color));
		}
		if (r.is("/img/banner/(\\d+)\\.png")) {
			return r.id(1) < 1 ? null : png(Crypto.png(480, 200, BANNERS[(r.id(1) - 1) % BANNERS.length]));
		}
		if (r.is("/img/avatar/(\\d+)\\.jpg")) {
			User u = st.users.get(r.id(1));
			if (u != null && u.avatar != null) {
				return new Res(200, "image/jpeg", u.avatar);
			}
			return png(Crypto.png(64, 64, 0x607d8b + (r.id(1) % 8) * 0x101010));
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o) {
		return (Map<String, Object>) o;
	}

	private static Res png(byte[] b) {
		return new Res(200, "image/png", b);
	}

	private static Res page(String title, String body) {
		String s = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
		return new Res(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
