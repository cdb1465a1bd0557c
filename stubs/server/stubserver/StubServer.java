// Stand-in for the app's API server (SPEC §3): answers the /appAPI actions from in-memory data seeded by
// stubs/server/seed.json, and serves /img/… placeholder images, /protocol.html and /sms (the SMS stand-in's inbox).
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final String PROTOCOL = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
			+ "<h3>用户协议</h3><p>1. 用户注册时须提供真实的手机号码，并妥善保管账号与验证码。</p>"
			+ "<p>2. 用户购票后请按订单中的取票码到影院取票，已出票的订单不予退换。</p>"
			+ "<p>3. 用户发表的评论须遵守法律法规，不得发布违法或侵权内容。</p>"
			+ "<p>4. 我们依法保护用户的个人信息，未经同意不会向第三方提供。</p></body></html>";
	final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	final Map<String, String> codes = new HashMap<>();
	final JsonObject db;
	final byte[] png;
	final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r);
		t.setDaemon(true);
		return t;
	});

	StubServer(JsonObject seed) throws IOException {
		db = seed;
		for (JsonObject p : all("plans")) {
			p.addProperty("featureTime", LocalDate.now().plusDays(p.get("day").getAsInt()) + " " + s(p, "time") + ":00");
		}
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++) {
			img.setRGB(i % 8, i / 8, 0xcccccc);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		png = out.toByteArray();
	}

	/**
	 * http on 127.0.0.1:80 and, when the keystore named by stub.keystore exists, https on 127.0.0.1:443. Plain sockets,
	 * not com.sun.net.httpserver: that one answers 400 to the raw UTF-8 bytes that HttpURLConnection (Volley) sends.
	 */
	static void boot() {
		try {
			StubServer s = new StubServer(JsonParser.parseString(Files.readString(
					Path.of(System.getProperty("stub.seed", "stubs/server/seed.json")))).getAsJsonObject());
			InetAddress local = InetAddress.getByName("127.0.0.1");
			s.listen(new ServerSocket(80, 50, local));
			String ks = System.getProperty("stub.keystore");
			if (ks == null || !new File(ks).exists()) {
				System.err.println("[stub server] no keystore, https skipped");
				return;
			}
			char[] pw = System.getProperty("stub.storepass", "").toCharArray();
			KeyStore k = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) {
				k.load(in, pw);
			}
			KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			f.init(k, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(f.getKeyManagers(), null, null);
			s.listen(ctx.getServerSocketFactory().createServerSocket(443, 50, local));
		} catch (Exception e) {
			System.err.println("[stub server] " + e);
		}
	}

	void listen(ServerSocket server) {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket so = server.accept();
					pool.execute(() -> serve(so));
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** One GET per connection: the request line's target is read as UTF-8, headers are skipped, the answer closes. */
	void serve(Socket so) {
		try (so) {
			so.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(so.getInputStream());
			String line = readLine(in), target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
			while (!readLine(in).isEmpty()) {
				// headers: the Host names all lead here
			}
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q), type = "application/json; charset=utf-8", body = "";
			Map<String, String> p = query(q < 0 ? "" : target.substring(q + 1));
			int status = 200;
			byte[] bytes = null;
			synchronized (this) {
				if (path.startsWith("/img/")) {
					type = "image/png";
					bytes = png;
				} else if (path.equals("/protocol.html")) {
					type = "text/html; charset=utf-8";
					body = PROTOCOL;
				} else if (path.equals("/sms")) {
					type = "text/plain; charset=utf-8";
					body = codes.getOrDefault(p.get("mobile"), "");
					status = body.isEmpty() ? 404 : 200;
				} else if (path.equals("/appAPI")) {
					try {
						body = GSON.toJson(p.containsKey("enc") && p.containsKey("time_stamp") ? api(p) : err("缺少签名参数"));
					} catch (RuntimeException e) {
						body = GSON.toJson(err(e.toString()));
					}
				} else {
					status = 404;
				}
			}
			bytes = bytes != null ? bytes : body.getBytes(UTF_8);
			OutputStream out = so.getOutputStream();
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			// a broken or empty request: the connection just closes
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(UTF_8);
	}

	/** Query parameters URL-decoded as UTF-8 (raw non-ASCII text stays as it came); a missing one reads as "". */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>() {
			public String get(Object k) {
				return getOrDefault(k, "");
			}
		};
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String v = i < 0 ? "" : kv.substring(i + 1);
			try {
				v = URLDecoder.decode(v, UTF_8);
			} catch (IllegalArgumentException e) {
				// keeps the raw text
			}
			m.put(i < 0 ? kv : kv.substring(0, i), v);
		}
		return m;
	}

	JsonObject api(Map<String, String> p) {
		JsonObject u, c, o;
		String m = p.get("mobile");
		switch (p.get("action")) {
		case "getCityIdByCityName":
			c = find("cities", "cityName", p.get("cityName"));
			return c == null ? err("暂未开通该城市") : ok("data", c);
		case "createCode":
			if (!m.matches("\\d{11}")) {
				return o("result", "err", "msg", "请输入11位手机号码");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			codes.put(m, code);
			System.out.println("[SMS stand-in] " + m + " 验证码 " + code);
			return ok("msg", "验证码已发送");
		case "checkCode":
			return codeOk(m, p.get("code")) ? ok() : err("验证码错误");
		case "login":
			if (!codeOk(p.get("username"), p.get("code"))) {
				return err("验证码错误");
			}
			u = find("users", "mobile", p.get("username"));
			return ok("customer", customer(u != null ? u : newUser(p.get("username"), "")));
		case "register":
			return find("users", "mobile", m) != null ? err("该手机号已注册") : ok("customer", customer(newUser(m, p.get("password"))));
		case "updatePwd":
			u = find("users", "mobile", m);
			if (u == null || !codeOk(m, p.get("code"))) {
				return err(u == null ? "该手机号未注册" : "验证码错误");
			}
			u.addProperty("password", p.get("password"));
			return ok();
		case "customerPage":
			return customerPage(user(p.get("uid")));
		case "clickZan":
			c = find("comments", "_id", p.get("id"));
			if (c == null) {
				return err("评论不存在");
			}
			JsonPrimitive me = new JsonPrimitive(p.get("uid"));
			boolean had = c.getAsJsonArray("like").remove(me);
			if (!had) {
				c.getAsJsonArray("like").add(me);
			}
			return ok("status", had ? "cancel" : "zan");
		case "getMyComments":
			List<String> ids = split(p.get("ids"));
			JsonArray mine = comments(x -> ids.contains(s(x, "uId")));
			return ok("orders", o("pageCount", (mine.size() + 9) / 10, "comments", page(mine, p.get("page"))));
		case "getComments":
			return ok("comments", o("comments", page(comments(x -> s(x, "movieId").equals(p.get("movieId"))), p.get("page"))));
		case "publishComment":
			if (p.get("uId").isEmpty() || p.get("text").isEmpty()) {
				return err("请先登录并填写评论内容");
			}
			c = o("_id", "c" + (db.getAsJsonArray("comments").size() + 1), "createdAt", now(), "like", new JsonArray());
			for (String k : List.of("movieId", "movieName", "pathVerticalS", "uId", "displayName", "image", "text", "score")) {
				c.addProperty(k, p.get(k));
			}
			db.getAsJsonArray("comments").add(c);
			return ok();
		case "cinemaOnMovie":
			JsonArray cs = cinemas(p.get("cityId"), p.get("movieId")), districts = new JsonArray();
			for (JsonElement x : cs) {
				if (!districts.contains(x.getAsJsonObject().get("districtName"))) {
					districts.add(x.getAsJsonObject().get("districtName"));
				}
			}
			return ok("data", o("district", districts, "cinemas", cs));
		case "cinemaOnCity":
			return ok("cinemas", cinemas(p.get("cityId"), null));
		case "movieOnCity":
			JsonArray movies = new JsonArray();
			for (JsonObject x : all("movies")) {
				String id = s(x, "movieId");
				if (!cinemas(p.get("cityId"), id).isEmpty()) {
					movies.add(put(pick(x, "movieId", "movieName", "pathVerticalS", "likeCount"),
							"commentCount", comments(y -> s(y, "movieId").equals(id)).size()));
				}
			}
			return ok("movies", movies);
		case "planOnCinema":
			JsonArray plans = new JsonArray();
			all("plans").stream().filter(x -> s(x, "cinemaId").equals(p.get("cinemaId"))
					&& (p.get("movieId").isEmpty() || s(x, "movieId").equals(p.get("movieId"))))
					.sorted(Comparator.comparing((JsonObject x) -> s(x, "featureTime")))
					.forEach(x -> plans.add(put(pick(x, "planId", "movieId", "featureTime", "hallName", "price"),
							"movieName", s(find("movies", "movieId", s(x, "movieId")), "movieName"))));
			return ok("plans", plans);
		case "seat_info":
			return o("seats", seats(find("plans", "planId", p.get("planId"))));
		case "order_add":
			return orderAdd(p);
		case "getOrder":
			o = find("orders", "orderId", p.get("orderId"));
			return o == null ? err("订单不存在") : ok("order", order(o, false));
		case "getHasPay":
			List<String> payIds = split(p.get("ids"));
			JsonArray orders = new JsonArray();
			for (JsonObject x : newest("orders", "orderTime")) {
				if (!s(x, "uId").isEmpty() && payIds.contains(s(x, "uId"))) {
					orders.add(order(x, true));
				}
			}
			return ok("orders", orders);
		case "order_cancel":
			o = find("orders", "orderId", p.get("orderId"));
			if (o == null || o.get("orderStatus").getAsInt() != 1) {
				return err("该订单无法取消");
			}
			o.addProperty("orderStatus", 2);
			return ok();
		case "feedback":
			String uId = p.get("uId");
			if (!p.get("text").isEmpty()) {
				u = user(uId);
				db.getAsJsonArray("feedbacks").add(o("uId", uId, "content", p.get("text"), "date", now(),
						"byName", u == null ? "用户" : s(u, "displayName"), "isCom", false));
			}
			JsonArray fs = new JsonArray();
			for (JsonObject x : all("feedbacks")) {
				if (s(x, "uId").equals(uId)) {
					fs.add(pick(x, "content", "date", "byName", "isCom"));
				}
			}
			return ok("feedbacks", fs);
		case "checkVersion":
			return put(db.getAsJsonObject("version").deepCopy(), "result", "ok");
		default:
			return err("未知的接口");
		}
	}

	JsonObject customerPage(JsonObject u) {
		if (u == null) {
			return err("用户不存在");
		}
		List<String> ids = strs(u.getAsJsonArray("ids"));
		JsonArray fav = new JsonArray(), saw = new JsonArray();
		for (String id : strs(u.getAsJsonArray("favorites"))) {
			fav.add(put(pick(find("movies", "movieId", id), "movieId", "movieName", "pathVerticalS"),
					"uId", s(u, "uId"), "username", s(u, "displayName")));
		}
		Set<String> seen = new LinkedHashSet<>();
		for (JsonObject x : newest("orders", "orderTime")) {
			int st = x.get("orderStatus").getAsInt();
			if (ids.contains(s(x, "uId")) && (st == 3 || st == 4)) {
				seen.add(s(find("plans", "planId", s(x, "planId")), "movieId"));
			}
		}
		for (String id : seen) {
			saw.add(put(pick(find("movies", "movieId", id), "movieId", "movieName", "pathVerticalS"),
					"uid", s(u, "uId"), "displayName", s(u, "displayName")));
		}
		JsonArray cs = comments(x -> ids.contains(s(x, "uId")));
		return ok("customer", customer(u), "favorites", o("sum", fav.size(), "favorites", fav),
				"sawMovies", o("sum", saw.size(), "movies", saw), "comments", o("sum", cs.size(), "comments", cs));
	}

	/** The hall's grid: graphRow/graphCol from 1, the aisle column after seat column "aisle" left out. */
	JsonArray seats(JsonObject plan) {
		JsonArray a = new JsonArray();
		if (plan == null) {
			return a;
		}
		JsonObject h = hall(plan);
		Set<String> taken = taken(plan);
		int aisle = h.get("aisle").getAsInt();
		for (int r = 1; r <= h.get("rows").getAsInt(); r++) {
			for (int k = 1; k <= h.get("cols").getAsInt(); k++) {
				String no = String.valueOf(r * 100 + k);
				a.add(o("graphRow", r, "graphCol", aisle > 0 && k > aisle ? k + 1 : k, "seatState", taken.contains(no) ? 1 : 0,
						"seatRow", "" + r, "seatCol", "" + k, "seatNo", no));
			}
		}
		return a;
	}

	JsonObject orderAdd(Map<String, String> p) {
		JsonObject plan = find("plans", "planId", p.get("planId"));
		if (plan == null) {
			return o("result", "err", "msg", "场次不存在");
		}
		Set<String> taken = taken(plan);
		for (String no : split(p.get("seatids"))) {
			if (taken.contains(no)) {
				return o("result", "err", "msg", "座位已被占用，请重新选择");
			}
		}
		JsonObject o = o("orderId", String.valueOf(100001 + db.getAsJsonArray("orders").size()), "planId", p.get("planId"),
				"uId", p.get("uId"), "mobile", p.get("getTicketPhone"), "seatids", p.get("seatids"),
				"chooseseats", p.get("chooseseats"), "orderTime", now(), "orderStatus", 1);
		db.getAsJsonArray("orders").add(o);
		return ok("order", order(o, false));
	}

	JsonObject order(JsonObject x, boolean statusAsString) {
		JsonObject plan = find("plans", "planId", s(x, "planId"));
		int n = split(s(x, "seatids")).size();
		String money = new BigDecimal(s(plan, "price")).multiply(BigDecimal.valueOf(n)).toString();
		JsonObject cinema = find("cinemas", "cinemaId", s(plan, "cinemaId"));
		return put(pick(x, "orderId", "orderTime", "mobile", "chooseseats", "orderMsg"), "agio", money, "money", money,
				"count", n, "seatInfo", s(x, "seatids"), "orderStatus", statusAsString ? s(x, "orderStatus") : x.get("orderStatus"),
				"plan", o("cinema", pick(cinema, "cinemaName"), "featureTime", s(plan, "featureTime"), "hallName", s(plan, "hallName"),
						"movie", pick(find("movies", "movieId", s(plan, "movieId")), "movieName")));
	}

	/** Seats of the plan that the seed sold or that a waiting or paid order holds. */
	Set<String> taken(JsonObject plan) {
		Set<String> t = new HashSet<>(strs(plan.getAsJsonArray("sold")));
		for (JsonObject x : all("orders")) {
			int st = x.get("orderStatus").getAsInt();
			if (s(x, "planId").equals(s(plan, "planId")) && (st == 1 || st == 3 || st == 4)) {
				t.addAll(split(s(x, "seatids")));
			}
		}
		return t;
	}

	JsonObject hall(JsonObject plan) {
		for (JsonElement h : find("cinemas", "cinemaId", s(plan, "cinemaId")).getAsJsonArray("halls")) {
			if (s(h.getAsJsonObject(), "hallName").equals(s(plan, "hallName"))) {
				return h.getAsJsonObject();
			}
		}
		return null;
	}

	/** Cinemas of the city; with a movie, only those with a plan of it. */
	JsonArray cinemas(String city, String movie) {
		JsonArray a = new JsonArray();
		for (JsonObject c : all("cinemas")) {
			if (s(c, "cityId").equals(city) && (movie == null || all("plans").stream().anyMatch(
					x -> s(x, "cinemaId").equals(s(c, "cinemaId")) && s(x, "movieId").equals(movie)))) {
				a.add(pick(c, "cinemaId", "cinemaName", "cinemaAddress", "hot", "latitude", "longitude", "districtName"));
			}
		}
		return a;
	}

	/** Comments passing the filter, newest first, with their movie and writer filled in. */
	JsonArray comments(Predicate<JsonObject> f) {
		JsonArray a = new JsonArray();
		for (JsonObject c : newest("comments", "createdAt")) {
			if (f.test(c)) {
				JsonObject m = find("movies", "movieId", s(c, "movieId")), u = user(s(c, "uId"));
				m = m != null ? m : c;
				u = u != null ? u : c;
				a.add(put(pick(c, "_id", "movieId", "text", "score", "createdAt", "like"), "movieName", s(m, "movieName"),
						"pathVerticalS", s(m, "pathVerticalS"),
						"user", o("uId", s(c, "uId"), "displayName", s(u, "displayName"), "image", s(u, "image"))));
			}
		}
		return a;
	}

	static JsonArray page(JsonArray a, String page) {
		int n = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
		JsonArray r = new JsonArray();
		for (int i = (n - 1) * 10; i < Math.min(n * 10, a.size()); i++) {
			r.add(a.get(i));
		}
		return r;
	}

	JsonObject customer(JsonObject u) {
		return put(pick(u, "displayName", "mobile", "image", "info", "ids"), "_id", s(u, "uId"), "username", s(u, "mobile"));
	}

	JsonObject newUser(String mobile, String password) {
		String id = "u" + (db.getAsJsonArray("users").size() + 1);
		JsonArray ids = new JsonArray();
		ids.add(id);
		JsonObject u = o("uId", id, "mobile", mobile, "password", password, "displayName", "用户" + mobile.substring(7),
				"image", "http://api.example/img/" + id + ".png", "ids", ids, "favorites", new JsonArray(),
				"info", o("gender", 0, "birth", "", "identity", "", "marriage", "", "interest", new JsonArray()));
		db.getAsJsonArray("users").add(u);
		return u;
	}

	/** The user that has this id among its ids. */
	JsonObject user(String id) {
		for (JsonObject u : all("users")) {
			if (u.getAsJsonArray("ids").contains(new JsonPrimitive(id))) {
				return u;
			}
		}
		return null;
	}

	boolean codeOk(String mobile, String code) {
		return !code.isEmpty() && code.equals(codes.get(mobile));
	}

	String now() {
		return df.format(new Date());
	}

	List<JsonObject> all(String table) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(table)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	/** Newest first by the date field; for equal dates the later entry first. */
	List<JsonObject> newest(String table, String date) {
		List<JsonObject> l = all(table);
		Collections.reverse(l);
		l.sort(Comparator.comparing((JsonObject x) -> s(x, date)).reversed());
		return l;
	}

	JsonObject find(String table, String key, String value) {
		for (JsonObject x : all(table)) {
			if (s(x, key).equals(value)) {
				return x;
			}
		}
		return null;
	}

	static String s(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
	}

	static List<String> strs(JsonArray a) {
		List<String> l = new ArrayList<>();
		a.forEach(e -> l.add(e.getAsString()));
		return l;
	}

	static List<String> split(String s) {
		return Arrays.asList(s.split(","));
	}

	static JsonObject pick(JsonObject from, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (from != null && from.has(k)) {
				r.add(k, from.get(k).deepCopy());
			}
		}
		return r;
	}

	static JsonObject put(JsonObject r, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			r.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		}
		return r;
	}

	static JsonObject o(Object... kv) {
		return put(new JsonObject(), kv);
	}

	static JsonObject ok(Object... kv) {
		return put(o("result", "ok"), kv);
	}

	static JsonObject err(String message) {
		return o("result", "err", "message", message);
	}
}
