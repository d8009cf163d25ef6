/*
 * Stand-in for the remote housing web service (AppWebService.asmx and ProjectService.asmx),
 * which cannot be reached from here. It serves HTTPS on loopback, with a certificate for the
 * service's hosts made by keytool at start and trusted by this JVM alone, behind a loopback
 * proxy that the JVM's https.proxyHost names, so the app's fixed URLs reach it. It answers each
 * call by its name from data.json and the request, and keeps what calls change (passwords,
 * sent codes, read marks) while it runs.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WebServiceStub {

	private static final String[] HOSTS = { "app.example", "service.example", "housing.example",
			"project.example", "housing-app.example", "app.housing.example", "api.housing.example",
			"service.housing.example", "zbapp.housing.example", "projects.housing.example",
			"app.service.example", "projects.service.example" };
	private static KeyStore keys;

	private final JSONObject data;
	private final HttpsServer server;
	private final ServerSocket proxy;
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();

	/** Starts on free loopback ports and makes its proxy the JVM's HTTPS proxy. */
	public static WebServiceStub start() throws IOException {
		WebServiceStub stub = new WebServiceStub();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(stub.proxy.getLocalPort()));
		System.setProperty("http.nonProxyHosts", "");
		return stub;
	}

	/** The service's key and certificate, made once per JVM; this JVM's HTTPS trusts that certificate alone. */
	private static synchronized KeyStore keys() throws Exception {
		if (keys == null) {
			File f = File.createTempFile("webservice", ".p12");
			f.delete();
			f.deleteOnExit();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
					"CN=" + HOSTS[0], "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-storetype", "PKCS12",
					"-keystore", f.getPath(), "-storepass", "webservice").start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new FileInputStream(f), "webservice".toCharArray());
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("service", ks.getCertificate("service"));
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
			keys = ks;
		}
		return keys;
	}

	private WebServiceStub() throws IOException {
		InputStream in = WebServiceStub.class.getResourceAsStream("/data.json");
		try {
			data = new JSONObject(new String(readAll(in), "UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys(), "webservice".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
		proxy = new ServerSocket(0, 50, server.getAddress().getAddress());
		Thread t = new Thread(this::tunnel, "webservice-proxy");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		server.stop(0);
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The proxy: answers each CONNECT and then passes the bytes both ways to the HTTPS server. */
	private void tunnel() {
		while (!proxy.isClosed()) {
			try {
				final Socket client = proxy.accept();
				final InputStream in = client.getInputStream();
				int last = 0, c;
				while (last != 0x0d0a0d0a && (c = in.read()) >= 0) {
					last = last << 8 | c;
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
				final Socket upstream = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
				pipe(in, upstream.getOutputStream(), upstream);
				pipe(upstream.getInputStream(), client.getOutputStream(), client);
			} catch (IOException e) {
				// the proxy was stopped, or a client went away
			}
		}
	}

	private static void pipe(final InputStream in, final OutputStream out, final Socket to) {
		Thread t = new Thread(() -> {
			try {
				in.transferTo(out);
			} catch (IOException e) {
				// the other side closed
			}
			try {
				to.shutdownOutput();
			} catch (IOException e) {
				// already closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The data the service answers from; a test may change it. */
	public JSONObject data() {
		return data;
	}

	/** The last verification code sent to this mobile, as the SMS would show it. */
	public synchronized String codeSentTo(String mobile) {
		for (String[] c : codes.values()) {
			if (c[1].equals(mobile)) {
				return c[2];
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				body = file(path);
				type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				Map<String, String> p = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
				Object reply = call(path.substring(path.lastIndexOf('/') + 1), p);
				if (reply == null) {
					status = 404;
					reply = "";
				}
				body = reply.toString().getBytes("UTF-8");
			}
		} catch (JSONException e) {
			status = 500;
			body = e.toString().getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized Object call(String name, Map<String, String> p) throws JSONException {
		switch (name) {
		case "GetAppVersion":
			return ok().put("version", data.getString("version")).put("app_path", data.getString("apk"));
		case "GetPublicInfoTime":
			return ok().put("rows", newsTimes());
		case "GetStamp": {
			JSONArray rows = newsTimes();
			JSONObject h = data.getJSONObject("households").optJSONObject(p.get("strUserId"));
			if (h != null) {
				rows.put(new JSONObject().put("MODIFYTIME", h.getJSONObject("times").getString("MAINTIMESTAMP")));
			}
			return ok().put("rows", rows);
		}
		case "Checkpassword":
			return checkPassword(p);
		case "initPassWordSend":
			return sendCode(p);
		case "AlterPassWord": {
			String[] c = codes.get(p.get("strID"));
			JSONObject user = user(p.get("strIDCard"));
			if (c == null || user == null || !c[0].equalsIgnoreCase(p.get("strIDCard")) || !c[2].equals(p.get("strVerCode"))) {
				return error("验证码错误!");
			}
			codes.remove(p.get("strID"));
			user.put("password", p.get("strNewPassWord"));
			return ok();
		}
		case "AlterPassWordNoInit": {
			JSONObject user = user(p.get("strIDCard"));
			if (user == null || !user.getString("password").equals(p.get("strOldPassWord"))) {
				return error("原密码错误!");
			}
			user.put("password", p.get("strNewPassWord"));
			return ok();
		}
		case "GetPublicInfoList":
			return newsList(p);
		case "GetPublicInfoDetail": {
			JSONObject n = find(data.getJSONArray("news"), "ID", p.get("strId"));
			return n == null ? error("信息不存在!").put("rows", new JSONArray()) : ok().put("rows", new JSONArray().put(n));
		}
		case "GetBulletin": {
			JSONArray list = new JSONArray();
			JSONArray b = data.getJSONArray("bulletins");
			for (int i = 0; i < b.length(); i++) {
				list.put(pick(b.getJSONObject(i), "Bulletin_ID", "BULLETIN_TITLE"));
			}
			return new JSONObject().put("json", state(new JSONObject().put("list", list)));
		}
		case "GetBulletinDetail": {
			JSONObject b = find(data.getJSONArray("bulletins"), "Bulletin_ID", p.get("BulletinID"));
			return b == null ? new JSONObject().put("state", "0").put("msg", "公告不存在!")
					: state(new JSONArray().put(b));
		}
		case "GetAllXJFProject": {
			JSONArray list = new JSONArray();
			JSONArray pr = data.getJSONArray("projects");
			for (int i = 0; i < pr.length(); i++) {
				list.put(pick(pr.getJSONObject(i), "projectID", "StandardName", "LandName", "Area", "Path"));
			}
			return new JSONObject().put("json", state(new JSONObject().put("list", list)));
		}
		case "GetXFJProjectDetail": {
			JSONObject pr = find(data.getJSONArray("projects"), "projectID", p.get("Project_ID"));
			if (pr == null) {
				return new JSONObject().put("json", new JSONObject().put("state", "0").put("msg", "项目不存在!"));
			}
			JSONObject d = pick(pr, "projectnumber", "Area", "streettown", "loopLocation", "projectlocation", "SZ", "KFDW", "JXDH", "Photo", "License");
			d.put("landname", pr.getString("LandName"));
			return new JSONObject().put("json", state(d));
		}
		default:
			return household(name, p);
		}
	}

	private Object household(String name, Map<String, String> p) throws JSONException {
		JSONObject h = data.getJSONObject("households").optJSONObject(p.get("strUserId"));
		switch (name) {
		case "GetNoLogStatusInfo": {
			JSONArray steps = data.getJSONObject("steps").optJSONArray(p.get("strType"));
			if (steps == null) {
				return error("保障类型错误!");
			}
			JSONArray memo = new JSONArray();
			for (int i = 0; i < steps.length(); i++) {
				// a general note stands as it is, with an empty STEPSTATUS
				memo.put(steps.get(i) instanceof JSONObject ? steps.getJSONObject(i)
						: new JSONObject().put("STEPSTATUS", String.valueOf(i + 1)).put("MEMO", steps.getString(i)));
			}
			return ok().put("memo", memo);
		}
		case "GetCreditDetail":
			for (Iterator<String> it = data.getJSONObject("households").keys(); it.hasNext();) {
				JSONObject c = find(data.getJSONObject("households").getJSONObject(it.next()).getJSONArray("credit"), "ID", p.get("strID"));
				if (c != null) {
					c.put("ISREAD", "1");
					return ok().put("creditinfo", new JSONArray().put(c));
				}
			}
			return error("记录不存在!");
		case "GetGzfBt":
			for (Iterator<String> it = data.getJSONObject("households").keys(); it.hasNext();) {
				JSONObject g = data.getJSONObject("households").getJSONObject(it.next());
				if (g.has("gzf") && g.getJSONObject("gzf").getString("GZFPZFILEID").equals(p.get("strGzfFileId"))) {
					return ok().put("rows", months(g.getJSONObject("rent"), p.get("Start"), p.get("End"), "yyyyMM", "COLLECTIONTIME"));
				}
			}
			return error("资格不存在!");
		}
		if (h == null) {
			return error("获取用户信息失败!").put("rows", new JSONArray());
		}
		switch (name) {
		case "GetUserInfo": {
			JSONObject row = new JSONObject(h.getJSONObject("info").toString());
			JSONObject t = h.getJSONObject("times");
			for (Iterator<String> it = t.keys(); it.hasNext();) {
				String k = it.next();
				row.put(k, t.getString(k));
			}
			if (h.getString("lowest").length() > 0) {
				row.put("ISLOWEST", h.getString("lowest"));
			}
			return ok().put("rows", new JSONArray().put(row));
		}
		case "GetApplyInfo": {
			JSONObject r = ok().put("FamInfo", h.getJSONArray("family")).put("FamHouInfo", h.getJSONArray("estates"))
					.put("CarInfo", h.getJSONArray("cars")).put("GS", h.getJSONArray("gs"))
					.put("InComeInfo", new JSONArray().put(h.getJSONObject("income")));
			if (h.has("gf")) {
				r.put("GF", h.getJSONArray("gf"));
			}
			return r;
		}
		case "GetAllownceInfo":
			return ok().put("RegInfo", new JSONArray().put(h.optJSONObject("reg") == null ? new JSONObject() : h.getJSONObject("reg")))
					.put("AllownceInfo", h.has("allowance") ? months(h.getJSONObject("allowance"), "", "", "yyyy-MM", "YMDATE") : new JSONArray());
		case "GetAllowceDetail":
			return ok().put("rows", h.has("allowance")
					? months(h.getJSONObject("allowance"), p.get("intStart"), p.get("intEnd"), "yyyy-MM", "YMDATE") : new JSONArray());
		case "GetCreditList":
			return ok().put("creditinfo", h.getJSONArray("credit"));
		case "GetStatusInfo": {
			int status = h.getInt("status");
			JSONArray memos = data.getJSONArray("memos");
			JSONArray memo = new JSONArray();
			for (int i = 1; i <= memos.length(); i++) {
				memo.put(new JSONObject().put("STEPSTATUS", String.valueOf(i)).put("MEMO", memos.getString(i - 1)));
			}
			return ok().put("memo", memo).put("stepstatus", new JSONArray().put(new JSONObject().put("STEPSTATUS", String.valueOf(status))));
		}
		case "GetGzfInfo": {
			JSONObject rec = h.optJSONObject("gzf") != null ? h.getJSONObject("gzf") : h.optJSONObject("xjf");
			return rec == null ? error("无公租房或限价房记录!") : ok().put("rows", new JSONArray().put(rec));
		}
		default:
			return null;
		}
	}

	private JSONObject checkPassword(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("strIDCard"));
		if (user == null && p.get("strRegisterNum") != null) {
			for (int i = 0; i < data.getJSONArray("users").length() && user == null; i++) {
				JSONObject u = data.getJSONArray("users").getJSONObject(i);
				if (find(u.getJSONArray("registrations"), "VARREGISTERNUM", p.get("strRegisterNum")) != null) {
					user = u;
				}
			}
		}
		if (user == null) {
			return error("用户不存在!").put("reglist", new JSONArray()).put("userinfo", "");
		}
		if (!user.getString("password").equals(p.get("strPassWord"))) {
			return error("密码错误!").put("reglist", new JSONArray()).put("userinfo", "");
		}
		JSONArray regs = new JSONArray();
		JSONArray r = user.getJSONArray("registrations");
		for (int i = 0; i < r.length(); i++) {
			regs.put(pick(r.getJSONObject(i), "CONTROLNAME", "CREATETIME", "USERID"));
		}
		return ok().put("reglist", regs).put("userinfo", user.getString("name"));
	}

	private JSONObject sendCode(Map<String, String> p) throws JSONException {
		JSONObject user = user(p.get("strIDCard"));
		if (user == null || !user.getString("mobile").equals(p.get("strMobile"))) {
			return error("身份证号与手机号不匹配!");
		}
		String id = String.valueOf(codes.size() + 1);
		// No message goes out: the six-digit code is kept only in codes, where codeSentTo finds
		// it, though the reply says it was sent to the masked mobile.
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(id, new String[] { user.getString("idcard"), user.getString("mobile"), code });
		String m = user.getString("mobile");
		return ok().put("ret", "验证码已发送至" + m.substring(0, 3) + "****" + m.substring(7)).put("id", id);
	}

	private JSONArray newsTimes() throws JSONException {
		String[] latest = { "", "" };
		JSONArray news = data.getJSONArray("news");
		for (int i = 0; i < news.length(); i++) {
			int t = news.getJSONObject(i).getInt("type");
			String d = news.getJSONObject(i).getString("PUBLISH_DATE");
			if (t < 2 && d.compareTo(latest[t]) > 0) {
				latest[t] = d;
			}
		}
		return new JSONArray().put(new JSONObject().put("MODIFYTIME", latest[0]))
				.put(new JSONObject().put("MODIFYTIME", latest[1]));
	}

	private JSONObject newsList(Map<String, String> p) throws JSONException {
		JSONArray news = data.getJSONArray("news");
		java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < news.length(); i++) {
			if (news.getJSONObject(i).getString("type").equals(p.get("strContent_Type"))) {
				list.add(news.getJSONObject(i));
			}
		}
		list.sort((a, b) -> b.optString("PUBLISH_DATE").compareTo(a.optString("PUBLISH_DATE")));
		int start = Integer.parseInt(p.get("start"));
		int end = Math.min(Integer.parseInt(p.get("end")), list.size());
		JSONArray rows = new JSONArray();
		for (int i = start; i < end; i++) {
			rows.put(pick(list.get(i), "ID", "FILE_TITLE", "TYPE_NAME"));
		}
		return ok().put("rows", rows);
	}

	/**
	 * One row per month from spec's "from" to its "to", limited to start..end when they are
	 * given, newest first; the other fields of spec are copied into each row.
	 */
	private JSONArray months(JSONObject spec, String start, String end, String format, String key) throws JSONException {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat out = new SimpleDateFormat(format);
		JSONArray rows = new JSONArray();
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(in.parse(spec.getString("to")));
			java.util.Date from = in.parse(spec.getString("from"));
			java.util.Date lo = start == null || start.isEmpty() ? from : out.parse(start);
			java.util.Date hi = end == null || end.isEmpty() ? c.getTime() : out.parse(end);
			for (; !c.getTime().before(from); c.add(Calendar.MONTH, -1)) {
				if (c.getTime().before(lo) || c.getTime().after(hi)) {
					continue;
				}
				// Each row is a copy of spec with only the month key set, so the rows differ in
				// nothing but their month, and an absent ISSUCCESS is filled in the same on every
				// row.
				JSONObject row = new JSONObject(spec.toString());
				row.remove("from");
				row.remove("to");
				row.put(key, in.format(c.getTime()));
				if (!row.has("ISSUCCESS")) {
					row.put("ISSUCCESS", "成功");
				}
				rows.put(row);
			}
		} catch (java.text.ParseException e) {
			throw new JSONException(e.toString());
		}
		return rows;
	}

	private JSONObject user(String idcard) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("idcard").equalsIgnoreCase(idcard)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** The apk named by the data file, or a picture of a project: bytes computed from the name. */
	private byte[] file(String path) throws JSONException, IOException {
		String apk = data.getString("apk");
		if (apk.endsWith(path)) {
			byte[] b = new byte[64 * 1024];
			for (int i = 0; i < b.length; i++) {
				b[i] = (byte) (i * 31 + path.length());
			}
			return b;
		}
		JSONArray pr = data.getJSONArray("projects");
		for (int i = 0; i < pr.length(); i++) {
			if (pr.getJSONObject(i).getString("Path").endsWith(path)) {
				// Any matching project path gets a 32 by 24 picture of one colour, taken from the
				// low 24 bits of the path's hash, so a path always yields the same picture rather
				// than a real photo.
				return png(path.hashCode() & 0xffffff);
			}
		}
		return null;
	}

	private static byte[] png(int rgb) throws IOException {
		int w = 32, h = 24;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int o = y * (1 + w * 3) + 1 + x * 3;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		int n = d.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(d);
		out.write(new byte[] { (byte) (d.length >> 24), (byte) (d.length >> 16), (byte) (d.length >> 8), (byte) d.length });
		out.write(type.getBytes("US-ASCII"));
		out.write(d);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString(key).equals(value)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			r.put(k, o.get(k));
		}
		return r;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("error", "");
	}

	private static JSONObject error(String msg) throws JSONException {
		return new JSONObject().put("error", msg);
	}

	private static JSONObject state(Object d) throws JSONException {
		return new JSONObject().put("state", "1").put("data", d);
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
