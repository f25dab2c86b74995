/*
 * The stub server's in-memory backend (stands in for KanGY's server logic and database): users, tokens, SMS
 * captchas, follows, gold, posts, places, shops, products, news, and each API endpoint's work. See StubServer.
 */
package com.talnenix.kangy.stub;

import java.awt.Color;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Holds all of the stub server's state in memory and does each API call's work against it. call
 * maps an API path to a result, page maps a web path to HTML, and lastSms exposes the latest
 * captcha; all three are synchronized, so every read and change of the shared maps and lists runs
 * one at a time under this object's lock. A refusal is thrown as Fail: code 2 when login is
 * required and missing, code 1 otherwise. One counter numbers every kind of record, and seed fills
 * the demo data at construction through the server's media store.
 */
class Backend {

	/**
	 * Sentinel that call returns for a path it does not handle, kept apart from null, which means
	 * success with no data.
	 */
	static final Object NOT_FOUND = new Object();
	static final int PAGE_SIZE = 10;
	static final String LATEST_VERSION = "1.1";

	/**
	 * code 1 comes from fail() for ordinary refusals, code 2 from me() when no logged-in user is
	 * found; the message is the text returned to the client.
	 */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/**
	 * type is "1" or "2", and a type "2" user gets a shop at registration or upgrade; days counts
	 * consecutive sign-ins, and lastSign is epoch seconds, with 0 meaning never signed in.
	 */
	static class User {
		String id, phone, pwd, nick, sex = "1", sign = "", avatar, type, invite;
		int gold, days;
		long lastSign;
	}

	/**
	 * orig is set only on reposts and always points at a non-repost, because repost follows one
	 * level up. Deleted posts stay in the list and are only hidden. The three sets hold user ids,
	 * so add and remove report duplicates and misses through their return values.
	 */
	static class Post {
		String id, uid, type, cate, content, thumb;
		long time;
		Post orig;
		boolean deleted;
		final Set<String> diggs = new HashSet<>(), reports = new HashSet<>(), shares = new HashSet<>();
		final List<String[]> comments = new ArrayList<>(); // uid, content, time
	}

	/**
	 * state "1" means verified and "0" pending; gold is the daily ad reward as text, parsed when
	 * claimed; earned maps a user id to the last date that user claimed this shop's reward.
	 */
	static class Shop {
		String id, uid, name, address = "", desc = "", banner = "", tel = "", gold = "10", state, ad;
		final List<String[]> goods = new ArrayList<>(); // id, name, image, description
		final Map<String, LocalDate> earned = new HashMap<>();
	}

	static class Place {
		String id, cate, name, image, address, desc, pano;
		final List<String[]> videos = new ArrayList<>(); // name, video_image, video_url
	}

	/**
	 * consume is "0" for earning and "1" for spending. Within this class, earn records type "1"
	 * for sign-in, "2" for a shop reward, "3" for an invite, "4" for registration and "5" for a
	 * share; exch holds gold/10 for spends.
	 */
	static class Gold {
		String id, uid, consume, type, count, shopName = "", exch = "";
		long time;
	}

	/**
	 * The shop-side copy of a spend, listed by /user/getgoldexchangehistory for the shop's user.
	 */
	static class Exchange {
		String id, shopUid, cellphone, gold;
		long time;
	}

	/**
	 * gold and shopUid are filled only for "consume" captchas, binding the code to an amount and
	 * to the shop that asked for it.
	 */
	static class Sms {
		String code, shopUid;
		long expires;
		int gold;
	}

	private final StubServer server;
	private final Random random = new Random();
	/**
	 * One counter for users, shops, goods, posts, places, products, uploads and gold records, so
	 * ids are unique across kinds and grow with creation order.
	 */
	private int nextId = 1;
	private final Map<String, User> users = new LinkedHashMap<>();
	/**
	 * Maps token to user id; a user may hold many tokens at once, since each login adds one.
	 */
	private final Map<String, String> tokens = new HashMap<>();
	/**
	 * Each pair is {follower id, followed id}, kept in the order the follows were made.
	 */
	private final List<String[]> follows = new ArrayList<>(); // follower, followed
	private final List<Post> posts = new ArrayList<>();
	private final Map<String, String[]> cates = new LinkedHashMap<>(); // id -> name, cover
	private final Map<String, String> placeCates = new LinkedHashMap<>(); // id -> name
	private final List<Place> places = new ArrayList<>();
	private final List<Shop> shops = new ArrayList<>();
	private final List<String[]> products = new ArrayList<>(); // name, image, price, cash_rebate, id
	private final List<String[]> news = new ArrayList<>();
	private final List<Gold> golds = new ArrayList<>();
	private final List<Exchange> exchanges = new ArrayList<>();
	private final List<Map<String, String>> suggestions = new ArrayList<>();
	/**
	 * The key joins purpose and phone, so a second request for the same purpose replaces the
	 * earlier code.
	 */
	private final Map<String, Sms> captchas = new HashMap<>(); // purpose:phone
	/**
	 * Latest code per phone, whatever its purpose; read through lastSms(phone).
	 */
	private final Map<String, String> lastSms = new HashMap<>();
	/**
	 * Filled by /user/checkregistersms and emptied for that phone by a successful register.
	 */
	private final Set<String> verifiedPhones = new HashSet<>();
	private String banner;

	/**
	 * Seeding writes images and videos through server.putMedia, so the server must already accept
	 * media when this runs.
	 */
	Backend(StubServer server) {
		this.server = server;
		seed();
	}

	// ---- helpers ----

	static long now() {
		// Epoch seconds; every stored time in this class uses this unit.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Converts in the system default zone, so daily limits (sign-in, shop rewards) roll over at
	 * local midnight.
	 */
	static LocalDate date(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static LocalDate today() {
		return LocalDate.now(ZoneId.systemDefault());
	}

	/** The gold lists' times, shown as sent (GoldAdapter, ExchangeGoldAdapter). */
	static String clock(long seconds) {
		return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()));
	}

	static String s(long n) {
		return String.valueOf(n);
	}

	/**
	 * Takes alternating key and value arguments; the LinkedHashMap keeps the order they were given
	 * for the JSON output.
	 */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Fail fail(String msg) {
		return new Fail(1, msg);
	}

	static void failIf(boolean cond, String msg) {
		if (cond) {
			throw fail(msg);
		}
	}

	/**
	 * Only an absent parameter fails; an empty string is returned as is.
	 */
	static String need(StubServer.Req r, String k, String msg) {
		String v = r.get(k);
		if (v == null) {
			throw fail(msg);
		}
		return v;
	}

	/**
	 * Absent gives def; the value is trimmed, so " 3 " gives 3, and any non-number fails with a
	 * message naming the key.
	 */
	static int intParam(StubServer.Req r, String k, int def) {
		try {
			return r.get(k) == null ? def : Integer.parseInt(r.get(k).trim());
		} catch (NumberFormatException e) {
			throw fail("参数错误：" + k);
		}
	}

	/**
	 * Lowercase hex of the MD5 of the UTF-8 bytes, 32 characters long.
	 */
	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String id() {
		return s(nextId++);
	}

	private String img(String name, Color c, int w, int h) {
		return server.putMedia("/img/" + name + ".jpg", StubServer.jpeg(w, h, c));
	}

	/**
	 * Pages count from 1, and values below 1 act as page 1. With 23 items, page 3 gives from 20
	 * and items 20 to 22; page 5 puts from at 40, clamped to 23, so the result is empty. The copy
	 * keeps callers from changing the backing list.
	 */
	private static <T> List<T> page(List<T> all, StubServer.Req r) {
		int page = Math.max(1, intParam(r, "page", 1));
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	/**
	 * Optional login: null when the token is absent or unknown, since tokens.get then gives null
	 * and the users map has no null key.
	 */
	private User viewer(StubServer.Req r) {
		String t = r.get("token");
		return t == null ? null : users.get(tokens.get(t));
	}

	/**
	 * Required login: refuses with code 2 when viewer finds no user.
	 */
	private User me(StubServer.Req r) {
		User u = viewer(r);
		if (u == null) {
			throw new Fail(2, "请先登录");
		}
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Accepts exactly eleven digits starting with 1.
	 */
	private static String phone(StubServer.Req r) {
		String p = need(r, "cellphone", "手机号不能为空");
		failIf(!p.matches("1\\d{10}"), "手机号格式不正确");
		return p;
	}

	/**
	 * Earlier tokens of the same user stay valid.
	 */
	private String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.id);
		return t;
	}

	private boolean following(String from, String to) {
		for (String[] f : follows) {
			if (f[0].equals(from) && f[1].equals(to)) {
				return true;
			}
		}
		return false;
	}

	private Shop shopOf(User u) {
		for (Shop sh : shops) {
			if (sh.uid.equals(u.id)) {
				return sh;
			}
		}
		return null;
	}

	private Shop myShop(StubServer.Req r) {
		Shop sh = shopOf(me(r));
		failIf(sh == null, "您还不是商户");
		return sh;
	}

	/**
	 * Deleted posts are treated exactly like ids that never existed.
	 */
	private Post post(String id) {
		for (Post p : posts) {
			if (p.id.equals(id) && !p.deleted) {
				return p;
			}
		}
		throw fail("动态不存在或已被删除");
	}

	/**
	 * Walks the list backwards, so results come newest first in creation order.
	 */
	private List<Post> livePosts() {
		List<Post> list = new ArrayList<>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			if (!posts.get(i).deleted) {
				list.add(posts.get(i));
			}
		}
		return list;
	}

	/**
	 * Raises the balance and logs an earn record; the time is a parameter so seeding can backdate
	 * records.
	 */
	private void earn(User u, String type, int count, long time) {
		u.gold += count;
		Gold g = new Gold();
		g.id = id();
		g.uid = u.id;
		g.consume = "0";
		g.type = type;
		g.count = s(count);
		g.time = time;
		golds.add(g);
	}

	/**
	 * A six-digit, zero-padded code valid for 600 seconds (ten minutes), printed to stdout so a
	 * tester can read it, and also stored in lastSms.
	 */
	private String sendSms(String purpose, String phone, int gold, String shopUid) {
		Sms sms = new Sms();
		sms.code = String.format("%06d", random.nextInt(1000000));
		sms.expires = now() + 600;
		sms.gold = gold;
		sms.shopUid = shopUid;
		captchas.put(purpose + ":" + phone, sms);
		lastSms.put(phone, sms.code);
		System.out.println("[SMS] " + phone + " " + sms.code);
		return sms.code;
	}

	/** Checks a captcha and uses it up; refuses a missing, wrong or expired one. */
	private Sms useSms(String purpose, String phone, String code) {
		Sms sms = captchas.get(purpose + ":" + phone);
		failIf(sms == null || code == null || !sms.code.equals(code.trim()), "验证码错误");
		// A wrong code leaves the captcha in place for another try; a matching code is removed
		// before the expiry check, so an expired code also cannot be reused.
		captchas.remove(purpose + ":" + phone);
		failIf(sms.expires < now(), "验证码已过期，请重新获取");
		return sms;
	}

	synchronized String lastSms(String phone) {
		return lastSms.get(phone);
	}

	// ---- JSON views ----

	private Map<String, Object> postJson(Post p, User viewer) {
		// The category name comes from cates, so a post's cate must be a key there. is_digg is 0
		// without a viewer. A repost already carries its original's type, category, text and
		// thumbnail at the top level, and "original" repeats them.
		User u = users.get(p.uid);
		Map<String, Object> m = m("id", p.id, "user_id", p.uid, "nickname", u.nick, "head_image_url", u.avatar,
				"type", p.type, "cate", cates.get(p.cate)[0], "content", p.content,
				"attach_list", Collections.singletonList(p.thumb), "created_time", s(p.time),
				"digg_count", s(p.diggs.size()), "comment_count", s(p.comments.size()),
				"is_digg", viewer != null && p.diggs.contains(viewer.id) ? 1 : 0);
		if (p.orig != null) {
			m.put("original", m("type", p.orig.type, "cate", cates.get(p.orig.cate)[0], "content", p.orig.content,
					"attach_list", Collections.singletonList(p.orig.thumb)));
		}
		return m;
	}

	private List<Object> postList(List<Post> list, User viewer) {
		List<Object> out = new ArrayList<>();
		for (Post p : list) {
			out.add(postJson(p, viewer));
		}
		return out;
	}

	/**
	 * Newest comment first; created_time is epoch seconds as text.
	 */
	private List<Object> commentList(Post p) {
		List<Object> out = new ArrayList<>();
		for (int i = p.comments.size() - 1; i >= 0; i--) {
			String[] c = p.comments.get(i);
			User u = users.get(c[0]);
			out.add(m("user_id", u.id, "nickname", u.nick, "head_image_url", u.avatar, "content", c[1],
					"created_time", c[2]));
		}
		return out;
	}

	private List<Object> goodList(Shop sh) {
		List<Object> out = new ArrayList<>();
		for (String[] g : sh.goods) {
			out.add(m("id", g[0], "name", g[1], "image", g[2], "description", g[3]));
		}
		return out;
	}

	private List<Object> shopList(List<Shop> list) {
		List<Object> out = new ArrayList<>();
		for (Shop sh : list) {
			out.add(m("id", sh.id, "name", sh.name, "address", sh.address, "description", sh.desc,
					"banner_url", sh.banner));
		}
		return out;
	}

	private List<Shop> verifiedShops() {
		List<Shop> list = new ArrayList<>();
		for (Shop sh : shops) {
			if ("1".equals(sh.state)) {
				list.add(sh);
			}
		}
		return list;
	}

	private List<Object> placeList(String cate) {
		List<Object> out = new ArrayList<>();
		for (Place p : places) {
			if (p.cate.equals(cate)) {
				out.add(m("id", p.id, "name", p.name, "image", p.image, "description", p.desc, "address", p.address));
			}
		}
		return out;
	}

	/**
	 * viewer must be non-null; its callers pass the logged-in user, and is_follow is relative to
	 * that user.
	 */
	private List<Object> userList(List<String> ids, User viewer) {
		List<Object> out = new ArrayList<>();
		for (String id : ids) {
			User u = users.get(id);
			out.add(m("id", u.id, "nickname", u.nick, "head_image_url", u.avatar, "sign", u.sign,
					"is_follow", following(viewer.id, u.id) ? 1 : 0));
		}
		return out;
	}

	// ---- web pages ----

	synchronized String page(String path, StubServer.Req r) {
		switch (path) {
		case "/home/index/agreement":
			return html("用户协议", "<p>欢迎使用看广元。注册即表示您同意遵守本协议：发布的图片、视频和文字须为本人拍摄或拥有权利，"
					+ "不得发布违法、侵权或虚假的内容；金币仅可在合作商户消费，不可转让。</p>");
		case "/home/index/goldrule":
			return html("积分规则", "<ul><li>注册赠送10金币，邀请好友注册再得20金币</li><li>每日签到得5金币，连续签到每天多得1金币，最多10金币</li>"
					+ "<li>每个商户的广告金币每天可领取一次</li><li>每条动态首次分享得5金币</li><li>在合作商户消费时10金币抵1元</li></ul>");
		case "/home/index/showfeed": {
			Post p = post(need(r, "id", "参数错误"));
			return html("看广元", "<p>" + users.get(p.uid).nick + "：" + (p.orig != null ? p.orig.content : p.content)
					+ "</p><img src=\"" + (p.orig != null ? p.orig.thumb : p.thumb).replace("_thumb.jpg", ".jpg") + "\"/>");
		}
		case "/home/user/register":
			return html("注册看广元", "<p>下载看广元App，注册时填写邀请码：" + (r.get("code") == null ? "" : r.get("code")) + "</p>");
		case "/home/index/product":
			for (String[] pr : products) {
				// An absent or unknown id finds no product and falls through to the "not found"
				// page.
				if (pr[4].equals(r.get("id"))) {
					return html(pr[0], "<img src=\"" + pr[1] + "\"/><p>价格：￥" + pr[2] + "，返" + pr[3] + "元</p>");
				}
			}
			return html("看广元", "<p>商品不存在</p>");
		default:
			return null;
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	// ---- API ----

	synchronized Object call(String path, StubServer.Req r) {
		switch (path) {
		case "/user/getregistersms": {
			String phone = phone(r);
			// A registered phone is refused before any code is sent, and register checks this
			// again.
			failIf(byPhone(phone) != null, "该手机号已注册");
			sendSms("register", phone, 0, null);
			return null;
		}
		case "/user/checkregistersms": {
			String phone = phone(r);
			useSms("register", phone, need(r, "captcha", "验证码不能为空"));
			// Registration later requires this mark, so checkregistersms must come between
			// getregistersms and register.
			verifiedPhones.add(phone);
			return null;
		}
		case "/user/register":
			return register(r);
		// Unknown phone and wrong password give different messages; each success adds a fresh
		// token.
		case "/user/login": {
			User u = byPhone(phone(r));
			failIf(u == null, "该手机号尚未注册");
			failIf(!u.pwd.equals(need(r, "password", "密码不能为空")), "密码错误");
			return m("id", u.id, "token", newToken(u));
		}
		case "/user/getresetpwdsms": {
			String phone = phone(r);
			failIf(byPhone(phone) == null, "该手机号尚未注册");
			sendSms("resetpwd", phone, 0, null);
			return null;
		}
		case "/user/doresetpwd": {
			String phone = phone(r);
			User u = byPhone(phone);
			failIf(u == null, "该手机号尚未注册");
			String pwd = need(r, "password", "密码不能为空");
			// The password is checked before the captcha, so a too-short password leaves the code
			// usable.
			failIf(pwd.length() < 6, "密码至少6位");
			useSms("resetpwd", phone, r.get("captcha"));
			u.pwd = pwd;
			return null;
		}
		case "/user/getresetmobilesms":
			// The code goes to the phone currently on the account, and doresetmobile checks it
			// against that old phone.
			sendSms("resetmobile", me(r).phone, 0, null);
			return null;
		case "/user/doresetmobile": {
			User u = me(r);
			String phone = phone(r);
			failIf(byPhone(phone) != null, "该手机号已被注册");
			useSms("resetmobile", u.phone, r.get("captcha"));
			u.phone = phone;
			// After the number changes, every token of this user is dropped, so the client must
			// log in again.
			tokens.values().removeIf(u.id::equals);
			return null;
		}
		case "/user/profile":
			return profile(r);
		case "/user/updateprofile":
			return updateProfile(r);
		case "/user/updateavatar": {
			User u = me(r);
			byte[] f = r.files.get("avatar");
			failIf(f == null, "请选择头像");
			u.avatar = server.putMedia("/uploads/avatar" + id() + ".jpg", f);
			return m("head_image_url", u.avatar);
		}
		case "/user/dofollow": {
			User u = me(r), o = users.get(need(r, "id", "参数错误"));
			failIf(o == null, "用户不存在");
			// Compared by identity, which works because the users map keeps one object per id.
			failIf(o == u, "不能关注自己");
			failIf(following(u.id, o.id), "已经关注过了");
			follows.add(new String[] { u.id, o.id });
			return null;
		}
		case "/user/cancelfollow": {
			User u = me(r);
			String other = need(r, "id", "参数错误");
			failIf(!following(u.id, other), "还没有关注该用户");
			follows.removeIf(f -> f[0].equals(u.id) && f[1].equals(other));
			return null;
		}
		case "/user/followlist":
		case "/user/fanslist": {
			User u = me(r);
			// Column 0 is the follower and column 1 the followed: fans match the user in column 1
			// and collect column 0, follows do the opposite. The backwards loop lists the newest
			// follow first.
			boolean fans = path.endsWith("fanslist");
			List<String> ids = new ArrayList<>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				String[] f = follows.get(i);
				if (f[fans ? 1 : 0].equals(u.id)) {
					ids.add(f[fans ? 0 : 1]);
				}
			}
			return userList(page(ids, r), u);
		}
		case "/user/dailyattendance": {
			User u = me(r);
			LocalDate today = today();
			failIf(u.lastSign > 0 && date(u.lastSign).equals(today), "今天已经签到过了");
			// The streak continues only if the last sign-in was yesterday. Example: signed
			// yesterday with days 12 gives days 13 and gold 5 + min(12, 5) = 10; a missed day
			// restarts at days 1 and gold 5. The bonus caps at 10 from the sixth day on.
			u.days = u.lastSign > 0 && date(u.lastSign).equals(today.minusDays(1)) ? u.days + 1 : 1;
			u.lastSign = now();
			int gold = 5 + Math.min(u.days - 1, 5);
			earn(u, "1", gold, u.lastSign);
			return m("continuous_attendance_count", s(u.days), "gold", s(gold));
		}
		case "/user/getgoldhistory": {
			User u = me(r);
			// The cursor may arrive under either parameter name; only ids strictly below it are
			// returned, up to 10, mixing earn and spend records. The backwards scan yields newest
			// first only because ids in golds rise with the list index, which seed keeps true by
			// renumbering.
			String last = r.get("last_earn_id") != null ? r.get("last_earn_id") : r.get("last_comsume_id");
			int cursor = last == null ? Integer.MAX_VALUE : Integer.parseInt(last);
			List<Object> out = new ArrayList<>();
			for (int i = golds.size() - 1; i >= 0 && out.size() < PAGE_SIZE; i--) {
				Gold g = golds.get(i);
				if (g.uid.equals(u.id) && Integer.parseInt(g.id) < cursor) {
					out.add(m("id", g.id, "type", g.type, "consume", g.consume, "count", g.count, "shop_name",
							g.shopName, "exchange_count", g.exch, "created_time", clock(g.time)));
				}
			}
			return out;
		}
		case "/user/getconsumegoldsms": {
			User shopUser = me(r);
			Shop sh = shopOf(shopUser);
			// Only the owner of a verified shop may start a spend. The balance is checked here and
			// again in consumeGold, and the code goes to the customer's phone, bound to this shop
			// user and amount.
			failIf(sh == null || !"1".equals(sh.state), "只有审核通过的商户才能兑换金币");
			String phone = phone(r);
			User c = byPhone(phone);
			failIf(c == null, "该手机号尚未注册");
			int gold = intParam(r, "gold", 0);
			failIf(gold <= 0, "请输入正确的金币数");
			failIf(gold > c.gold, "该用户金币余额不足");
			sendSms("consume", phone, gold, shopUser.id);
			return null;
		}
		case "/user/consumegold":
			return consumeGold(r);
		case "/user/getgoldexchangehistory": {
			User u = me(r);
			// Same cursor paging as the gold history, limited to exchanges where the caller is the
			// shop.
			int cursor = r.get("last_id") == null ? Integer.MAX_VALUE : intParam(r, "last_id", 0);
			List<Object> out = new ArrayList<>();
			for (int i = exchanges.size() - 1; i >= 0 && out.size() < PAGE_SIZE; i--) {
				Exchange e = exchanges.get(i);
				if (e.shopUid.equals(u.id) && Integer.parseInt(e.id) < cursor) {
					out.add(m("id", e.id, "cellphone", e.cellphone, "gold", e.gold, "created_time", clock(e.time)));
				}
			}
			return out;
		}
		case "/user/earnshopgold": {
			User u = me(r);
			Shop sh = shopById(need(r, "shop_id", "参数错误"));
			failIf(!"1".equals(sh.state), "该商户尚未通过审核");
			failIf(sh.uid.equals(u.id), "不能领取自己店铺的金币");
			// One claim per user per shop per local day, and never for one's own shop; the reward
			// is the shop's gold setting, for example 8 for the second seeded shop.
			failIf(today().equals(sh.earned.get(u.id)), "今天已经领取过该商户的金币了");
			sh.earned.put(u.id, today());
			earn(u, "2", Integer.parseInt(sh.gold), now());
			return null;
		}
		case "/feed/lists":
			return postList(page(livePosts(), r), viewer(r));
		case "/feed/getlistbycate": {
			String cate = need(r, "cate_id", "参数错误");
			failIf(!cates.containsKey(cate), "分类不存在");
			List<Post> list = new ArrayList<>();
			for (Post p : livePosts()) {
				if (p.cate.equals(cate)) {
					list.add(p);
				}
			}
			return postList(page(list, r), viewer(r));
		}
		case "/feed/detail": {
			Post p = post(need(r, "id", "参数错误"));
			Map<String, Object> m = postJson(p, viewer(r));
			m.put("commentList", commentList(p));
			return m;
		}
		case "/feed/getfeedcate": {
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, String[]> e : cates.entrySet()) {
				out.add(m("id", e.getKey(), "name", e.getValue()[0], "cover", e.getValue()[1]));
			}
			return out;
		}
		// cancel=1 removes the like; otherwise it adds one. The set's boolean results tell whether
		// there was a like to remove or one already there.
		case "/feed/digg": {
			User u = me(r);
			Post p = post(need(r, "feed_id", "参数错误"));
			if ("1".equals(r.get("cancel"))) {
				failIf(!p.diggs.remove(u.id), "还没有赞过");
			} else if (!p.diggs.add(u.id)) {
				throw fail("已经赞过了");
			}
			return null;
		}
		case "/feed/comment": {
			User u = me(r);
			Post p = post(need(r, "feed_id", "参数错误"));
			String content = need(r, "content", "评论不能为空").trim();
			// Trimmed first, so content of only spaces is refused like a missing one; the reply is
			// the full list, newest first.
			failIf(content.isEmpty(), "评论不能为空");
			p.comments.add(new String[] { u.id, content, s(now()) });
			return m("commentList", commentList(p));
		}
		case "/feed/report": {
			User u = me(r);
			// A user can report a given post only once, since reports is a set of user ids.
			failIf(!post(need(r, "feed_id", "参数错误")).reports.add(u.id), "您已经举报过该动态");
			return null;
		}
		case "/feed/del": {
			User u = me(r);
			Post p = post(need(r, "id", "参数错误"));
			failIf(!p.uid.equals(u.id), "只能删除自己发布的动态");
			// A soft delete: the post drops out of lists and post(id), but reposts keep the fields
			// they copied.
			p.deleted = true;
			return null;
		}
		case "/feed/repost": {
			User u = me(r);
			Post o = post(need(r, "feed_id", "参数错误"));
			Post p = new Post();
			p.id = id();
			p.uid = u.id;
			// Following orig up one level makes a repost of a repost point at the root post, so
			// orig chains never go deeper than one.
			p.orig = o.orig != null ? o.orig : o;
			p.type = p.orig.type;
			p.cate = p.orig.cate;
			p.thumb = p.orig.thumb;
			p.content = p.orig.content; // 转发带着原动态的文字
			p.time = now();
			posts.add(p);
			return null;
		}
		case "/feed/post":
			return newPost(r);
		case "/feed/sharecallback": {
			User u = me(r);
			String id = need(r, "id", "参数错误"), t = need(r, "t", "参数错误");
			String token = r.get("token");
			// The check value must equal md5(t + uppercased token + id), compared without case.
			// The token is non-null here because me(r) already found a user by it.
			failIf(!md5(t + token.toUpperCase() + id).equalsIgnoreCase(need(r, "check", "参数错误")), "签名校验失败");
			Post p = post(id);
			// Gold is paid only on a user's first share of a post; later shares succeed with no
			// reward and no message.
			if (p.shares.add(u.id)) {
				earn(u, "5", 5, now());
				r.msg = "分享成功，获得5金币";
			}
			return null;
		}
		case "/place/getplacecate": {
			List<Object> out = new ArrayList<>();
			for (Map.Entry<String, String> e : placeCates.entrySet()) {
				// Every category comes with its places embedded, in seed order.
				out.add(m("cate_id", e.getKey(), "name", e.getValue(), "placeList", placeList(e.getKey())));
			}
			return out;
		}
		case "/place/getlistbycate": {
			String cate = need(r, "cate_id", "参数错误");
			failIf(!placeCates.containsKey(cate), "分类不存在");
			return placeList(cate);
		}
		case "/place/detail": {
			String id = need(r, "place_id", "参数错误");
			for (Place p : places) {
				if (p.id.equals(id)) {
					List<Object> videos = new ArrayList<>();
					for (String[] v : p.videos) {
						videos.add(m("name", v[0], "video_image", v[1], "video_url", v[2]));
					}
					return m("name", p.name, "image", p.image, "address", p.address, "description", p.desc,
							"panorama_image", p.pano, "panorama_url", p.pano.replace("_pano.jpg", "_pano_full.jpg"),
							"videoList", videos);
				}
			}
			throw fail("景点不存在");
		}
		case "/shop/getlist":
			// Only verified shops appear, paged; /shop/search below returns all matches in one
			// list.
			return shopList(page(verifiedShops(), r));
		case "/shop/search": {
			String key = need(r, "key", "请输入搜索关键字").trim().toLowerCase();
			List<Shop> list = new ArrayList<>();
			for (Shop sh : verifiedShops()) {
				// Joining with newlines stops a key from matching across two fields, unless the
				// key itself contains a newline.
				if ((sh.name + "\n" + sh.desc + "\n" + sh.address).toLowerCase().contains(key)) {
					list.add(sh);
				}
			}
			return shopList(list);
		}
		case "/shop/detail": {
			// With an id, any shop is shown, verified or not; without one, the caller's own shop.
			Shop sh = r.get("id") != null ? shopById(r.get("id")) : myShop(r);
			return m("name", sh.name, "address", sh.address, "description", sh.desc, "banner_url", sh.banner,
					"telephone", sh.tel, "gold", sh.gold, "check_state", sh.state, "good_list", goodList(sh));
		}
		case "/shop/updateprofile": {
			Shop sh = myShop(r);
			String name = need(r, "name", "店铺名称不能为空");
			sh.name = name;
			// Absent address, telephone or description are cleared to ""; an absent banner_url
			// keeps the current banner.
			sh.address = r.get("address") == null ? "" : r.get("address");
			sh.tel = r.get("telephone") == null ? "" : r.get("telephone");
			sh.desc = r.get("description") == null ? "" : r.get("description");
			if (r.get("banner_url") != null) {
				sh.banner = r.get("banner_url");
			}
			return null;
		}
		case "/shop/uploadpicture": {
			me(r);
			byte[] f = r.files.get("picture");
			failIf(f == null, "请选择图片");
			// Requires only a login; the returned URL can be sent later as banner_url or as a
			// good's image.
			return m("picture_url", server.putMedia("/uploads/picture" + id() + ".jpg", f));
		}
		case "/shop/uploadad": {
			Shop sh = myShop(r);
			byte[] f = r.files.get("ad");
			failIf(f == null, "请选择广告图片");
			sh.ad = server.putMedia("/uploads/ad" + id() + ".jpg", f);
			return null;
		}
		case "/shop/addgood": {
			Shop sh = myShop(r);
			String name = need(r, "name", "商品名称不能为空");
			String image = r.get("image");
			// An image URL in the parameters wins over an uploaded file; the upload uses one id
			// and the good gets the next one.
			if (image == null && r.files.get("image") != null) {
				image = server.putMedia("/uploads/good" + id() + ".jpg", r.files.get("image"));
			}
			sh.goods.add(new String[] { id(), name, image == null ? "" : image,
					r.get("description") == null ? "" : r.get("description") });
			return goodList(sh);
		}
		case "/shop/savegood":
		case "/shop/delgood": {
			Shop sh = myShop(r);
			String id = need(r, "id", "参数错误");
			for (String[] g : sh.goods) {
				if (g[0].equals(id)) {
					if (path.endsWith("delgood")) {
						// The return right after the removal ends the loop, so iteration never
						// continues over the changed list.
						sh.goods.remove(g);
					} else {
						g[1] = need(r, "name", "商品名称不能为空");
						g[3] = r.get("description") == null ? "" : r.get("description");
						if (r.get("image") != null) {
							g[2] = r.get("image");
						}
					}
					return goodList(sh);
				}
			}
			throw fail("商品不存在");
		}
		case "/localproduct/getlist": {
			List<Object> out = new ArrayList<>();
			for (String[] p : page(products, r)) {
				// Each purchase link points at the product page that page() renders from the same
				// product id.
				out.add(m("name", p[0], "image", p[1], "price", p[2], "cash_rebate", p[3], "purchase_url",
						server.url() + "/Home/Index/product?id=" + p[4]));
			}
			return out;
		}
		case "/other/gethomepage": {
			List<Object> newsList = new ArrayList<>(), feeds = new ArrayList<>(), placeList = new ArrayList<>();
			for (String[] n : news) {
				newsList.add(m("title", n[0], "url", n[1]));
			}
			for (Post p : livePosts()) {
				// Up to three of the newest live posts that are not reposts, and the first three
				// places in seed order.
				if (feeds.size() < 3 && p.orig == null) {
					feeds.add(m("id", p.id, "title", p.content, "image", p.thumb));
				}
			}
			for (int i = 0; i < 3 && i < places.size(); i++) {
				Place p = places.get(i);
				placeList.add(m("id", p.id, "title", p.name, "image", p.image));
			}
			return m("banner_url", banner, "news", newsList, "feed", feeds, "place", placeList);
		}
		case "/help/checkupdate": {
			r.serverTime = true;
			// A missing version compares as "0", so the update is offered. Example: "1.0.9"
			// against "1.1" differs at the second part, 0 < 1, so the update is offered; "1.1.0"
			// equals "1.1", so the client is told it is current.
			if (compareVersions(r.get("version"), LATEST_VERSION) < 0) {
				return m("url", server.url() + "/download/kangy-" + LATEST_VERSION + ".apk", "feature",
						"看广元 " + LATEST_VERSION + "：\n1. 新增商户金币兑换记录\n2. 动态支持转发\n3. 修复已知问题");
			}
			r.msg = "已是最新版本";
			return null;
		}
		case "/other/suggest": {
			String content = need(r, "content", "意见不能为空");
			// At least one contact field must be present; all parameters are stored, with user_id
			// "" for anonymous senders.
			failIf(r.get("qq") == null && r.get("wechat") == null && r.get("phone") == null && r.get("email") == null, "请留下您的联系方式");
			User u = viewer(r);
			Map<String, String> sug = new HashMap<>(r.p);
			sug.put("content", content);
			sug.put("user_id", u == null ? "" : u.id);
			suggestions.add(sug);
			return null;
		}
		default:
			return NOT_FOUND;
		}
	}

	static int compareVersions(String a, String b) {
		// Missing parts count as 0, so "1.1" equals "1.1.0".
		String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int num(String s) {
		// Keeps only the leading digits: "2beta" gives 2, and "rc1" leaves nothing, so it gives 0.
		String d = s.replaceAll("\\D.*", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	private Shop shopById(String id) {
		for (Shop sh : shops) {
			if (sh.id.equals(id)) {
				return sh;
			}
		}
		throw fail("商户不存在");
	}

	private Object register(StubServer.Req r) {
		String phone = phone(r);
		failIf(byPhone(phone) != null, "该手机号已注册");
		// The phone must already have passed /user/checkregistersms.
		failIf(!verifiedPhones.contains(phone), "请先验证手机号");
		String pwd = need(r, "password", "密码不能为空");
		failIf(!pwd.equals(r.get("repassword")), "两次输入的密码不一致");
		failIf(pwd.length() < 6, "密码至少6位");
		User inviter = null;
		if (r.get("inviter") != null) {
			for (User u : users.values()) {
				// Codes are matched without case after trimming; a code that matches no user
				// refuses the whole registration.
				if (u.invite.equalsIgnoreCase(r.get("inviter").trim())) {
					inviter = u;
				}
			}
			failIf(inviter == null, "邀请码不存在");
		}
		// The verification is spent only after every check passes, so a failed attempt can be
		// retried without a new code.
		verifiedPhones.remove(phone);
		// The nickname ends with the phone's last four digits (substring from index 7 of eleven).
		// A type "2" user gets a pending shop, state "0", so it is left out of shop lists until
		// its state is set to "1".
		User u = newUser(phone, pwd, "用户" + phone.substring(7), "1", "2".equals(r.get("type")) ? "2" : "1", null);
		if (u.type.equals("2")) {
			newShop(u, u.nick + "的店铺", "0");
		}
		// New users start with 10 gold, and a valid inviter earns 20.
		earn(u, "4", 10, now());
		if (inviter != null) {
			earn(inviter, "3", 20, now());
		}
		return m("id", u.id, "token", newToken(u));
	}

	private Object profile(StubServer.Req r) {
		User viewer = viewer(r);
		// Any user can be viewed by id without logging in; without an id the caller's own profile
		// is shown.
		User u = r.get("id") != null ? users.get(r.get("id")) : me(r);
		failIf(u == null, "用户不存在");
		r.serverTime = true;
		// own is true only when the viewer is the profile's user, so only the owner sees the
		// invite code; everyone else gets null.
		boolean own = u == viewer;
		int fans = 0, follow = 0;
		for (String[] f : follows) {
			follow += f[0].equals(u.id) ? 1 : 0;
			fans += f[1].equals(u.id) ? 1 : 0;
		}
		// The streak shows only if the last sign-in was today or yesterday. Seeded 阿花 signed in
		// three days ago, so her profile shows 0 though days holds 2.
		boolean continuing = u.lastSign > 0 && !date(u.lastSign).isBefore(today().minusDays(1));
		List<Object> feeds = new ArrayList<>();
		for (Post p : livePosts()) {
			if (p.uid.equals(u.id)) {
				feeds.add(m("feed_id", p.id, "type", p.type, "image", p.thumb, "created_time", s(p.time)));
			}
		}
		return m("id", u.id, "nickname", u.nick, "head_image_url", u.avatar, "sex", u.sex, "sign", u.sign,
				"type", u.type, "gold", s(u.gold), "follow_count", s(follow), "fans_count", s(fans),
				"is_follow", viewer != null && following(viewer.id, u.id) ? 1 : 0,
				"continuous_attendance_count", s(continuing ? u.days : 0),
				"last_attendance_time", u.lastSign > 0 ? s(u.lastSign) : "",
				"invite_code", own ? u.invite : null, "feed_list", feeds);
	}

	private Object updateProfile(StubServer.Req r) {
		User u = me(r);
		if ("1".equals(r.get("uptoshop"))) {
			// Only a type "1" user with no shop can upgrade; the new shop starts pending.
			failIf(!"1".equals(u.type) || shopOf(u) != null, "您已经是商户了");
			u.type = "2";
			newShop(u, u.nick + "的店铺", "0");
		}
		// Each field changes only when its key is sent, so an empty nickname is refused instead of
		// skipped. Checks run in order, and changes made before a failing check stay.
		if (r.p.containsKey("nickname")) {
			String nick = r.p.get("nickname").trim();
			failIf(nick.isEmpty() || nick.length() > 20, "昵称须为1到20个字");
			u.nick = nick;
		}
		if (r.p.containsKey("sex")) {
			failIf(!r.p.get("sex").matches("[12]"), "性别参数错误");
			u.sex = r.p.get("sex");
		}
		if (r.p.containsKey("sign")) {
			failIf(r.p.get("sign").length() > 60, "签名不能超过60个字");
			u.sign = r.p.get("sign");
		}
		return null;
	}

	private Object consumeGold(StubServer.Req r) {
		User shopUser = me(r);
		String phone = phone(r);
		Sms sms = useSms("consume", phone, r.get("captcha"));
		// A code requested by another shop is refused with the same message as a wrong code.
		failIf(!shopUser.id.equals(sms.shopUid), "验证码错误");
		User c = byPhone(phone);
		failIf(c == null || sms.gold > c.gold, "该用户金币余额不足");
		Shop sh = shopOf(shopUser);
		c.gold -= sms.gold;
		Gold g = new Gold();
		g.id = id();
		g.uid = c.id;
		g.consume = "1";
		g.type = "1";
		g.count = s(sms.gold);
		g.shopName = sh.name;
		// One yuan per 10 gold, as a plain decimal: 20 gold gives "2", 25 gives "2.5".
		g.exch = new BigDecimal(sms.gold).divide(BigDecimal.TEN).stripTrailingZeros().toPlainString();
		g.time = now();
		golds.add(g);
		addExchange(shopUser, c, g);
		return null;
	}

	/**
	 * The exchange gets its own id but copies count and time from the spend record.
	 */
	private void addExchange(User shopUser, User customer, Gold g) {
		Exchange e = new Exchange();
		e.id = id();
		e.shopUid = shopUser.id;
		e.cellphone = customer.phone;
		e.gold = g.count;
		e.time = g.time;
		exchanges.add(e);
	}

	private Object newPost(StubServer.Req r) {
		User u = me(r);
		String type = need(r, "type", "参数错误");
		// "1" is a photo and "2" a video, and the upload must be a non-empty userfile1 part.
		failIf(!type.equals("1") && !type.equals("2"), "只能发布图片或视频");
		String cate = need(r, "cate_id", "请选择分类");
		failIf(!cates.containsKey(cate), "分类不存在");
		String content = need(r, "content", "添加一点描述吧");
		byte[] file = r.files.get("userfile1");
		failIf(file == null || file.length == 0, "请选择要上传的文件");
		Post p = addPost(u, type, cate, content, file, null, now());
		return m("id", p.id);
	}

	/** A photo post keeps pN.jpg and pN_thumb.jpg; a video post pN.mp4 and its frame pN_thumb.jpg. */
	private Post addPost(User u, String type, String cate, String content, byte[] file, Color c, long time) {
		Post p = new Post();
		p.id = id();
		p.uid = u.id;
		p.type = type;
		p.cate = cate;
		p.content = content;
		p.time = time;
		String base = "/uploads/p" + p.id;
		byte[] thumb;
		if (type.equals("1")) {
			server.putMedia(base + ".jpg", file);
			thumb = StubServer.thumbnail(file);
		} else {
			server.putMedia(base + ".mp4", file);
			// A color is passed only while seeding, and then the video thumbnail is a plain
			// colored square. For uploads a frame is taken from the video, with dark gray when
			// none is returned.
			thumb = c != null ? null : StubServer.videoFrame(file);
			if (thumb == null) {
				thumb = StubServer.jpeg(100, 100, c != null ? c : Color.DARK_GRAY);
			}
		}
		// p.thumb keeps the path that putMedia returns, which the JSON views and showfeed use as
		// is.
		p.thumb = server.putMedia(base + "_thumb.jpg", thumb);
		posts.add(p);
		return p;
	}

	private User newUser(String phone, String pwd, String nick, String sex, String type, Color avatar) {
		User u = new User();
		u.id = id();
		u.phone = phone;
		u.pwd = pwd;
		u.nick = nick;
		u.sex = sex;
		u.type = type;
		// Each id owns seven codes, 1000 + id*7 to 1000 + id*7 + 6, so no two users share one; for
		// id 3 the code is one of KG1021 to KG1027.
		u.invite = String.format("KG%04d", 1000 + Integer.parseInt(u.id) * 7 + random.nextInt(7));
		u.avatar = img("head" + u.id, avatar != null ? avatar : Color.LIGHT_GRAY, 64, 64);
		users.put(u.id, u);
		return u;
	}

	/**
	 * Address, description, banner, telephone and ad keep their defaults, and the reward stays
	 * "10".
	 */
	private Shop newShop(User u, String name, String state) {
		Shop sh = new Shop();
		sh.id = id();
		sh.uid = u.id;
		sh.name = name;
		sh.state = state;
		shops.add(sh);
		return sh;
	}

	// ---- seed ----

	private void seed() {
		long now = now(), day = 86400;
		banner = img("banner", new Color(0x2e7d32), 320, 120);
		server.putMedia("/download/kangy-" + LATEST_VERSION + ".apk", "KanGY stand-in package".getBytes(StandardCharsets.UTF_8));
		String[][] cateSeed = { { "1", "风景" }, { "10", "艺术" }, { "2", "美女" }, { "3", "旅行" }, { "4", "美食" },
				{ "5", "微拍" }, { "6", "生活" }, { "11", "家居" } };
		for (int i = 0; i < cateSeed.length; i++) {
			cates.put(cateSeed[i][0], new String[] { cateSeed[i][1],
					img("cate" + cateSeed[i][0], Color.getHSBColor(i / 8f, 0.5f, 0.8f), 100, 100) });
		}

		User ming = newUser("13800000001", "123456", "小明", "1", "1", new Color(0x1565c0));
		User wang = newUser("13800000002", "123456", "老王", "1", "2", new Color(0xef6c00));
		User hua = newUser("13800000003", "123456", "阿花", "2", "1", new Color(0xad1457));
		User lv = newUser("13800000004", "123456", "旅行者", "1", "2", new Color(0x00838f));
		User li = newUser("13800000005", "123456", "李姐", "2", "2", new Color(0x6a1b9a));
		hua.sign = "爱拍照的广元人";
		ming.sign = "看广元，爱广元";
		// 小明 signed in yesterday with a 12-day streak, so his next sign-in makes 13 days and 10
		// gold; 阿花's sign-in three days ago has lapsed, so her next one restarts at 1.
		ming.lastSign = now - day;
		ming.days = 12;
		hua.lastSign = now - 3 * day;
		hua.days = 2;

		Shop s1 = newShop(wang, "老王川菜馆", "1");
		s1.address = "利州区东坝大道18号";
		s1.desc = "正宗川菜，招牌回锅肉和酸菜鱼";
		s1.tel = "08393200001";
		s1.banner = img("shop" + s1.id, new Color(0xc62828), 320, 120);
		Shop s2 = newShop(lv, "剑门豆腐坊", "1");
		s2.address = "剑阁县剑门关镇";
		s2.desc = "剑门豆腐宴，百年老字号";
		s2.tel = "08393200002";
		s2.gold = "8";
		s2.banner = img("shop" + s2.id, new Color(0xf9a825), 320, 120);
		Shop s3 = newShop(li, "嘉陵江茶社", "1");
		s3.address = "利州区滨河路66号";
		s3.desc = "临江品茗，广元七佛贡茶";
		s3.tel = "08393200003";
		s3.gold = "5";
		s3.banner = img("shop" + s3.id, new Color(0x558b2f), 320, 120);
		String[][] goodSeed = { { "回锅肉", "二刀肉配蒜苗，肥而不腻" }, { "酸菜鱼", "嘉陵江鲜鱼，酸辣开胃" }, { "麻婆豆腐", "麻辣鲜香" },
				{ "豆腐宴套餐", "十二道豆腐菜" }, { "卤豆干", "剑门特产，真空包装" }, { "七佛贡茶", "明前绿茶一壶" }, { "茶点拼盘", "米糕、核桃酥" } };
		// Parallel to goodSeed: entry i gives the shop of good i.
		Shop[] goodShop = { s1, s1, s1, s2, s2, s3, s3 };
		for (int i = 0; i < goodSeed.length; i++) {
			String gid = id();
			goodShop[i].goods.add(new String[] { gid, goodSeed[i][0],
					img("good" + gid, Color.getHSBColor(i / 7f, 0.6f, 0.9f), 120, 120), goodSeed[i][1] });
		}

		follows.add(new String[] { ming.id, hua.id });
		follows.add(new String[] { hua.id, ming.id });
		follows.add(new String[] { lv.id, ming.id });
		follows.add(new String[] { li.id, hua.id });

		Object[][] postSeed = { { hua, "1", "1", "剑门关的清晨，云海翻涌" }, { ming, "1", "4", "广元蒸凉面，夏天必吃" },
				{ lv, "2", "3", "翠云廊古柏行，一路走到剑门关" }, { li, "1", "6", "嘉陵江边的午后" },
				{ hua, "2", "5", "千佛崖一分钟" }, { ming, "1", "1", "明月峡栈道" }, { lv, "1", "4", "剑门豆腐宴" },
				{ li, "2", "6", "凤凰楼夜景" }, { hua, "1", "2", "女儿节的花船" }, { ming, "1", "10", "皇泽寺的石刻" },
				{ lv, "1", "3", "昭化古城的石板路" }, { hua, "1", "11", "新家的小阳台" } };
		Post[] seeded = new Post[postSeed.length];
		for (int i = 0; i < postSeed.length; i++) {
			Color c = Color.getHSBColor(i / 12f, 0.55f, 0.85f);
			String type = (String) postSeed[i][1];
			byte[] file = type.equals("1") ? StubServer.jpeg(320, 320, c) : StubServer.sampleVideo();
			// Post i is (12 - i) * 7 hours old, from 84 hours down to 7, so later seeds are newer
			// and lead the newest-first lists.
			long time = now - (postSeed.length - i) * 7 * 3600L;
			seeded[i] = addPost((User) postSeed[i][0], type, (String) postSeed[i][2], (String) postSeed[i][3], file, c,
					time);
		}
		// The first value indexes seeded, the array of posts just created; each comment is dated
		// 30 minutes after its post.
		String[][] commentSeed = { { "0", ming.id, "太美了！" }, { "0", lv.id, "下周就去" }, { "1", hua.id, "看饿了" },
				{ "2", ming.id, "翠云廊的古柏真壮观" }, { "5", hua.id, "栈道好险" }, { "11", ming.id, "好温馨" } };
		for (String[] c : commentSeed) {
			Post p = seeded[Integer.parseInt(c[0])];
			p.comments.add(new String[] { c[1], c[2], s(p.time + 1800) });
		}
		seeded[0].diggs.addAll(Arrays.asList(ming.id, lv.id, li.id));
		seeded[1].diggs.add(hua.id);
		seeded[2].diggs.addAll(Arrays.asList(hua.id, ming.id));

		placeCates.put("1", "自然风光");
		placeCates.put("2", "人文古迹");
		// cate, name, address, description, number of videos (the last place has neither description nor videos)
		String[][] placeSeed = { { "1", "剑门关", "剑阁县剑门关镇", "剑门天下险，蜀道第一关。", "2" },
				{ "1", "翠云廊", "剑阁县", "古蜀道上的千年古柏长廊。", "1" }, { "1", "明月峡", "朝天区", "嘉陵江畔的古栈道遗址。", "2" },
				{ "2", "皇泽寺", "利州区嘉陵江西岸", "唯一的武则天祀庙。", "1" }, { "2", "千佛崖", "利州区", "南北朝至唐代的摩崖石刻。", "2" },
				{ "2", "昭化古城", "昭化区", "保存完好的三国古城。", "1" }, { "2", "凤凰楼", "利州区凤凰山", "", "0" } };
		for (int i = 0; i < placeSeed.length; i++) {
			Place p = new Place();
			p.id = id();
			p.cate = placeSeed[i][0];
			p.name = placeSeed[i][1];
			p.address = placeSeed[i][2];
			p.desc = placeSeed[i][3];
			Color c = Color.getHSBColor(0.3f + i / 12f, 0.5f, 0.7f);
			p.image = img("place" + p.id, c, 200, 150);
			p.pano = img("place" + p.id + "_pano", c.darker(), 300, 100);
			// Stored under the name that /place/detail builds from the preview path.
			server.putMedia("/img/place" + p.id + "_pano_full.jpg", StubServer.jpeg(600, 200, c.darker()));
			for (int k = 1; k <= Integer.parseInt(placeSeed[i][4]); k++) {
				String v = "/media/place" + p.id + "_v" + k;
				p.videos.add(new String[] { p.name + "视频" + k, img("place" + p.id + "_v" + k, c.brighter(), 160, 90),
						server.putMedia(v + ".mp4", StubServer.sampleVideo()) });
			}
			places.add(p);
		}

		// Each row holds name, price and cash rebate; the image and id are added when the row is
		// stored.
		String[][] productSeed = { { "剑门豆腐干", "25", "2" }, { "广元核桃", "38", "3" }, { "七佛贡茶", "128", "10" },
				{ "青川木耳", "45", "4" }, { "苍溪红心猕猴桃", "60", "5" }, { "旺苍米仓山茶", "88", "8" } };
		for (int i = 0; i < productSeed.length; i++) {
			String pid = id();
			products.add(new String[] { productSeed[i][0],
					img("product" + pid, Color.getHSBColor(0.1f + i / 9f, 0.7f, 0.9f), 150, 150), productSeed[i][1],
					productSeed[i][2], pid });
		}

		news.add(new String[] { "广元女儿节将于九月一日开幕", "http://www.news.example/news/1001.html" });
		news.add(new String[] { "剑门关景区推出夜游新线路", "http://www.news.example/news/1002.html" });
		news.add(new String[] { "嘉陵江滨河步道全线贯通", "http://www.news.example/news/1003.html" });

		// gold: registration, an invite reward, twelve sign-ins, a share, a shop reward and one exchange at 老王川菜馆
		for (User u : users.values()) {
			earn(u, "4", 10, now - 30 * day);
		}
		earn(ming, "3", 20, now - 28 * day);
		for (int k = 1; k <= 12; k++) {
			// Uses the sign-in formula of /user/dailyattendance, dated 12 days ago down to
			// yesterday to match lastSign and days. With the other records, 小明 ends at 10 + 20 +
			// 105 + 5 + 10 - 20 = 130 gold.
			earn(ming, "1", 5 + Math.min(k - 1, 5), now - (13 - k) * day);
		}
		earn(ming, "5", 5, now - 5 * day);
		earn(ming, "2", 10, now - 4 * day);
		Gold g = new Gold();
		g.id = id();
		g.uid = ming.id;
		g.consume = "1";
		g.type = "1";
		g.count = "20";
		g.shopName = s1.name;
		g.exch = "2";
		g.time = now - 3 * day;
		// Writes the spend directly, as consumeGold would, without a captcha.
		ming.gold -= 20;
		golds.add(g);
		addExchange(wang, ming, g);
		// the history pages by id, newest first: ids follow the records' times
		List<String> ids = new ArrayList<>();
		for (Gold x : golds) {
			ids.add(x.id);
		}
		// Records were created out of time order, such as the share five days ago after
		// yesterday's sign-in, so they are sorted by time and the same ids are reassigned in
		// ascending order. The history's "id below cursor" paging needs ids to rise with time.
		golds.sort((x, y) -> Long.compare(x.time, y.time));
		for (int i = 0; i < golds.size(); i++) {
			golds.get(i).id = ids.get(i);
		}
	}
}
