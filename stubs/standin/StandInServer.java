/*
 * Stand-in for the app's server (CommonData.URL), its picture host and its update download, none
 * of which can be had here. It keeps users, workers, comments, orders and calls in memory, seeded
 * from data.json beside this file, serves the files in files/, and answers each method the app
 * sends with the reply shape its parsers read. The app reaches it through the JVM's http.proxyHost
 * and http.proxyPort. Run from the project's root: StandInServer PORT [VERSION]; VERSION defaults
 * to the manifest's versionName.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {
	static final File DIR = new File("stubs/standin");

	private final HttpServer server;
	private final String version;
	private final JSONObject data;
	private final Map<String, String> users = new HashMap<>();
	private final List<JSONObject> workers = new ArrayList<>();
	private final Map<String, List<JSONObject>> comments = new HashMap<>();
	/** Every order, oldest first; status 0 unpaid, 1 paid. */
	public final List<JSONObject> orders = new ArrayList<>();
	/** The params of every addCallRecord. */
	public final List<JSONObject> calls = new ArrayList<>();
	private int sequence;

	public StandInServer(int port, String version) throws Exception {
		data = new JSONObject(read(new File(DIR, "data.json")));
		this.version = version != null ? version : manifestVersion();
		JSONObject seedUsers = data.getJSONObject("users");
		for (String id : names(seedUsers)) {
			users.put(id, seedUsers.getString(id));
		}
		workers.addAll(list(data.getJSONArray("workers")));
		for (String kind : new String[] { "Employer", "Public" }) {
			comments.put(kind, list(data.getJSONObject("comments").getJSONArray(kind)));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]),
				args.length > 1 ? args[1] : null);
		System.out.println("stand-in server on 127.0.0.1:" + server.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8));
				JSONObject param = request.optJSONObject("param");
				String host = exchange.getRequestHeaders().getFirst("Host");
				body = reply(request.getString("method"), param == null ? new JSONObject() : param,
						host).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				String path = exchange.getRequestURI().getPath();
				File file = new File(DIR, "files/" + path.substring(path.lastIndexOf('/') + 1));
				body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				status = file.isFile() ? 200 : 404;
			}
		} catch (Exception e) {
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			status = 400;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** An error reply: the app shows its message. */
	static class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	JSONObject reply(String method, JSONObject p, String host) throws Exception {
		try {
			return answer(method, p, "http://" + host + "/icons/");
		} catch (Fault fault) {
			return new JSONObject().put("message", fault.getMessage());
		}
	}

	private JSONObject answer(String method, JSONObject p, String iconPath) throws Exception {
		String userId = p.optString("userId");
		switch (method) {
		case "queryVersion":
			return new JSONObject().put("version", version);
		case "addCallRecord":
			calls.add(p);
			return new JSONObject();
		case "register":
			if (users.containsKey(userId)) {
				throw new Fault("该号码已注册");
			}
			users.put(userId, p.getString("pwd"));
			return new JSONObject();
		case "login":
			if (!user(userId).equals(p.optString("pwd"))) {
				throw new Fault("密码错误");
			}
			return new JSONObject();
		case "queryUserInfo":
			user(userId);
			return data(new JSONObject().put("orderNum", String.valueOf(ordersOf(userId, -1).size()))
					.put("resultList", data.getJSONArray("coupons")));
		case "queryEmployeeList":
			return page(employees(p), p, new JSONObject().put("iconPath", iconPath));
		case "queryEmployeeDetail":
			return data(new JSONObject().put("iconPath", iconPath).put("resultList",
					new JSONArray().put(entry(worker(p), p.optString("smallClassId")))));
		case "queryEmployerComment":
		case "queryPublicComment":
			worker(p);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject comment : comments.get(method.substring(5, method.length() - 7))) {
				if (comment.getString("employeeId").equals(p.getString("employeeId"))
						&& comment.getString("smallClassId").equals(p.optString("smallClassId"))) {
					found.add(comment);
				}
			}
			return page(found, p, new JSONObject());
		case "addEmployerComment":
		case "addPublicComment":
			worker(p);
			JSONObject comment = new JSONObject().put("commentDate", now()).put("userId", userId);
			for (String key : new String[] { "employeeId", "smallClassId", "content", "score" }) {
				comment.put(key, p.optString(key));
			}
			comments.get(method.substring(3, method.length() - 7)).add(0, comment);
			return new JSONObject();
		case "bookPerson":
			return book(p);
		case "queryOrderCoupon":
			order(p);
			return data(new JSONObject().put("bookId", p.getString("bookId")).put("resultList",
					data.getJSONArray("coupons")));
		case "queryOrderNoPay":
			user(userId);
			return page(ordersOf(userId, 0), p, new JSONObject().put("iconPath", iconPath));
		case "queryOrderPay":
			user(userId);
			return page(ordersOf(userId, 1), p, new JSONObject().put("iconPath", iconPath));
		case "queryOrderHistory":
			user(userId);
			return page(ordersOf(userId, -1), p, new JSONObject().put("iconPath", iconPath));
		case "purchase":
			String tn = next();
			order(p).put("tn", tn).put("purchasePayment", p.getString("payment"));
			return new JSONObject().put("tn", tn);
		case "storePayResultByFront":
			JSONObject order = order(p);
			order.put("payResultFront", p.getString("payResultFront"));
			if ("1".equals(p.getString("payResultFront"))) {
				order.put("status", 1);
			}
			return new JSONObject().put("resultCode", "00");
		default:
			throw new Fault("未知的请求: " + method);
		}
	}

	private JSONObject book(JSONObject p) throws Exception {
		user(p.optString("userId"));
		JSONObject worker = worker(p);
		String smallClassId = p.optString("smallClassId");
		JSONArray smallClass = data.getJSONObject("smallClasses").optJSONArray(smallClassId);
		if (smallClass == null) {
			throw new Fault("没有这个服务类别");
		}
		Date booktime;
		try {
			booktime = new SimpleDateFormat("yyyy-M-d H:m:s").parse(p.optString("booktime"));
		} catch (ParseException e) {
			throw new Fault("预约时间有误");
		}
		JSONObject order = new JSONObject();
		for (String key : new String[] { "userId", "userName", "phone", "address", "otherRequest",
				"couponId" }) {
			order.put(key, p.optString(key));
		}
		for (String key : new String[] { "employeeId", "employeeName", "companyId", "icon", "sex",
				"age", "salary", "salaryUnit" }) {
			order.put(key, worker.getString(key));
		}
		String bigClassId = smallClass.getString(1);
		order.put("bookId", next()).put("payment", worker.getString("salary"))
				.put("orderTime", now()).put("booktime", new Timestamp(booktime.getTime()).toString())
				.put("smallClassId", smallClassId).put("smallClassName", smallClass.getString(0))
				.put("bigClassId", bigClassId)
				.put("bigClassName", data.getJSONObject("bigClasses").getString(bigClassId))
				.put("status", 0);
		orders.add(order);
		return data(new JSONObject().put("bookId", order.getString("bookId")).put("resultList",
				data.getJSONArray("coupons")));
	}

	/** The workers of the asked class and district, in the asked order. */
	private List<JSONObject> employees(JSONObject p) throws Exception {
		String smallClassId = p.optString("smallClassId");
		String districtId = p.optString("districtId", "0");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject worker : workers) {
			boolean inClass = false;
			JSONArray classes = worker.getJSONArray("classes");
			for (int i = 0; i < classes.length(); i++) {
				inClass |= classes.getString(i).equals(smallClassId);
			}
			if (inClass && ("0".equals(districtId) || worker.getString("districtId").equals(districtId))) {
				found.add(entry(worker, smallClassId));
			}
		}
		final String key = new String[] { "employeeId", "score", "age", "salary", "careerTime" }[Math
				.max(0, Math.min(4, p.optInt("sortColumn")))];
		// score and experience go from high to low, age and price from low to high
		final int sign = key.equals("score") || key.equals("careerTime") ? -1 : 1;
		found.sort(new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				String x = a.optString(key), y = b.optString(key);
				return sign * (key.equals("employeeId") ? x.compareTo(y)
						: Double.compare(Double.parseDouble(x), Double.parseDouble(y)));
			}
		});
		return found;
	}

	/** A worker as a list row: its own keys, with the class it is listed in. */
	private JSONObject entry(JSONObject worker, String smallClassId) throws Exception {
		JSONObject entry = new JSONObject(worker.toString());
		entry.remove("classes");
		entry.remove("districtId");
		JSONArray smallClass = data.getJSONObject("smallClasses").optJSONArray(smallClassId);
		if (smallClass != null) {
			entry.put("smallClassId", smallClassId).put("bigClassId", smallClass.getString(1));
		}
		return entry;
	}

	private String user(String userId) throws Fault {
		String pwd = users.get(userId);
		if (pwd == null) {
			throw new Fault("用户不存在");
		}
		return pwd;
	}

	private JSONObject worker(JSONObject p) throws Exception {
		for (JSONObject worker : workers) {
			if (worker.getString("employeeId").equals(p.optString("employeeId"))) {
				return worker;
			}
		}
		throw new Fault("没有这个服务人员");
	}

	private JSONObject order(JSONObject p) throws Exception {
		for (JSONObject order : orders) {
			if (order.getString("bookId").equals(p.optString("bookId"))) {
				return order;
			}
		}
		throw new Fault("没有这个订单");
	}

	/** The user's orders, newest first, of one status or, with -1, all. */
	private List<JSONObject> ordersOf(String userId, int status) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject order : orders) {
			if (order.getString("userId").equals(userId)
					&& (status == -1 || order.getInt("status") == status)) {
				found.add(0, order);
			}
		}
		return found;
	}

	/** The asked page (all rows when no pageIndex is given) with totalSize. */
	private static JSONObject page(List<JSONObject> rows, JSONObject p, JSONObject element)
			throws Exception {
		int size = p.optInt("pageSize", rows.size());
		int from = Math.min(rows.size(), Math.max(0, p.optInt("pageIndex", 1) - 1) * size);
		return data(element.put("totalSize", String.valueOf(rows.size())).put("resultList",
				new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)))));
	}

	private static JSONObject data(JSONObject element) throws Exception {
		return new JSONObject().put("data", new JSONArray().put(element));
	}

	/** Order numbers and trade numbers: today's date and a running count, 14 characters. */
	private String next() {
		return String.format("%tY%<tm%<td%06d", new Date(), ++sequence);
	}

	/** Now, in whole seconds, as java.sql.Timestamp writes it. */
	private static String now() {
		return new Timestamp(System.currentTimeMillis() / 1000 * 1000).toString();
	}

	private static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static List<String> names(JSONObject object) {
		List<String> names = new ArrayList<>();
		for (java.util.Iterator<String> it = object.keys(); it.hasNext();) {
			names.add(it.next());
		}
		return names;
	}

	private static String manifestVersion() throws IOException {
		Matcher m = Pattern.compile("android:versionName=\"([^\"]*)\"")
				.matcher(read(new File("src/main/AndroidManifest.xml")));
		return m.find() ? m.group(1) : "";
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
