// Stand-in for the app's web API (api.*.example, over https only) and its web pages (im.helpdesk.example):
// a small server with an in-memory store, seeded from stubs/data/store.json, for running the app here.
package com.beldevo.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The store is plain java.util maps and lists kept in the system properties, so that every class loader
 * (Robolectric may load this class more than once) sees the same one; {@link #store()} gives it to tests.
 */
@SuppressWarnings("unchecked")
public class WebApiServer {
	private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private static final String PAGE = "<html><head><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>";

	/** The live store: experts, labels, activities, formats, codes, sentences, checkversion, users, favorites, orders, applications, uploads, sms (the last SMS sent to each phone: a code or a new password). */
	public static Map<String, Object> store() {
		return (Map<String, Object>) System.getProperties().get("stub.store");
	}

	public static void start() throws Exception {
		synchronized (System.getProperties()) {
			if (store() != null)
				return;
			Map<String, Object> s = gson.fromJson(new FileReader(System.getProperty("stub.root") + "/data/store.json",
					StandardCharsets.UTF_8), Map.class);
			s.put("uploads", new HashMap<String, byte[]>());
			s.put("sms", new HashMap<String, String>());
			System.getProperties().put("stub.store", s);
			String host = System.getProperty("stub.host");
			HttpHandler handler = WebApiServer::handle;
			try {
				HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
				char[] pw = "changeit".toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(new FileInputStream(System.getProperty("stub.keystore")), pw);
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, pw);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", handler);
				https.start();
			} catch (BindException e) {
				// another JVM serves already
			}
		}
	}

	private static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = x.getRequestBody().readAllBytes();
			Map<String, Object> s = store();
			synchronized (s) {
				if (path.contains("/upload/")) {
					byte[] file = ((Map<String, byte[]>) s.get("uploads")).get(name);
					if (file == null) {
						x.sendResponseHeaders(404, -1);
					} else {
						send(x, "image/jpeg", file);
					}
				} else if (name.equals("registration")) {
					send(x, "text/html; charset=utf-8", String.format(PAGE, "行家注册", "行家注册", "请填写您的姓名、电话和擅长领域。"));
				} else if (name.equals("activity")) {
					Map<String, Object> a = find("activities", "id", query(x).get("id"));
					send(x, "text/html; charset=utf-8", String.format(PAGE, a.get("title"), a.get("title"), "欢迎参加。"));
				} else {
					Map<String, Object> p = query(x);
					if (name.equals("uploadavatar")) {
						p.putAll(multipart(x, body));
					} else if (body.length > 0) {
						p.putAll(gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class));
					}
					send(x, "application/json; charset=utf-8", gson.toJson(api(name, p, s)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			byte[] out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(500, out.length);
			x.getResponseBody().write(out);
		}
		x.close();
	}

	private static Map<String, Object> api(String name, Map<String, Object> p, Map<String, Object> s) {
		Map<String, Object> user = find("users", "phone", p.containsKey("Username") ? p.get("Username") : p.get("username"));
		switch (name) {
		case "sendsms":
			String sms = String.format("%06d", new Random().nextInt(1000000));
			((Map<String, String>) s.get("sms")).put((String) p.get("Phonenum"), sms);
			return ok(sms, null, null);
		case "CheckInvitationCode":
			return ((List<?>) s.get("codes")).contains(p.get("code")) ? ok("验证成功", null, null) : err("邀请码无效");
		case "createaccount":
			if (user != null)
				return err("该手机号已注册");
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("phone", p.get("username"));
			u.put("password", p.get("password"));
			u.put("nickname", p.get("nickname"));
			for (String k : new String[] { "sex", "email", "area", "avatar" })
				u.put(k, "");
			u.put("easemob_username", p.get("username"));
			u.put("easemob_password", p.get("password"));
			list("users").add(u);
			return ok("注册成功", u, null);
		case "getexpertlist":
			return ok("", null, page(list("experts").stream().map(WebApiServer::card).collect(Collectors.toList()), p));
		case "tagexpertlist":
			return ok("", null, page(list("experts").stream()
					.filter(e -> ((List<Object>) e.get("tags")).stream().anyMatch(t -> same(t, p.get("tagid"))))
					.map(WebApiServer::card).collect(Collectors.toList()), p));
		case "getactivitylist":
			Map<String, Object> r = ok("", null, page(list("activities"), p));
			r.put("Data2", list("labels"));
			return r;
		case "getexpertdetail":
			Map<String, Object> e = find("experts", "id", p.get("id"));
			if (e == null)
				return err("行家不存在");
			Map<String, Object> d = new LinkedHashMap<String, Object>(e);
			d.remove("topics");
			d.remove("tags");
			return ok("", d, (List<Object>) e.get("topics"));
		case "experttaglist":
			return ok("", null, list("labels"));
		case "GetRetailFormats":
			return ok("", null, list("formats"));
		case "checkversion":
			return ok("", s.get("checkversion"), null);
		case "DailySentence":
			List<?> ds = (List<?>) s.get("sentences");
			return ok((String) ds.get(LocalDate.now().getDayOfYear() % ds.size()), null, null);
		case "AddApplyForReg":
			list("applications").add(p);
			return ok("申请成功", null, null);
		}
		// the rest are a user's own
		if (user == null)
			return err("用户不存在");
		switch (name) {
		case "login":
			return user.get("password").equals(p.get("password")) ? ok("登录成功", user, null) : err("密码错误");
		case "adduserinfo":
			for (String k : new String[] { "Nickname", "Email", "Sex", "Area" })
				if (p.containsKey(k))
					user.put(k.toLowerCase(), p.get(k));
			return ok("修改成功", null, null);
		case "uploadavatar":
			if (!user.get("password").equals(p.get("password")))
				return err("密码错误");
			String file = user.get("phone") + "_" + System.currentTimeMillis() + ".jpg";
			((Map<String, byte[]>) s.get("uploads")).put(file, ((String) p.get("imageData")).getBytes(StandardCharsets.ISO_8859_1));
			user.put("avatar", "https://api.helpdesk.example/adviser/upload/" + file);
			return ok((String) user.get("avatar"), null, null);
		case "RetrievePassword":
			// a new password, sent to the phone as an SMS
			String pwd = String.format("%08d", new Random().nextInt(100000000));
			user.put("password", pwd);
			((Map<String, String>) s.get("sms")).put((String) user.get("phone"), pwd);
			return ok("新密码已发送至" + user.get("phone"), null, null);
		case "changepassword":
			if (!user.get("password").equals(p.get("oldpassword")))
				return err("原密码错误");
			user.put("password", p.get("newpassword"));
			return ok("修改成功", null, null);
		case "favoritelist":
			return ok("", null, page(list("favorites").stream().filter(f -> same(f.get("username"), user.get("phone")))
					.map(f -> card(find("experts", "id", f.get("expertid")))).collect(Collectors.toList()), p));
		case "userexpertorderlist":
			return ok("", null, page(list("orders").stream().filter(o -> same(o.get("username"), user.get("phone"))).map(o -> {
				Map<String, Object> c = card(find("experts", "id", o.get("expertid")));
				c.put("id", o.get("id"));
				c.put("state", o.get("state"));
				return c;
			}).collect(Collectors.toList()), p));
		case "addfavorite":
			if (find("experts", "id", p.get("expertid")) == null)
				return err("行家不存在");
			if (favorite(user.get("phone"), p.get("expertid")) == null) {
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("username", user.get("phone"));
				f.put("expertid", p.get("expertid"));
				list("favorites").add(f);
			}
			return ok("收藏成功", null, null);
		case "submitquestion":
			if (find("experts", "id", p.get("expertid")) == null)
				return err("行家不存在");
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", list("orders").size() + 1);
			o.put("username", user.get("phone"));
			o.put("expertid", p.get("expertid"));
			o.put("describe", p.get("describe"));
			o.put("state", 0);
			list("orders").add(o);
			return ok("提交成功", null, null);
		}
		return err("接口不存在");
	}

	private static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) store().get(key);
	}

	private static boolean same(Object a, Object b) {
		return String.valueOf(a).equals(String.valueOf(b));
	}

	private static Map<String, Object> find(String list, String key, Object value) {
		for (Map<String, Object> m : list(list))
			if (same(m.get(key), value))
				return m;
		return null;
	}

	private static Map<String, Object> favorite(Object username, Object expertid) {
		for (Map<String, Object> f : list("favorites"))
			if (same(f.get("username"), username) && same(f.get("expertid"), expertid))
				return f;
		return null;
	}

	/** An expert as the lists show one (Hangjia, House, LabelHangjia). */
	private static Map<String, Object> card(Map<String, Object> e) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "id", "name", "job", "photo", "seen" })
			c.put(k, e.get(k));
		c.put("expertid", e.get("id"));
		c.put("topictitle", ((List<Map<String, Object>>) e.get("topics")).get(0).get("topictitle"));
		return c;
	}

	private static <T> List<T> page(List<T> all, Map<String, Object> p) {
		int size = Integer.parseInt((String) p.get("pagesize"));
		int from = Math.min(all.size(), (Integer.parseInt((String) p.get("pageno")) - 1) * size);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static Map<String, Object> ok(String msg, Object entity, List<?> data) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("Code", 0);
		r.put("Msg", msg);
		r.put("EntityObject", entity);
		r.put("Data", data == null ? new ArrayList<Object>() : data);
		r.put("Data2", new ArrayList<Object>());
		return r;
	}

	private static Map<String, Object> err(String msg) {
		Map<String, Object> r = ok(msg, null, null);
		r.put("Code", 1);
		return r;
	}

	private static Map<String, Object> query(HttpExchange x) {
		Map<String, Object> m = new HashMap<String, Object>();
		String q = x.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	/** The fields of a multipart/form-data body, as ISO-8859-1 text (so files keep their bytes). */
	private static Map<String, Object> multipart(HttpExchange x, byte[] body) {
		String boundary = "--" + x.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
		Map<String, Object> m = new HashMap<String, Object>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (i > 0 && n.find())
				m.put(n.group(1), part.substring(i + 4, part.length() - 2));
		}
		return m;
	}

	private static void send(HttpExchange x, String type, String text) throws IOException {
		send(x, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, String type, byte[] out) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, out.length);
		x.getResponseBody().write(out);
	}
}
