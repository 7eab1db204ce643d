// A small working stand-in for the app's content server, which can't be had here (see the class comment).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's content server (test use only). The app's fixed addresses
 * (http://203.0.113.x:8088/HDCinemaCms/..., /cms/...) are never contacted: the JVM's
 * http.proxyHost/http.proxyPort point the app's HTTP here, so requests arrive with absolute
 * URIs and are answered by path and query. Every answer is computed from the request and from
 * catalogue.tsv beside this file: lists as the JSON FeedParser reads ({"feed":[...]}), icons as
 * solid-colour PNGs, episode files as bytes of a set length. Posted comments and feedback
 * messages are kept in memory.
 */
public class ContentServer {
	/** The host the app's code names; links in answers use it, the proxy brings them here. */
	static final String HOST = "http://203.0.113.10:8088";
	static final int PAGE_SIZE = 20;
	/** Length of every episode file, in bytes. */
	static final int EPISODE_SIZE = 200000;
	static final int[] COLORS = { 0xC0392B, 0x2980B9, 0x27AE60, 0x8E44AD, 0xD35400, 0x16A085, 0x2C3E50, 0xF39C12 };

	static class Cat {
		int id;
		int parent;
		String caption;
		String desc;
	}

	static class Film {
		int id;
		int cat;
		String type;
		String caption;
		String director;
		String actor;
		String year;
		int rate;
		String createdate;
		int[] durations;
		String desc;
	}

	private final Map<Integer, Cat> cats = new LinkedHashMap<Integer, Cat>();
	private final Map<Integer, Film> films = new LinkedHashMap<Integer, Film>();
	private final List<Integer> recommend = new ArrayList<Integer>();
	// movieID -> comments, newest first
	private final Map<Integer, List<Map<String, Object>>> comments = new HashMap<Integer, List<Map<String, Object>>>();
	private final List<Map<String, String>> messages = new CopyOnWriteArrayList<Map<String, String>>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private HttpServer server;
	private ExecutorService pool;

	public static ContentServer start() throws IOException {
		ContentServer cs = new ContentServer();
		cs.load();
		cs.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		cs.pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		cs.server.setExecutor(cs.pool);
		cs.server.createContext("/", cs::handle);
		cs.server.start();
		return cs;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The feedback messages posted to cms/saveUserMessage, as decoded form fields. */
	public List<Map<String, String>> messages() {
		return new ArrayList<Map<String, String>>(messages);
	}

	// 读目录文件：C 类别，F 影片，R 首页推荐
	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				ContentServer.class.getResourceAsStream("/contentserver/catalogue.tsv"), StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			if (f[0].equals("C")) {
				Cat c = new Cat();
				c.id = Integer.parseInt(f[1]);
				c.parent = Integer.parseInt(f[2]);
				c.caption = f[3];
				c.desc = f[4];
				cats.put(c.id, c);
			} else if (f[0].equals("F")) {
				Film m = new Film();
				m.id = Integer.parseInt(f[1]);
				m.cat = Integer.parseInt(f[2]);
				m.type = f[3];
				m.caption = f[4];
				m.director = f[5];
				m.actor = f[6];
				m.year = f[7];
				m.rate = Integer.parseInt(f[8]);
				m.createdate = f[9];
				String[] d = f[10].split(",");
				m.durations = new int[d.length];
				for (int i = 0; i < d.length; i++) {
					m.durations[i] = Integer.parseInt(d[i]);
				}
				m.desc = f[11];
				films.put(m.id, m);
			} else if (f[0].equals("R")) {
				for (String id : f[1].split(",")) {
					recommend.add(Integer.valueOf(id));
				}
			}
		}
		in.close();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			List<Map<String, Object>> feed = new ArrayList<Map<String, Object>>();
			switch (path) {
			case "/HDCinemaCms/getClientToken":
				// 令牌里不能有 "-"：Loading 按 "-" 切开
				send(ex, 200, "text/plain", "ok-" + UUID.randomUUID().toString().replace("-", ""));
				return;
			case "/HDCinemaCms/outRecommend":
				for (int id : recommend) {
					feed.add(filmJson(films.get(id)));
				}
				break;
			case "/HDCinemaCms/initSortListAction2":
			case "/HDCinemaCms/getChildSort":
				int parent = path.endsWith("getChildSort") ? Integer.parseInt(q.get("sortid")) : 0;
				for (Cat c : cats.values()) {
					if (c.parent == parent) {
						feed.add(catJson(c));
					}
				}
				break;
			case "/HDCinemaCms/getMovieListBySort":
				int sortid = Integer.parseInt(q.get("sortid"));
				List<Film> inSort = new ArrayList<Film>();
				for (Film m : films.values()) {
					if (m.cat == sortid || cats.get(m.cat).parent == sortid) {
						inSort.add(m);
					}
				}
				page(feed, inSort, Integer.parseInt(q.get("page")));
				break;
			case "/HDCinemaCms/search2":
				String word = q.get("q");
				List<Film> hits = new ArrayList<Film>();
				for (Film m : films.values()) {
					if (m.caption.contains(word)) {
						hits.add(m);
					}
				}
				page(feed, hits, Integer.parseInt(q.get("p")));
				break;
			case "/HDCinemaCms/getAllVideoListAction3":
				Film film = films.get(Integer.parseInt(q.get("movieid")));
				for (int n = 1; film != null && n <= film.durations.length; n++) {
					feed.add(videoJson(film, n));
				}
				break;
			case "/HDCinemaCms/getMovieComment2":
				synchronized (comments) {
					List<Map<String, Object>> list = comments.get(Integer.parseInt(q.get("movieID")));
					if (list != null) {
						feed.addAll(list);
					}
				}
				break;
			case "/cms/movieComment":
				postComment(form(body(ex)));
				send(ex, 200, "text/xml", "<xml>ok</xml>");
				return;
			case "/cms/saveUserMessage":
				messages.add(form(body(ex)));
				send(ex, 200, "text/plain", "ok");
				return;
			default:
				if (path.startsWith("/HDCinemaCms/images/")) {
					image(ex, path.substring("/HDCinemaCms/images/".length()));
				} else if (path.startsWith("/HDCinemaCms/video/")) {
					episode(ex, path.substring("/HDCinemaCms/video/".length()));
				} else {
					send(ex, 404, "text/plain", "not found");
				}
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", json(feed));
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", "bad request");
		} finally {
			ex.close();
		}
	}

	// 每页 20 条，页码从 1 起
	private void page(List<Map<String, Object>> feed, List<Film> list, int page) {
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < page * PAGE_SIZE; i++) {
			feed.add(filmJson(list.get(i)));
		}
	}

	private void postComment(Map<String, String> f) {
		String comment = f.get("comment");
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("rate", Integer.valueOf(f.get("rate")));
		// 昵称在 comment 里 "|" 之前（Comment 以 "昵称|****|内容" 发送）
		c.put("name", comment.contains("|") ? comment.substring(0, comment.indexOf("|")) : f.get("uid"));
		c.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		c.put("comment", comment);
		Integer movieID = Integer.valueOf(f.get("movieID"));
		synchronized (comments) {
			if (!comments.containsKey(movieID)) {
				comments.put(movieID, new ArrayList<Map<String, Object>>());
			}
			comments.get(movieID).add(0, c);
		}
	}

	private Map<String, Object> filmJson(Film m) {
		int total = 0;
		for (int d : m.durations) {
			total += d;
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("movieID", m.id);
		o.put("icon", HOST + "/HDCinemaCms/images/m" + m.id + ".png");
		o.put("desc", m.desc);
		o.put("link", "");
		o.put("createdate", m.createdate);
		o.put("caption", m.caption);
		o.put("actor", m.actor);
		o.put("type", m.type);
		o.put("director", m.director);
		o.put("date", m.year);
		o.put("duration", String.valueOf(total));
		o.put("rate", m.rate);
		o.put("iconBig", HOST + "/HDCinemaCms/images/m" + m.id + "_cover.png");
		o.put("style", cats.get(m.cat).caption);
		o.put("source", "本站");
		return o;
	}

	private Map<String, Object> catJson(Cat c) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("icon", HOST + "/HDCinemaCms/images/c" + c.id + ".png");
		o.put("desc", c.desc);
		o.put("link", "");
		o.put("channelID", c.id);
		o.put("caption", c.caption);
		o.put("type", "0");
		return o;
	}

	// 第 n 集的 segmentID 为 影片id*10+n，如 1001 的第 2 集为 10012
	private Map<String, Object> videoJson(Film m, int n) {
		int seg = m.id * 10 + n;
		String file = HOST + "/HDCinemaCms/video/" + seg + ".mp4";
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("movieID", m.id);
		o.put("icon", HOST + "/HDCinemaCms/images/m" + m.id + ".png");
		o.put("duration", String.valueOf(m.durations[n - 1]));
		o.put("stream", file);
		o.put("segmentID", seg);
		o.put("download", file);
		o.put("caption", m.caption + "_" + n + "_" + m.caption);
		o.put("type", "0");
		return o;
	}

	// 图标：m<影片id>.png、m<影片id>_cover.png、c<类别id>.png（CategoryItem 改名为 c<id>_new.png），单色
	private void image(HttpExchange ex, String name) throws IOException {
		Matcher mt = Pattern.compile("([mc])(\\d+)(_cover|_new)?\\.png").matcher(name);
		int id = mt.matches() ? Integer.parseInt(mt.group(2)) : -1;
		if (mt.matches() && (mt.group(1).equals("m") ? films.containsKey(id) : cats.containsKey(id))) {
			byte[] png = images.get(name);
			if (png == null) {
				boolean cover = "_cover".equals(mt.group(3));
				png = png(cover ? 480 : 120, cover ? 200 : 160, COLORS[id % COLORS.length]);
				images.put(name, png);
			}
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	// 剧集文件：EPISODE_SIZE 字节，带 Content-Length；"Range: bytes=N-" 时从 N 续传
	private void episode(HttpExchange ex, String name) throws IOException {
		Matcher mt = Pattern.compile("(\\d+)\\.mp4").matcher(name);
		Film m = mt.matches() ? films.get(Integer.parseInt(mt.group(1)) / 10) : null;
		int n = mt.matches() ? Integer.parseInt(mt.group(1)) % 10 : 0;
		if (m == null || n < 1 || n > m.durations.length) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		int seg = m.id * 10 + n;
		int from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Integer.parseInt(range.substring(6, range.length() - 1));
		}
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		if (from > 0 && from < EPISODE_SIZE) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (EPISODE_SIZE - 1) + "/" + EPISODE_SIZE);
			ex.sendResponseHeaders(206, EPISODE_SIZE - from);
		} else {
			from = 0;
			ex.sendResponseHeaders(200, EPISODE_SIZE);
		}
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		for (int pos = from; pos < EPISODE_SIZE;) {
			int len = Math.min(buf.length, EPISODE_SIZE - pos);
			for (int i = 0; i < len; i++) {
				buf[i] = (byte) (seg + pos + i);
			}
			out.write(buf, 0, len);
			pos += len;
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	// 解 urlencoded 的 a=1&b=2（UTF-8）
	private static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	// 最小的 JSON 写法：{"feed":[{...},...]}，值为字符串或整数
	static String json(List<Map<String, Object>> feed) {
		StringBuilder sb = new StringBuilder("{\"feed\":[");
		for (int i = 0; i < feed.size(); i++) {
			sb.append(i > 0 ? ",{" : "{");
			boolean first = true;
			for (Map.Entry<String, Object> e : feed.get(i).entrySet()) {
				sb.append(first ? "" : ",");
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				if (e.getValue() instanceof Integer) {
					sb.append(e.getValue());
				} else {
					quote(sb, (String) e.getValue());
				}
			}
			sb.append('}');
		}
		return sb.append("]}").toString();
	}

	static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	// 单色 PNG：8 位 RGB，每行过滤类型 0
	static byte[] png(int w, int h, int rgb) throws IOException {
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
