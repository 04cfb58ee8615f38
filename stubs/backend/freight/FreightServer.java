// Stand-in for the freight platform's HTTP server, which can't be had here (in-memory, JDK HTTP server).
package freight;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import freight.Records.Car;
import freight.Records.CarSource;
import freight.Records.CoinRecord;
import freight.Records.Comment;
import freight.Records.Deal;
import freight.Records.Goods;
import freight.Records.Invite;
import freight.Records.Keyed;
import freight.Records.Location;
import freight.Records.Note;
import freight.Records.Order;
import freight.Records.Upload;
import freight.Records.User;

import static freight.Records.AUTHING;
import static freight.Records.BOUND_DRIVER;
import static freight.Records.DRIVER;
import static freight.Records.NONE;
import static freight.Records.NORMAL;
import static freight.Records.UNPASS;

/**
 * Stand-in for the freight platform's HTTP server, which can't be had: every call the driver app
 * makes (/mobile/app/NAME.m), uploads (/mobile/res/ID.jpg) and the bank's payment page
 * (/mobile/pay/page.m), with in-memory state. Every answer is HTTP 200
 * {"code":int,"maxTime":str|null,"data":str|null}. What no user of the app can do (shippers,
 * operators, companies, the bank) is done through the public setup methods.
 */
public class FreightServer {

	/** Page size of the cargo, deal and completed-order lists. */
	private static final int PAGE = 30;
	private static final long CODE_MILLIS = 30 * 60 * 1000L, LOCATION_MILLIS = 10 * 60 * 1000L;
	private static final String APP = "/mobile/app/", RES = "/mobile/res/", PAY = "/mobile/pay/page.m";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Gson envelopeGson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private ExecutorService pool;
	private int port;

	// state
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Deal> deals = new ArrayList<Deal>();
	private final List<CarSource> carSources = new ArrayList<CarSource>();
	private final List<Note> notes = new ArrayList<Note>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<CoinRecord> coinRecords = new ArrayList<CoinRecord>();
	private final Map<String, Invite> invites = new HashMap<String, Invite>();
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private final Map<String, Location> locations = new HashMap<String, Location>();
	/** phoneNumber + ":" + type -> {code, millis} */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final List<String> suggestions = new ArrayList<String>();
	private int next = 100;
	private long seq;

	// configuration (set through the setup methods)
	private float tonPrice = 5f, volumePrice = 2f;
	private int registerAward = 500, passAuditAward = 1000, shareAward = 200, inviteFriendAward = 500;
	private String latestVersion, latestUrl, latestContent;

	/** An answer: code, maxTime and data (JSON text or plain text). */
	static final class Reply {
		final int code;
		final String maxTime, data;

		Reply(int code, String maxTime, String data) {
			this.code = code;
			this.maxTime = maxTime;
			this.data = data;
		}
	}

	/** Ends a call with an error code (data null). */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	public static void main(String[] args) throws IOException {
		FreightServer s = new FreightServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("freight server stand-in on http://127.0.0.1:" + s.getPort());
	}

	/** Listens on the loopback address; port 0 takes any free port. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					FreightServer.this.handle(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					Http.send(ex, 500, String.valueOf(e));
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		if (pool != null)
			pool.shutdownNow();
		server = null;
		pool = null;
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, Http.Part> files = new HashMap<String, Http.Part>();
		Map<String, String> p;
		try {
			p = Http.params(ex, files);
		} catch (IllegalArgumentException e) {
			p = null; // undecodable parameters
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		host = "http://" + (host == null ? "127.0.0.1:" + port : host);
		if (path.startsWith(APP) && path.endsWith(".m")) {
			Reply r;
			synchronized (this) {
				try {
					if (p == null)
						throw new Fail(2);
					r = call(path.substring(APP.length(), path.length() - 2), p, files, host);
				} catch (Fail f) {
					r = new Reply(f.code, null, null);
				} catch (NumberFormatException e) {
					r = new Reply(2, null, null);
				}
			}
			if (r == null) {
				Http.send(ex, 404, "no such call");
				return;
			}
			JsonObject env = new JsonObject();
			env.addProperty("code", r.code);
			env.addProperty("maxTime", r.maxTime);
			env.addProperty("data", r.code == 1 || r.code == 32 ? r.data : null);
			Http.send(ex, 200, "application/json; charset=utf-8", envelopeGson.toJson(env).getBytes(StandardCharsets.UTF_8));
		} else if (p == null) {
			Http.send(ex, 400, "bad request");
		} else if (path.startsWith(RES)) {
			Upload up;
			boolean allowed;
			synchronized (this) {
				String id = path.substring(RES.length());
				up = uploads.get(id.endsWith(".jpg") ? id.substring(0, id.length() - 4) : id);
				User owner = up == null ? null : users.get(up.ownerId);
				allowed = up != null && (!up.safe || owner != null && owner.userId.equals(p.get("userId"))
						&& owner.token != null && owner.token.equals(p.get("token")));
			}
			if (up == null)
				Http.send(ex, 404, "not found");
			else if (!allowed)
				Http.send(ex, 403, "forbidden");
			else
				Http.send(ex, 200, up.contentType, up.bytes);
		} else if (path.equals(PAY)) {
			String page = payPage(p);
			if (page == null)
				Http.send(ex, 404, "not found");
			else
				Http.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		} else {
			Http.send(ex, 404, "not found");
		}
	}

	private Reply call(String name, Map<String, String> p, Map<String, Http.Part> files, String host) {
		switch (name) {
		case "sendCode": return sendCode(p);
		case "register": return register(p);
		case "login": return login(p);
		case "resetPassword": return resetPassword(p);
		case "changePassword": return changePassword(p);
		case "suggest": return suggest(p);
		case "userMsg": return ok(gson.toJson(auth(p)));
		case "editUserInfo": return editUserInfo(p);
		case "userEdit": return userEdit(p);
		case "carEdit": return carEdit(p);
		case "upload": return upload(p, files, host);
		case "checkUpdate": return checkUpdate(p);
		case "cargoList": return cargoList(p);
		case "dealList": return dealList(p);
		case "payPrice": return payPrice(p);
		case "cargoDetail": return cargoDetail(p, false);
		case "cargoPayedDetail": return cargoDetail(p, true);
		case "toUnionpay": return pay(p, host, "银联");
		case "toAbcpay": return pay(p, host, "农业银行");
		case "continuePay": return continuePay(p, host);
		case "delUnPay": return delUnPay(p);
		case "unPayList": return orderList(p, 0);
		case "unLoadList": return orderList(p, 1);
		case "driveUnSureList": return orderList(p, 2);
		case "unCommentList": return orderList(p, 3);
		case "completedList": return orderList(p, 4);
		case "notifyCargor": return notifyCargor(p);
		case "getCode": return getCode(p);
		case "cargoAffirm": return cargoAffirm(p);
		case "shareOrder": return shareOrder(p);
		case "commentCargor": return commentCargor(p);
		case "orderComment": return orderComment(p);
		case "commentList": return commentList(p);
		case "myCarList": return myCarList(p);
		case "submitCar": return saveCar(p, true);
		case "editCar": return saveCar(p, false);
		case "cancelCar": return cancelCar(p);
		case "deleteCar": return deleteCar(p);
		case "msgList": return msgList(p);
		case "heart": return heart(p);
		case "location": return location(p);
		case "sign": return sign(p);
		case "acceptCompay": return acceptCompany(p);
		case "accept": return accept(p);
		case "coinInfo": return coinInfo(p);
		case "coinAward": return coinAward(p);
		case "inviteContent": return inviteContent(p);
		case "coinRecords": return coinRecords(p);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- account

	private Reply sendCode(Map<String, String> p) {
		String phone = phone(p);
		int type = integer(p, "type");
		if (type != 0 && type != 1)
			throw new Fail(2);
		boolean known = byPhone(phone) != null;
		if (type == 0 && known)
			throw new Fail(11);
		if (type == 1 && !known)
			throw new Fail(5);
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(phone + ":" + type, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		return ok(code);
	}

	/** Uses up the code sent to the phone for that purpose, or fails with 8. */
	private void checkCode(String phone, int type, String code) {
		String[] sent = codes.get(phone + ":" + type);
		if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_MILLIS)
			throw new Fail(8);
		codes.remove(phone + ":" + type);
	}

	private Reply register(Map<String, String> p) {
		String phone = phone(p);
		String code = need(p, "validCode"), password = need(p, "password");
		User inviter = null;
		if (p.get("inviteCode") != null && (inviter = byPhone(p.get("inviteCode"))) == null)
			throw new Fail(2);
		if (byPhone(phone) != null)
			throw new Fail(11);
		checkCode(phone, 0, code);
		User u = newUser(phone, null, DRIVER);
		u.password = password;
		credit(u, registerAward, "注册奖励", "注册成功，获得奖励");
		if (inviter != null)
			credit(inviter, inviteFriendAward, "邀请好友奖励", "您邀请的用户" + phone + "已注册");
		return ok(null);
	}

	private Reply login(Map<String, String> p) {
		User u = byPhone(need(p, "phoneNumber"));
		if (u == null || u.password == null || !u.password.equals(need(p, "password")))
			throw new Fail(4);
		u.token = token();
		JsonObject o = new JsonObject();
		o.addProperty("token", u.token);
		o.addProperty("userId", u.userId);
		return ok(o.toString());
	}

	private Reply resetPassword(Map<String, String> p) {
		String phone = phone(p);
		String code = need(p, "validCode"), password = need(p, "password");
		User u = byPhone(phone);
		if (u == null || u.password == null)
			throw new Fail(5);
		checkCode(phone, 1, code);
		u.password = password;
		u.token = null;
		return ok(null);
	}

	private Reply changePassword(Map<String, String> p) {
		User u = auth(p);
		String old = need(p, "oldPassword"), password = need(p, "password");
		if (!old.equals(u.password))
			throw new Fail(4);
		u.password = password;
		return ok(null);
	}

	private Reply suggest(Map<String, String> p) {
		User u = auth(p);
		suggestions.add(now() + " " + u.userId + " " + need(p, "content"));
		return ok(null);
	}

	// ---------------------------------------------------------------- profile and authentication

	private Reply editUserInfo(Map<String, String> p) {
		User u = auth(p);
		u.head = or(p.get("head"), u.head);
		u.email = or(p.get("email"), u.email);
		u.phoneNumberSecond = or(p.get("phoneNumberSecond"), u.phoneNumberSecond);
		u.address = or(p.get("address"), u.address);
		u.detailAddress = or(p.get("detailAddress"), u.detailAddress);
		return ok(null);
	}

	private Reply userEdit(Map<String, String> p) {
		User u = auth(p);
		String name = need(p, "name"), idcard = need(p, "idcard");
		String idcardImg = or(p.get("idcardImg"), u.idcardImg);
		String drivercarImg = or(p.get("drivercarImg"), u.drivercarImg);
		String jobcardImg = or(p.get("jobcardImg"), u.jobcardImg);
		if (idcardImg == null || drivercarImg == null || jobcardImg == null)
			throw new Fail(2);
		u.name = name;
		u.idcard = idcard;
		u.idcardImg = idcardImg;
		u.drivercarImg = drivercarImg;
		u.jobcardImg = jobcardImg;
		u.docState = AUTHING;
		recompute(u);
		return ok(null);
	}

	private Reply carEdit(Map<String, String> p) {
		User u = auth(p);
		String dbid = p.get("dbid");
		if (dbid != null && (u.autocar == null || !dbid.equals(u.autocar.dbid)))
			throw new Fail(u.autocar == null ? 5 : 6);
		String plate = need(p, "plateNumber");
		int carType = integer(p, "carType");
		float carLength = number(p, "carLength"), carLoad = number(p, "carLoad");
		Car c = u.autocar != null ? u.autocar : new Car();
		String license = or(p.get("drivingLicenseImg"), c.drivingLicenseImg);
		String certificate = or(p.get("operationCertificateImg"), c.operationCertificateImg);
		String insurance = or(p.get("vehicleInsuranceImg"), c.vehicleInsuranceImg);
		if (license == null || certificate == null || insurance == null)
			throw new Fail(2);
		if (u.autocar == null) {
			c.dbid = "c" + id();
			c.userId = u.userId;
			c.createTime = now();
			u.autocar = c;
		}
		c.plateNumber = plate;
		c.carType = carType;
		c.carLength = carLength;
		c.carLoad = carLoad;
		c.drivingLicenseImg = license;
		c.operationCertificateImg = certificate;
		c.vehicleInsuranceImg = insurance;
		c.carHead = or(p.get("carHead"), c.carHead);
		c.auditState = AUTHING;
		c.updateTime = now();
		recompute(u);
		return ok(null);
	}

	/** NORMAL when documents and car are approved, UNPASS/AUTHING when either is, else NONE. */
	private void recompute(User u) {
		int car = u.autocar == null ? NONE : u.autocar.auditState, doc = u.docState;
		if (doc == UNPASS || car == UNPASS)
			u.auditState = UNPASS;
		else if (doc == AUTHING || car == AUTHING)
			u.auditState = AUTHING;
		else
			u.auditState = doc == NORMAL && car == NORMAL ? NORMAL : NONE;
		if (u.auditState == NORMAL && !u.passAuditAwarded) {
			u.passAuditAwarded = true;
			credit(u, passAuditAward, "认证奖励", "认证通过，获得奖励");
		}
	}

	private Reply upload(Map<String, String> p, Map<String, Http.Part> files, String host) {
		User u = auth(p);
		Http.Part part = files.get("file");
		if (part == null || part.bytes.length == 0)
			throw new Fail(2);
		Upload up = new Upload();
		up.id = "f" + id() + Long.toHexString(random.nextLong() & 0xffffffL);
		up.ownerId = u.userId;
		up.safe = "1".equals(p.get("safe"));
		up.contentType = part.contentType != null && part.contentType.startsWith("image/") ? part.contentType : "image/jpeg";
		up.bytes = part.bytes;
		uploads.put(up.id, up);
		return ok(host + RES + up.id + ".jpg");
	}

	private Reply checkUpdate(Map<String, String> p) {
		String version = need(p, "version");
		if (latestVersion == null || compareVersions(latestVersion, version) <= 0)
			return ok(null);
		JsonObject o = new JsonObject();
		o.addProperty("version", latestVersion);
		o.addProperty("url", latestUrl);
		o.addProperty("content", latestContent);
		return new Reply(32, null, o.toString());
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] v, int i) {
		if (i >= v.length)
			return 0;
		String digits = v[i].replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	// ---------------------------------------------------------------- goods and deals

	private Reply cargoList(Map<String, String> p) {
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : goods.values())
			if (orderable(g) && matches(g.startAddress, p.get("startAddress")) && matches(g.endAddress, p.get("endAddress")))
				list.add(g);
		String[] maxTime = new String[1];
		JsonArray out = new JsonArray();
		for (Goods g : page(list, p, maxTime))
			out.add(goodsJson(g, false));
		return new Reply(1, maxTime[0], out.toString());
	}

	private Reply dealList(Map<String, String> p) {
		List<Deal> list = new ArrayList<Deal>();
		for (Deal d : deals)
			if (matches(d.startAddress, p.get("startAddress")) && matches(d.endAddress, p.get("endAddress")))
				list.add(d);
		String[] maxTime = new String[1];
		List<Deal> out = page(list, p, maxTime);
		return new Reply(1, maxTime[0], gson.toJson(out));
	}

	/**
	 * Paging by seq (sent as maxTime, opaque to the app): refresh "0" without maxTime = newest page;
	 * with maxTime M = the oldest page of the items newer than M; refresh "1" = the items up to M
	 * after the count the app holds.
	 */
	private <T extends Keyed> List<T> page(List<T> items, Map<String, String> p, String[] maxTime) {
		Collections.sort(items, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				return Long.compare(b.seq, a.seq);
			}
		});
		String m = p.get("maxTime");
		Long max = m == null ? null : Long.valueOf(m);
		List<T> out = new ArrayList<T>();
		if (!"1".equals(p.get("refresh")) && max != null) {
			for (int i = items.size() - 1; i >= 0 && out.size() < PAGE; i--)
				if (items.get(i).seq > max)
					out.add(items.get(i));
			maxTime[0] = out.isEmpty() ? m : String.valueOf(out.get(out.size() - 1).seq);
			return out;
		}
		List<T> held = new ArrayList<T>();
		for (T t : items)
			if (max == null || t.seq <= max)
				held.add(t);
		int from = "1".equals(p.get("refresh")) ? Math.min(held.size(), Math.max(0, integerOr(p, "count", 0))) : 0;
		out.addAll(held.subList(from, Math.min(held.size(), from + PAGE)));
		maxTime[0] = max != null ? m : held.isEmpty() ? null : String.valueOf(held.get(0).seq);
		return out;
	}

	/** The address holds the filter (a province, a city, or both), ignoring "-" and blanks; no filter matches all. */
	private static boolean matches(String address, String filter) {
		if (filter == null || normal(filter).isEmpty())
			return true;
		return address != null && normal(address).contains(normal(filter));
	}

	private static String normal(String address) {
		return address.replace("-", "").replaceAll("\\s", "");
	}

	private boolean orderable(Goods g) {
		return g.takenBy == null && g.validTime != null && g.validTime.compareTo(now()) > 0;
	}

	/** Goods fields; the contacts only for a paid order's driver. */
	private JsonObject goodsJson(Goods g, boolean contacts) {
		JsonObject o = gson.toJsonTree(g).getAsJsonObject();
		if (!contacts)
			for (String key : new String[] { "name", "phoneNumber", "takeGoodsAddress", "consignee", "consigneePhoneNumber" })
				o.remove(key);
		return o;
	}

	/** The goods in order form: goods fields plus the order's. */
	private JsonObject orderJson(Order o) {
		JsonObject row = goodsJson(goods.get(o.goodsId), o.state >= 1);
		row.addProperty("orderId", o.orderId);
		row.addProperty("payId", o.payId);
		row.addProperty("infoFee", o.infoFee);
		row.addProperty("carLoad", o.carLoad);
		row.addProperty("buyTon", Math.round(o.carLoad));
		row.addProperty("createTime", o.createTime);
		return row;
	}

	/** What anyone may see of a user. */
	private JsonObject userJson(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.userId);
		o.addProperty("type", u.type);
		o.addProperty("name", u.name);
		o.addProperty("head", u.head);
		o.addProperty("phoneNumber", u.phoneNumber);
		o.addProperty("credit", u.credit);
		o.addProperty("orderCount", u.orderCount);
		return o;
	}

	private Reply payPrice(Map<String, String> p) {
		auth(p);
		JsonObject o = new JsonObject();
		o.addProperty("tonPrice", tonPrice);
		o.addProperty("volumePrice", volumePrice);
		return ok(o.toString());
	}

	/** Public detail, or a paid order's. */
	private Reply cargoDetail(Map<String, String> p, boolean paid) {
		Goods g = goods(p);
		Order order = null;
		if (paid) {
			User u = auth(p);
			for (Order o : orders)
				if (o.goodsId.equals(g.id) && o.driverId.equals(u.userId) && o.state >= 1)
					order = o;
			if (order == null)
				throw new Fail(6);
		}
		int count = 0;
		for (Comment c : comments)
			if (c.becomment.equals(g.userId))
				count++;
		JsonObject o = new JsonObject();
		o.add("goodsUser", userJson(users.get(g.userId)));
		JsonObject detail = order == null ? goodsJson(g, false) : orderJson(order);
		if (order != null)
			detail.addProperty("createTime", g.createTime);
		o.add("goods", detail);
		o.addProperty("commentCount", count);
		return ok(o.toString());
	}

	// ---------------------------------------------------------------- payment and orders

	/** Info fee: the larger of the ton rate and the volume share (as the app computes it). */
	private float infoPrice(Goods g, float ton) {
		float total = Math.max(g.startTon, g.endTon);
		float byTon = tonPrice * ton;
		float byVolume = total > 0 ? volumePrice * ton * g.volume / total : 0;
		return Math.max(byTon, byVolume);
	}

	/** Orders the goods: coins (at most half the fee, within the usable balance) and the rest by bank. */
	private Reply pay(Map<String, String> p, String host, String channel) {
		User u = auth(p);
		if (u.auditState != NORMAL)
			throw new Fail(9);
		Goods g = goods(p);
		if (p.get("driverId") != null && !p.get("driverId").equals(u.userId))
			throw new Fail(6);
		if (p.get("shipperId") != null && !p.get("shipperId").equals(g.userId))
			throw new Fail(2);
		if (!orderable(g))
			throw new Fail(49);
		float load = number(p, "carLoad"), fee = number(p, "msgPrice"), online = number(p, "onlineRmb");
		boolean outside = g.endTon > g.startTon ? load < g.startTon || load > g.endTon : Math.abs(load - g.startTon) > 0.001f;
		if (outside || Math.abs(fee - infoPrice(g, load)) > 0.011f)
			throw new Fail(2);
		Order old = unpaid(u, g.id);
		int coins = Math.round((fee - online) * 100);
		if (coins < 0)
			throw new Fail(2);
		if (coins > Math.round(fee * 50) || coins > usable(u) + (old == null ? 0 : old.coins))
			throw new Fail(10);
		orders.remove(old);
		Order o = new Order();
		o.payId = id();
		o.orderId = LocalDateTime.now().format(DAY) + o.payId;
		o.goodsId = g.id;
		o.driverId = u.userId;
		o.shipperId = g.userId;
		o.carLoad = load;
		o.infoFee = fee;
		o.coins = coins;
		o.onlineRmb = Math.round(online * 100) / 100f;
		o.channel = channel;
		o.key = token();
		o.createTime = now();
		o.seq = ++seq;
		orders.add(o);
		if (Math.round(online * 100) <= 0) {
			paid(o);
			return ok(null);
		}
		return ok(payUrl(host, o));
	}

	private String payUrl(String host, Order o) {
		return host + PAY + "?payId=" + o.payId + "&k=" + o.key;
	}

	private Reply continuePay(Map<String, String> p, String host) {
		User u = auth(p);
		Goods g = goods(p);
		Order o = unpaid(u, g.id);
		if (o == null)
			throw new Fail(5);
		if (!orderable(g))
			throw new Fail(49);
		return ok(payUrl(host, o));
	}

	private Reply delUnPay(Map<String, String> p) {
		User u = auth(p);
		int payId = integer(p, "payId");
		Order order = null;
		for (Order o : orders)
			if (o.payId == payId)
				order = o;
		if (order == null)
			throw new Fail(5);
		if (!order.driverId.equals(u.userId))
			throw new Fail(6);
		if (order.state != 0)
			throw new Fail(7);
		orders.remove(order);
		return ok(null);
	}

	/** The caller's orders in a state, latest change first; completed ones paged by count. */
	private Reply orderList(Map<String, String> p, int state) {
		User u = auth(p);
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders)
			if (o.driverId.equals(u.userId) && o.state == state)
				list.add(o);
		Collections.sort(list, new Comparator<Order>() {
			@Override
			public int compare(Order a, Order b) {
				return Long.compare(b.seq, a.seq);
			}
		});
		if (state == 4) {
			int from = "1".equals(p.get("refresh")) ? Math.min(list.size(), Math.max(0, integerOr(p, "count", 0))) : 0;
			list = list.subList(from, Math.min(list.size(), from + PAGE));
		}
		JsonArray out = new JsonArray();
		for (Order o : list)
			out.add(orderJson(o));
		return ok(out.toString());
	}

	private Reply notifyCargor(Map<String, String> p) {
		User u = auth(p);
		Order o = order(p, u);
		if (o.state != 1 && o.state != 2)
			throw new Fail(7);
		Goods g = goods.get(o.goodsId);
		note(o.shipperId, 0, String.valueOf(id()), u.userId, "司机提醒", "司机" + or(u.name, u.phoneNumber) + "提醒您处理订单"
				+ o.orderId + "（" + g.goodsName + "）", null);
		return ok(null);
	}

	private Reply getCode(Map<String, String> p) {
		User u = auth(p);
		Order o = order(p, u);
		if (o.state != 2)
			throw new Fail(7);
		o.validCode = String.valueOf(1000 + random.nextInt(9000));
		o.codeTime = System.currentTimeMillis();
		return ok(o.validCode);
	}

	private Reply cargoAffirm(Map<String, String> p) {
		User u = auth(p);
		Order o = order(p, u);
		if (o.state >= 3)
			throw new Fail(22);
		if (o.state != 2)
			throw new Fail(7);
		String code = need(p, "validCode");
		if (o.validCode == null || !o.validCode.equals(code) || System.currentTimeMillis() - o.codeTime > CODE_MILLIS)
			throw new Fail(8);
		o.resId = p.get("resId");
		o.validCode = null;
		changeState(o, 3);
		return ok(null);
	}

	private Reply shareOrder(Map<String, String> p) {
		User u = auth(p);
		Order o = order(p, u);
		if (o.state < 3)
			throw new Fail(7);
		Goods g = goods.get(o.goodsId);
		if (!u.shareAwarded) {
			u.shareAwarded = true;
			credit(u, shareAward, "分享奖励", "首次分享订单，获得奖励");
		}
		return ok("我在货运平台完成了一单运输：" + g.startAddress + " → " + g.endAddress + "，" + g.goodsName + " " + o.carLoad
				+ "吨，订单号" + o.orderId + "。邀请码：" + u.phoneNumber);
	}

	private Reply commentCargor(Map<String, String> p) {
		User u = auth(p);
		Order o = order(p, u);
		int type = integer(p, "type");
		if (type != 0 && type != 1)
			throw new Fail(2);
		return ok(userJson(users.get(type == 1 ? o.shipperId : o.driverId)).toString());
	}

	private Reply orderComment(Map<String, String> p) {
		User u = auth(p);
		Order o = order(p, u);
		if (o.state != 3)
			throw new Fail(7);
		int type = integer(p, "type");
		if (!o.shipperId.equals(need(p, "becomment")) || type < 0 || type > 2)
			throw new Fail(2);
		Comment c = new Comment();
		c.id = id();
		c.orderId = o.orderId;
		c.userId = u.userId;
		c.name = u.name;
		c.head = u.head;
		c.becomment = o.shipperId;
		c.type = type;
		c.content = p.get("content");
		c.createTime = now();
		comments.add(c);
		// credit: average of good 5, normal 3, bad 1
		User shipper = users.get(o.shipperId);
		int sum = 0, n = 0;
		for (Comment x : comments)
			if (x.becomment.equals(shipper.userId)) {
				sum += 1 + 2 * x.type;
				n++;
			}
		shipper.credit = Math.round((float) sum / n);
		o.completedTime = now();
		changeState(o, 4);
		return ok(null);
	}

	private Reply commentList(Map<String, String> p) {
		String userId = need(p, "userId");
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments)
			if (c.becomment.equals(userId))
				list.add(0, c);
		return ok(gson.toJson(list));
	}

	/** Bank payment or coins only: the goods is taken, a deal made, the car source dealt. */
	private void paid(Order o) {
		Goods g = goods.get(o.goodsId);
		User driver = users.get(o.driverId);
		g.takenBy = o.orderId;
		if (o.coins > 0)
			debit(driver, o.coins, "信息费抵扣", "订单" + o.orderId + "（" + g.goodsName + "）抵扣信息费");
		Deal d = new Deal();
		d.startAddress = g.startAddress;
		d.endAddress = g.endAddress;
		d.goodsName = g.goodsName;
		d.type = g.type;
		d.startTon = g.startTon;
		d.endTon = g.endTon;
		d.price = g.price;
		if (driver.autocar != null) {
			d.carType = driver.autocar.carType;
			d.carLength = driver.autocar.carLength;
			d.carLoad = driver.autocar.carLoad;
		}
		d.createTime = now();
		d.seq = ++seq;
		deals.add(d);
		for (CarSource c : carSources)
			if (c.userId.equals(driver.userId) && c.orderState == 0 && c.deleted == 0) {
				c.orderState = 1;
				c.updateTime = now();
			}
		driver.orderCount++;
		users.get(o.shipperId).orderCount++;
		changeState(o, 1);
	}

	private static final String[] STATE_TITLES = { "订单待支付", "订单已支付", "货物已装车", "已确认收货", "订单已完成" };

	/** Moves the order on and tells the driver (type 2: msgId goodsId, busId the state). */
	private void changeState(Order o, int state) {
		o.state = state;
		o.seq = ++seq;
		Goods g = goods.get(o.goodsId);
		note(o.driverId, 2, g.id, null, STATE_TITLES[state], "订单" + o.orderId + "：" + g.startAddress + " → " + g.endAddress + "，"
				+ g.goodsName, String.valueOf(state));
	}

	// ---------------------------------------------------------------- car sources

	private Reply myCarList(Map<String, String> p) {
		User u = auth(p);
		String since = p.get("maxTime");
		List<CarSource> list = new ArrayList<CarSource>();
		for (CarSource c : carSources)
			if (c.userId.equals(u.userId) && (since == null || c.updateTime.compareTo(since) >= 0))
				list.add(0, c);
		Collections.sort(list, new Comparator<CarSource>() {
			@Override
			public int compare(CarSource a, CarSource b) {
				return b.updateTime.compareTo(a.updateTime);
			}
		});
		return ok(gson.toJson(list));
	}

	private Reply saveCar(Map<String, String> p, boolean submit) {
		User u = auth(p);
		if (u.auditState != NORMAL)
			throw new Fail(9);
		CarSource c;
		if (submit) {
			c = new CarSource();
		} else {
			c = carSource(u, integer(p, "carSourceId"));
			if (c.orderState == 1)
				throw new Fail(7);
		}
		int carType = integer(p, "carType"), hours = integer(p, "validHours");
		float carLoad = number(p, "carLoad"), carLength = number(p, "carLength"), hopePrice = number(p, "hopePrice");
		String contact = need(p, "contact");
		ArrayList<String> phones = new ArrayList<String>();
		for (String phone : need(p, "carSourceContact").split(","))
			if (!phone.trim().isEmpty())
				phones.add(phone.trim());
		if (hopePrice <= 0 || hours <= 0 || phones.isEmpty())
			throw new Fail(2);
		String now = now();
		if (submit) {
			c.id = id();
			c.userId = u.userId;
			c.createTime = now;
			carSources.add(c);
		}
		c.currentLocation = p.get("currentLocation");
		c.hopeAddress = p.get("hopeAddress");
		c.carType = carType;
		c.carLoad = carLoad;
		c.carLength = carLength;
		c.hopePrice = hopePrice;
		c.contact = contact;
		c.carSourceContact = phones;
		c.validTime = LocalDateTime.now().plusHours(hours).format(TIME);
		c.updateTime = now;
		c.orderState = 0;
		c.deleted = 0;
		// one active source per driver
		for (CarSource other : carSources)
			if (other != c && other.userId.equals(u.userId) && other.orderState == 0 && other.deleted == 0) {
				other.orderState = 2;
				other.updateTime = now;
			}
		JsonObject o = new JsonObject();
		if (submit) {
			o.addProperty("id", c.id);
			o.addProperty("createTime", c.createTime);
		}
		o.addProperty("updateTime", c.updateTime);
		o.addProperty("validTime", c.validTime);
		return ok(o.toString());
	}

	private Reply cancelCar(Map<String, String> p) {
		User u = auth(p);
		CarSource c = carSource(u, integer(p, "id"));
		if (c.orderState != 0 || c.deleted != 0)
			throw new Fail(7);
		c.orderState = 2;
		c.updateTime = now();
		return ok(null);
	}

	private Reply deleteCar(Map<String, String> p) {
		User u = auth(p);
		CarSource c = carSource(u, integer(p, "id"));
		if (c.orderState == 1)
			throw new Fail(7);
		c.deleted = 1;
		c.updateTime = now();
		return ok(null);
	}

	private CarSource carSource(User u, int id) {
		for (CarSource c : carSources)
			if (c.id == id) {
				if (!c.userId.equals(u.userId))
					throw new Fail(6);
				return c;
			}
		throw new Fail(5);
	}

	// ---------------------------------------------------------------- messages, heartbeat, invitations

	/** The caller's undelivered messages, oldest first; they count as delivered from now on. */
	private Reply msgList(Map<String, String> p) {
		User u = auth(p);
		List<Note> list = new ArrayList<Note>();
		for (Note n : notes)
			if (n.userId.equals(u.userId) && !n.delivered) {
				n.delivered = true;
				list.add(n);
			}
		return ok(gson.toJson(list));
	}

	/** 34 when messages wait; 36 when the driver is on the road and the position is stale. */
	private Reply heart(Map<String, String> p) {
		User u = auth(p);
		for (Note n : notes)
			if (n.userId.equals(u.userId) && !n.delivered)
				return new Reply(34, null, null);
		boolean busy = false;
		for (Order o : orders)
			busy |= o.driverId.equals(u.userId) && (o.state == 1 || o.state == 2);
		for (CarSource c : carSources)
			busy |= c.userId.equals(u.userId) && c.orderState == 0 && c.deleted == 0 && c.validTime.compareTo(now()) > 0;
		Location l = locations.get(u.userId);
		if (busy && (l == null || System.currentTimeMillis() - l.time > LOCATION_MILLIS))
			return new Reply(36, null, null);
		return ok(null);
	}

	private Reply location(Map<String, String> p) {
		User u = auth(p);
		Location l = new Location();
		l.latitude = Double.parseDouble(need(p, "latitude"));
		l.longitude = Double.parseDouble(need(p, "longitude"));
		l.address = p.get("address");
		l.time = System.currentTimeMillis();
		locations.put(u.userId, l);
		return ok(null);
	}

	private Reply sign(Map<String, String> p) {
		User u = auth(p);
		int id = integer(p, "msgId");
		for (Note n : notes)
			if (n.id == id) {
				if (!n.userId.equals(u.userId))
					throw new Fail(6);
				n.delivered = true;
				return ok(null);
			}
		throw new Fail(5);
	}

	private Invite invite(Map<String, String> p, User u) {
		Invite i = invites.get(need(p, "id"));
		if (i == null)
			throw new Fail(5);
		if (!i.driverId.equals(u.userId))
			throw new Fail(6);
		return i;
	}

	private Reply acceptCompany(Map<String, String> p) {
		User u = auth(p);
		User company = users.get(invite(p, u).companyId);
		JsonObject o = new JsonObject();
		o.addProperty("id", company.userId);
		o.addProperty("name", company.name);
		o.addProperty("head", company.head);
		o.addProperty("phoneNumber", company.phoneNumber);
		return ok(o.toString());
	}

	private Reply accept(Map<String, String> p) {
		User u = auth(p);
		Invite i = invite(p, u);
		int state = integer(p, "state");
		if (state != 1 && state != 2)
			throw new Fail(2);
		if (i.state != 0)
			throw new Fail(7);
		i.state = state;
		if (state == 1) {
			u.type = BOUND_DRIVER;
			u.companyId = i.companyId;
		}
		note(i.companyId, 0, i.id, u.userId, state == 1 ? "司机已接受邀请" : "司机已拒绝邀请", "司机" + or(u.name, u.phoneNumber)
				+ (state == 1 ? "接受了您的邀请" : "拒绝了您的邀请"), null);
		return ok(null);
	}

	// ---------------------------------------------------------------- coins

	/** Balance minus the coins held by unpaid orders. */
	private int usable(User u) {
		int held = 0;
		for (Order o : orders)
			if (o.driverId.equals(u.userId) && o.state == 0)
				held += o.coins;
		return u.coins - held;
	}

	private Reply coinInfo(Map<String, String> p) {
		User u = auth(p);
		JsonObject o = new JsonObject();
		o.addProperty("count", u.coins);
		o.addProperty("usefulCount", usable(u));
		return ok(o.toString());
	}

	private Reply coinAward(Map<String, String> p) {
		User u = auth(p);
		JsonObject o = new JsonObject();
		o.addProperty("count", u.coins);
		o.addProperty("registerAward", registerAward);
		o.addProperty("passAuditAward", passAuditAward);
		o.addProperty("passAuditAwarded", u.passAuditAwarded);
		o.addProperty("shareAward", shareAward);
		o.addProperty("shareAwarded", u.shareAwarded);
		o.addProperty("inviteFriendAward", inviteFriendAward);
		return ok(o.toString());
	}

	private Reply inviteContent(Map<String, String> p) {
		User u = auth(p);
		String text = "我在用货运平台司机端找货、接单，注册时填写我的邀请码" + u.phoneNumber + "，注册即得奖励。";
		return ok(latestUrl == null ? text : text + "下载：" + latestUrl);
	}

	private Reply coinRecords(Map<String, String> p) {
		User u = auth(p);
		int type = integerOr(p, "type", -1);
		List<CoinRecord> list = new ArrayList<CoinRecord>();
		for (CoinRecord r : coinRecords)
			if (r.userId.equals(u.userId) && (type == -1 || r.type == type))
				list.add(0, r);
		return ok(gson.toJson(list));
	}

	private void credit(User u, int amount, String title, String content) {
		coins(u, amount, 0, title, content);
	}

	private void debit(User u, int amount, String title, String content) {
		coins(u, amount, 1, title, content);
	}

	/** Books coins with a record and a message (type 5 income, 6 expense). */
	private void coins(User u, int amount, int type, String title, String content) {
		if (amount <= 0)
			return;
		u.coins += type == 0 ? amount : -amount;
		CoinRecord r = new CoinRecord();
		r.id = id();
		r.userId = u.userId;
		r.type = type;
		r.count = amount;
		r.title = title;
		r.content = content;
		r.createTime = now();
		coinRecords.add(r);
		note(u.userId, type == 0 ? 5 : 6, String.valueOf(r.id), null, title, content, null);
	}

	// ---------------------------------------------------------------- bank page

	/** The bank's page of an order: billing is not rebuilt, so it shows the payment as unpaid. */
	private synchronized String payPage(Map<String, String> p) {
		Order order = null;
		for (Order o : orders)
			if (String.valueOf(o.payId).equals(p.get("payId")) && o.key.equals(p.get("k")))
				order = o;
		if (order == null)
			return null;
		String state = order.state == 0 ? "未支付" : "已支付";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + state + "</title></head><body>" + "<h3>" + order.channel
				+ "支付</h3><p>订单号：" + order.orderId + "</p><p>商品：" + esc(goods.get(order.goodsId).goodsName) + "</p><p>应付金额："
				+ String.format(Locale.ROOT, "%.2f", order.onlineRmb) + "元</p><p id=\"state\">" + state + "</p></body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- helpers

	private Reply ok(String data) {
		return new Reply(1, null, data);
	}

	/** The user whose token is sent, or 3. */
	private User auth(Map<String, String> p) {
		User u = session(p);
		if (u == null)
			throw new Fail(3);
		return u;
	}

	private User session(Map<String, String> p) {
		User u = p.get("userId") == null ? null : users.get(p.get("userId"));
		return u != null && u.token != null && u.token.equals(p.get("token")) ? u : null;
	}

	private Goods goods(Map<String, String> p) {
		Goods g = goods.get(need(p, "goodsId"));
		if (g == null)
			throw new Fail(5);
		return g;
	}

	/** The order named by orderId, which must be the caller's. */
	private Order order(Map<String, String> p, User u) {
		String id = need(p, "orderId");
		for (Order o : orders)
			if (o.orderId.equals(id)) {
				if (!o.driverId.equals(u.userId))
					throw new Fail(6);
				return o;
			}
		throw new Fail(5);
	}

	private Order unpaid(User u, String goodsId) {
		for (Order o : orders)
			if (o.goodsId.equals(goodsId) && o.driverId.equals(u.userId) && o.state == 0)
				return o;
		return null;
	}

	private User byPhone(String phone) {
		for (User u : users.values())
			if (u.phoneNumber.equals(phone))
				return u;
		return null;
	}

	private User newUser(String phone, String name, int type) {
		User u = new User();
		u.userId = "u" + id();
		u.phoneNumber = phone;
		u.name = name;
		u.type = type;
		users.put(u.userId, u);
		return u;
	}

	private int note(String userId, int type, String msgId, String sendUser, String title, String content, String busId) {
		Note n = new Note();
		n.id = id();
		n.userId = userId;
		n.type = type;
		n.msgId = msgId;
		n.sendUser = sendUser;
		n.title = title;
		n.content = content;
		n.busId = busId;
		n.createTime = now();
		notes.add(n);
		return n.id;
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null)
			throw new Fail(2);
		return v;
	}

	private static String phone(Map<String, String> p) {
		String phone = need(p, "phoneNumber");
		if (!phone.matches("\\d{11}"))
			throw new Fail(2);
		return phone;
	}

	private static int integer(Map<String, String> p, String key) {
		return Integer.parseInt(need(p, key).trim());
	}

	private static int integerOr(Map<String, String> p, String key, int fallback) {
		return p.get(key) == null ? fallback : integer(p, key);
	}

	private static float number(Map<String, String> p, String key) {
		float f = Float.parseFloat(need(p, key).trim());
		if (Float.isNaN(f) || Float.isInfinite(f))
			throw new Fail(2);
		return f;
	}

	private static String or(String value, String fallback) {
		return value != null ? value : fallback;
	}

	private int id() {
		return ++next;
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	// ---------------------------------------------------------------- setup (shippers, operators, companies, bank)

	/** A shipper or company (type 0 person, 1 company); returns its userId. */
	public synchronized String addShipper(String phoneNumber, String name, int type) {
		if (phoneNumber == null || byPhone(phoneNumber) != null || (type != 0 && type != 1))
			throw new IllegalArgumentException("phone taken or bad type");
		return newUser(phoneNumber, name, type).userId;
	}

	/**
	 * A shipper publishes goods (JSON with the Cargo goods fields: goodsName, type, startAddress,
	 * endAddress, startTon, endTon, volume, price, ...), valid for the given hours; returns its id.
	 */
	public synchronized String publishGoods(String shipperId, String goodsJson, int validHours) {
		User shipper = users.get(shipperId);
		Goods g = gson.fromJson(goodsJson, Goods.class);
		if (shipper == null || shipper.type > 1 || g == null || g.goodsName == null || g.startAddress == null
				|| g.endAddress == null || g.startTon <= 0 || g.volume <= 0 || validHours <= 0)
			throw new IllegalArgumentException("unknown shipper or incomplete goods");
		g.id = "g" + id();
		g.userId = shipperId;
		g.createTime = now();
		g.updateTime = g.createTime;
		g.validTime = LocalDateTime.now().plusHours(validHours).format(TIME);
		g.seq = ++seq;
		goods.put(g.id, g);
		return g.id;
	}

	/** The shipper confirms loading: a paid order (1) becomes loaded (2). */
	public synchronized boolean confirmLoading(String orderId) {
		for (Order o : orders)
			if (o.orderId.equals(orderId) && o.state == 1) {
				changeState(o, 2);
				return true;
			}
		return false;
	}

	/** An operator decides on the driver's documents under review. */
	public synchronized boolean auditDriver(String userId, boolean pass) {
		User u = users.get(userId);
		if (u == null || u.docState != AUTHING)
			return false;
		u.docState = pass ? NORMAL : UNPASS;
		note(userId, 0, null, null, "司机认证", pass ? "您的司机认证已通过" : "您的司机认证未通过，请修改后重新提交", null);
		recompute(u);
		return true;
	}

	/** An operator decides on the driver's car under review. */
	public synchronized boolean auditCar(String userId, boolean pass) {
		User u = users.get(userId);
		if (u == null || u.autocar == null || u.autocar.auditState != AUTHING)
			return false;
		u.autocar.auditState = pass ? NORMAL : UNPASS;
		u.autocar.updateTime = now();
		note(userId, 0, null, null, "车辆认证", pass ? "您的车辆认证已通过" : "您的车辆认证未通过，请修改后重新提交", null);
		recompute(u);
		return true;
	}

	/** The platform sends a notice (type 0 normal, 1 important); returns the message id. */
	public synchronized int sendNotice(String userId, int type, String title, String content) {
		if (!users.containsKey(userId) || (type != 0 && type != 1))
			throw new IllegalArgumentException("unknown user or bad type");
		return note(userId, type, null, null, title, content, null);
	}

	/** A company invites a driver (type-4 message); returns the invitation id. */
	public synchronized String inviteDriver(String companyId, String driverId) {
		User company = users.get(companyId), driver = users.get(driverId);
		if (company == null || company.type != 1 || driver == null || driver.type < DRIVER)
			throw new IllegalArgumentException("unknown company or driver");
		Invite i = new Invite();
		i.id = "i" + id();
		i.companyId = companyId;
		i.driverId = driverId;
		invites.put(i.id, i);
		note(driverId, 4, i.id, companyId, "公司邀请", or(company.name, company.phoneNumber) + "邀请您加入车队", null);
		return i.id;
	}

	/** The company unbinds its driver: personal again, car dropped (type-4 message without sender). */
	public synchronized boolean unbind(String driverId) {
		User u = users.get(driverId);
		if (u == null || u.type != BOUND_DRIVER)
			return false;
		User company = users.get(u.companyId);
		u.type = DRIVER;
		u.companyId = null;
		u.autocar = null;
		recompute(u);
		note(driverId, 4, company.userId, null, "解除绑定", or(company.name, company.phoneNumber) + "已解除与您的绑定", null);
		return true;
	}

	/** The platform forbids a car source, with the reason. */
	public synchronized boolean forbidCarSource(int carSourceId, String msg) {
		for (CarSource c : carSources)
			if (c.id == carSourceId) {
				c.publishState = 1;
				c.msg = msg;
				c.updateTime = now();
				return true;
			}
		return false;
	}

	/** The newest app version, its download URL and notes (checkUpdate answers 32 below it). */
	public synchronized void setLatestVersion(String version, String url, String content) {
		latestVersion = version;
		latestUrl = url;
		latestContent = content;
	}

	/** The bank reports the payment done: the unpaid order becomes paid while its goods are free. */
	public synchronized boolean markPaid(int payId) {
		for (Order o : orders)
			if (o.payId == payId && o.state == 0) {
				if (!orderable(goods.get(o.goodsId)) || o.coins > users.get(o.driverId).coins)
					return false;
				paid(o);
				return true;
			}
		return false;
	}

	/** Info-fee rates in yuan (per ton, per volume share). */
	public synchronized void setRates(float tonPrice, float volumePrice) {
		this.tonPrice = tonPrice;
		this.volumePrice = volumePrice;
	}

	/** Coin awards in hundredths. */
	public synchronized void setAwards(int registerAward, int passAuditAward, int shareAward, int inviteFriendAward) {
		this.registerAward = registerAward;
		this.passAuditAward = passAuditAward;
		this.shareAward = shareAward;
		this.inviteFriendAward = inviteFriendAward;
	}

	/** Feedback received through suggest.m, oldest first ("time userId content"). */
	public synchronized List<String> suggestions() {
		return new ArrayList<String>(suggestions);
	}
}
