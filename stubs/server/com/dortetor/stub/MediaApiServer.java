/*
 * Stand-in for the media API server (api.example:4100, and the hot-word call that Functions.test()
 * sends to staging.example:8699), which cannot be had here. It binds 127.0.0.1 on both ports and
 * answers every <name>.action that Functions calls in the XML the model parsers read. Every answer
 * is computed from the catalog file (-Dcatalog, default stubs/catalog.xml) and the request's own
 * parameters. It also serves the catalog's placeholder pictures (/img/<name>.png from the img
 * folder next to the catalog) and a few bytes for each stream channel (/stream/<id>).
 *
 * Sign-in: appauth.action gives an app id listed in the catalog a machine number derived from the
 * id with the app's secret (HMAC-SHA256), so deviceappauth.action can check a number it issued
 * without keeping state, also after a restart. Unknown ids and numbers get result 2.
 *
 * By hand, from the project root:
 *   java -Dcatalog=stubs/catalog.xml stubs/server/com/dortetor/stub/MediaApiServer.java
 * In tests: MediaApiServer.start() (idempotent).
 */
package com.dortetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MediaApiServer {

	public static final String HOST = "127.0.0.1";

	public static final int[] PORTS = { 4100, 8699 };

	private static HttpServer[] servers;

	public static synchronized void start() {
		if (servers != null)
			return;
		HttpServer[] started = new HttpServer[PORTS.length];
		try {
			for (int i = 0; i < PORTS.length; i++) {
				started[i] = HttpServer.create(new InetSocketAddress(HOST, PORTS[i]), 0);
				started[i].createContext("/", MediaApiServer::handle);
				started[i].start();
			}
		} catch (IOException e) {
			for (HttpServer s : started)
				if (s != null)
					s.stop(0);
			throw new UncheckedIOException("stand-in media API cannot bind " + HOST, e);
		}
		servers = started;
	}

	public static void main(String[] args) {
		start();
		System.out.println("Stand-in media API on " + HOST + ":4100 and :8699, catalog " + catalogFile().getAbsolutePath());
	}

	static File catalogFile() {
		return new File(System.getProperty("catalog", "stubs/catalog.xml"));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			in.readAllBytes();
		}
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Element catalog = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(catalogFile()).getDocumentElement();
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				File f = new File(catalogFile().getAbsoluteFile().getParentFile(), "img/" + name);
				if (name.matches("[A-Za-z0-9_-]+\\.png") && f.isFile()) {
					type = "image/png";
					body = Files.readAllBytes(f.toPath());
				} else {
					status = 404;
					type = "text/plain";
					body = "no such picture".getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.startsWith("/stream/")) {
				String id = path.substring(8);
				if (isChannel(catalog, id)) {
					type = "video/mp4";
					body = ("stand-in stream " + id + "\n").getBytes(StandardCharsets.UTF_8);
				} else {
					status = 404;
					type = "text/plain";
					body = "no such channel".getBytes(StandardCharsets.UTF_8);
				}
			} else {
				String xml = answer(catalog, path, q);
				if (xml == null) {
					status = 404;
					type = "text/plain";
					body = "no such call".getBytes(StandardCharsets.UTF_8);
				} else {
					body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(Element catalog, String path, Map<String, String> q) throws Exception {
		switch (path) {
		case "/appauth.action": {
			Element app = app(catalog, q.get("appid"));
			if (app == null)
				return auth(2, null);
			return auth(0, machineNo(app));
		}
		case "/deviceappauth.action": {
			Element app = app(catalog, q.get("appid"));
			String no = q.get("machineno");
			if (app == null || no == null || !MessageDigest.isEqual(
					machineNo(app).getBytes(StandardCharsets.UTF_8), no.getBytes(StandardCharsets.UTF_8)))
				return auth(2, null);
			return auth(0, no);
		}
		case "/videoclassify.action": {
			List<Element> all = children(catalog, "classify");
			List<Element> page = page(all, q);
			StringBuilder sb = new StringBuilder();
			sb.append("<classifys currentpage=\"").append(pageNo(q)).append("\" num=\"").append(page.size())
					.append("\" total=\"").append(all.size()).append("\">\n");
			for (Element c : page) {
				sb.append("<classify>");
				el(sb, "classifycode", c.getAttribute("code"));
				el(sb, "classifyname", c.getAttribute("name"));
				el(sb, "isgroup", c.getAttribute("isgroup"));
				sb.append("</classify>\n");
			}
			return sb.append("</classifys>\n").toString();
		}
		case "/videolist.action": {
			List<Element> found = new ArrayList<>();
			String code = q.get("classifycode");
			for (Element c : children(catalog, "classify"))
				if (c.getAttribute("code").equals(code))
					found.addAll(children(c, "video"));
			return videos(found, q);
		}
		case "/searchvideo.action": {
			List<Element> found = new ArrayList<>();
			String word = q.getOrDefault("keyword", "").trim().toLowerCase();
			if (word.length() > 0)
				for (Element v : all(catalog, "video"))
					if (v.getAttribute("name").toLowerCase().contains(word))
						found.add(v);
			return videos(found, q);
		}
		case "/indexrecommend.action": {
			List<Element> found = new ArrayList<>();
			for (Element v : all(catalog, "video"))
				if ("1".equals(v.getAttribute("recommend")))
					found.add(v);
			return videos(found, q);
		}
		case "/video.action": {
			for (Element v : all(catalog, "video"))
				if (v.getAttribute("code").equals(q.get("videocode")))
					return video(new StringBuilder(), v).toString();
			// no such video: a document without a videocode, which the app takes as "not found"
			return "<video></video>\n";
		}
		case "/hotword.action": {
			StringBuilder sb = new StringBuilder("<hotwords>\n");
			for (Element h : children(catalog, "hotword")) {
				sb.append("<hotword>");
				el(sb, "name", h.getAttribute("name"));
				el(sb, "frequency", h.getAttribute("frequency"));
				sb.append("</hotword>\n");
			}
			return sb.append("</hotwords>\n").toString();
		}
		case "/tvlist.action": {
			StringBuilder sb = new StringBuilder("<tvs>\n");
			for (Element t : children(catalog, "tv")) {
				sb.append("<tv>");
				el(sb, "tvid", t.getAttribute("id"));
				el(sb, "tvname", t.getAttribute("name"));
				el(sb, "tvurl", t.getAttribute("url"));
				el(sb, "tvcode", t.getAttribute("code"));
				sb.append("</tv>\n");
			}
			return sb.append("</tvs>\n").toString();
		}
		case "/ad.action": {
			for (Element a : children(catalog, "ad")) {
				if (!a.getAttribute("location").equals(q.get("location")))
					continue;
				List<Element> contents = children(a, "content");
				int total = 0;
				for (Element c : contents)
					total += toInt(c.getAttribute("time"), 0);
				// attributes by position: the app reads 1 name, 2 type, 3 location
				StringBuilder sb = new StringBuilder();
				sb.append("<ad id=\"").append(esc(a.getAttribute("id"))).append("\" name=\"").append(esc(a.getAttribute("name")))
						.append("\" type=\"").append(esc(a.getAttribute("type"))).append("\" location=\"")
						.append(esc(a.getAttribute("location"))).append("\">\n<item totaltime=\"").append(total).append("\">\n");
				el(sb, "startdate", a.getAttribute("startdate"));
				el(sb, "enddate", a.getAttribute("enddate"));
				el(sb, "inscribedate", a.getAttribute("inscribedate"));
				el(sb, "inscribename", a.getAttribute("inscribename"));
				sb.append('\n');
				for (Element c : contents) {
					sb.append("<content>");
					el(sb, "type", c.getAttribute("type"));
					el(sb, "time", c.getAttribute("time"));
					el(sb, "url", c.getAttribute("url"));
					el(sb, "word", c.getAttribute("word"));
					sb.append("</content>\n");
				}
				return sb.append("</item>\n</ad>\n").toString();
			}
			return "<ad></ad>\n";
		}
		default:
			return null;
		}
	}

	private static Element app(Element catalog, String appid) {
		for (Element a : children(catalog, "app"))
			if (a.getAttribute("id").equals(appid))
				return a;
		return null;
	}

	/** The machine number issued to an app: the first 16 hex digits of HMAC-SHA256(secret, "appid=" + id). */
	static String machineNo(Element app) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(app.getAttribute("secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] h = mac.doFinal(("appid=" + app.getAttribute("id")).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
			sb.append(String.format("%02X", h[i]));
		return sb.toString();
	}

	private static String auth(int result, String machineno) {
		StringBuilder sb = new StringBuilder("<auth>");
		el(sb, "result", String.valueOf(result));
		if (machineno != null)
			el(sb, "mechineno", machineno);
		return sb.append("</auth>\n").toString();
	}

	private static String videos(List<Element> found, Map<String, String> q) {
		List<Element> page = page(found, q);
		StringBuilder sb = new StringBuilder();
		// attributes by position: currentpage, num (entries on this page), total (all matches)
		sb.append("<videos currentpage=\"").append(pageNo(q)).append("\" num=\"").append(page.size())
				.append("\" total=\"").append(found.size()).append("\">\n");
		for (Element v : page)
			video(sb, v);
		return sb.append("</videos>\n").toString();
	}

	private static StringBuilder video(StringBuilder sb, Element v) {
		sb.append("<video>");
		el(sb, "videocode", v.getAttribute("code"));
		el(sb, "name", v.getAttribute("name"));
		el(sb, "smallpic", v.getAttribute("pic"));
		el(sb, "actor", v.getAttribute("actor"));
		el(sb, "director", v.getAttribute("director"));
		el(sb, "type", v.getAttribute("type"));
		el(sb, "area", v.getAttribute("area"));
		el(sb, "time", v.getAttribute("date"));
		el(sb, "summary", v.getAttribute("summary"));
		for (Element d : children(v, "drama")) {
			sb.append("<drama>");
			el(sb, "dramacode", d.getAttribute("code"));
			el(sb, "url", d.getAttribute("url"));
			el(sb, "number", d.getAttribute("number"));
			el(sb, "time", d.getAttribute("time"));
			sb.append("</drama>");
		}
		return sb.append("</video>\n");
	}

	/** page is 1-based; without a size every entry is on page 1. */
	private static List<Element> page(List<Element> list, Map<String, String> q) {
		int size = toInt(q.get("size"), 0);
		if (size < 1)
			size = Math.max(list.size(), 1);
		int from = (pageNo(q) - 1) * size;
		if (from >= list.size())
			return new ArrayList<>();
		return list.subList(from, Math.min(from + size, list.size()));
	}

	private static int pageNo(Map<String, String> q) {
		return Math.max(toInt(q.get("page"), 1), 1);
	}

	private static boolean isChannel(Element catalog, String id) {
		for (Element d : all(catalog, "drama"))
			if (d.getAttribute("url").equals(id))
				return true;
		for (Element t : children(catalog, "tv"))
			if (t.getAttribute("url").equals(id))
				return true;
		return false;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		return list;
	}

	private static List<Element> all(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static void el(StringBuilder sb, String tag, String value) {
		sb.append('<').append(tag).append('>').append(esc(value)).append("</").append(tag).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
