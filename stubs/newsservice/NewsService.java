// Stand-in for the real Mnews news service (which can't be had here). One TCP port on 127.0.0.1:
// connections starting with POST speak the app's XML socket protocol, GET ones are HTTP (/check, /img/NAME).
// Answers are computed from the request and the data file dir/news.txt (format described there).
package newsservice;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.*;

public class NewsService {
	static final Charset UTF8 = Charset.forName("UTF-8");
	/** Phone numbers of accepted "introduce" requests. */
	public final List<String> invitations = Collections.synchronizedList(new ArrayList<String>());
	private final File dir, clientsFile;
	private final String newest;
	private String download, base;
	private final Set<Object> clients = Collections.synchronizedSet(new HashSet<>()),
			paid = Collections.synchronizedSet(new HashSet<>()), open = Collections.synchronizedSet(new HashSet<>());
	// record kind (paper, sub, ...) -> its lines; article id -> its p/img lines
	private final Map<String, List<String[]>> data = new HashMap<>(), parts = new HashMap<>();
	private long lastId;
	private int port;
	private ServerSocket server;

	public NewsService(int port, File dir) {
		this.port = port;
		this.dir = dir;
		newest = System.getProperty("newsservice.newest", "1.9.10");
		download = System.getProperty("newsservice.download");
		clientsFile = new File(System.getProperty("newsservice.clients", "target/newsservice-clients.txt"));
	}

	public static void main(String[] args) throws Exception {
		NewsService s = new NewsService(args.length > 0 ? Integer.parseInt(args[0]) : 2222,
				new File(System.getProperty("newsservice.dir", "stubs/newsservice")));
		s.start();
		System.out.println("News service on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		String[] art = null;
		for (String l : Files.readAllLines(new File(dir, "news.txt").toPath(), UTF8)) {
			String[] f = l.split("\\|");
			if (l.startsWith("#") || f.length < 2) continue;
			if (f[0].equals("p") || f[0].equals("img")) {
				if (art != null) parts.computeIfAbsent(art[1], k -> new ArrayList<>()).add(f);
			} else data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			if (f[0].equals("art")) art = f;
		}
		list("art").sort((a, b) -> key(b[3]).compareTo(key(a[3]))); // newest first; stable for equal dates
		if (clientsFile.exists())
			for (String id : Files.readAllLines(clientsFile.toPath(), UTF8))
				if (!(id = id.trim()).isEmpty()) {
					clients.add(id);
					lastId = Math.max(lastId, num(id.substring(1), 0));
				}
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		base = "http://127.0.0.1:" + port;
		if (download == null) download = base + "/Mnews.jad";
		daemon(() -> {
			try {
				while (true) {
					Socket so = server.accept();
					daemon(() -> serve(so));
				}
			} catch (IOException e) { } // closed by stop()
		});
	}

	public int getPort() { return port; }

	public void stop() {
		close(server);
		synchronized (open) { for (Object so : open) close((Closeable) so); }
	}

	/** Test-only: the only way a subscription becomes paid (registered="true") for a client. */
	public void markPaid(String clientId, String subscriptionId) { paid.add(clientId + " " + subscriptionId); }

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private static void close(Closeable c) {
		try { if (c != null) c.close(); } catch (IOException e) { }
	}

	private void serve(Socket so) {
		open.add(so);
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(so.getInputStream(), UTF8));
			OutputStream out = so.getOutputStream();
			for (String line; (line = in.readLine()) != null; ) {
				if (line.isEmpty()) continue;
				int len = 0;
				for (String h; (h = in.readLine()) != null && !h.isEmpty(); )
					if (h.toLowerCase().startsWith("content-length:")) len = num(h.substring(15), 0);
				if (line.startsWith("GET ")) http(line.split(" ")[1], out);
				if (!line.startsWith("POST")) break;
				StringBuilder b = new StringBuilder(); // Content-Length counts the body's UTF-8 bytes
				while (b.toString().getBytes(UTF8).length < len) {
					int c = in.read();
					if (c < 0) return;
					b.append((char) c);
				}
				out.write(answer(b.toString()).getBytes(UTF8));
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
		} finally {
			open.remove(so);
			close(so);
		}
	}

	String answer(String req) {
		String t = between(req, "type=\"", "\""), body = null;
		if ("register".equals(t)) body = register();
		else if ("getsubscriptions".equals(t)) body = subscriptions(tag(req, "client"));
		else if ("getcategories".equals(t)) body = categories(tag(req, "newspaper"));
		else if ("getcontent".equals(t))
			body = content(tag(req, "category"), num(tag(req, "startIndex"), 0), num(tag(req, "count"), 5));
		else if ("readcontent".equals(t)) body = article(tag(req, "content"));
		else if ("introduce".equals(t)) body = introduce(tag(req, "phoneNumber"));
		return xml("<protocol type=\"%s\"><result code=\"", t) + (body == null ? "1\"/>" : "0\"/>" + body) + "</protocol>";
	}

	private synchronized String register() {
		String id = "C" + ++lastId;
		clients.add(id);
		clientsFile.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(clientsFile, true), UTF8)) {
			w.write(id + "\n");
		} catch (IOException e) { System.err.println("cannot save client id: " + e); }
		return xml("<clientid>%s</clientid><urlcheck>%s</urlcheck>", id, base + "/check?client={0}&version={1}");
	}

	private String subscriptions(String client) {
		StringBuilder b = new StringBuilder("<subscriptions>");
		for (String[] s : list("sub")) {
			b.append(xml("<subscription ID=\"%s\" cost=\"%s\" registered=\"%s\" unregistercode=\"%s\"><papers>",
					s[1], s[2], "" + paid.contains(client + " " + s[1]), s[3]));
			for (String id : s[4].split(" "))
				for (String[] p : list("paper"))
					if (p[1].equals(id)) b.append(xml("<paper id=\"%s\" name=\"%s\" icon=\"%s\"/>", p[1], p[2], p[3]));
			b.append("</papers></subscription>");
		}
		b.append("</subscriptions>");
		for (String[] a : list("action")) b.append(xml("<action type=\"0\"><title>%s</title><link>%s</link></action>", a[1], a[2]));
		return b.toString();
	}

	private String categories(String paper) {
		boolean found = false;
		for (String[] p : list("paper")) found |= p[1].equals(paper);
		StringBuilder b = new StringBuilder(xml("<group id=\"%s\">", paper));
		for (String[] c : list("cat"))
			if (c[2].equals(paper)) b.append(xml("<category id=\"%s\" name=\"%s\" length=\"%s\"/>", c[1], c[3], "" + articles(c[1]).size()));
		return found ? b + "</group><ads interval=\"15\"><ad icon=\"\" target=\"\" issms=\"0\" text=\"\"/></ads>" : null;
	}

	private String content(String cat, int start, int count) {
		List<String[]> l = articles(cat);
		StringBuilder b = new StringBuilder(xml("<group id=\"%s\">", cat));
		int from = Math.min(Math.max(start, 0), l.size());
		for (String[] a : l.subList(from, Math.max(from, Math.min(start + count, l.size()))))
			b.append(xml("<item id=\"%s\" icon=\"%s\"><date>%s</date><title>%s</title></item>", a[1], a[4], a[3], a[5]));
		return b.indexOf("<item") < 0 ? null : b + "</group>";
	}

	private String article(String id) {
		for (String[] a : list("art"))
			if (a[1].equals(id)) {
				StringBuilder b = new StringBuilder(xml("<article id=\"%s\" source=\"%s\">", id, base + "/img/"));
				for (String[] p : parts.getOrDefault(id, new ArrayList<String[]>()))
					b.append(p[0].equals("p") ? xml("<p>%s</p>", p[1])
							: xml("<img caption=\"%s\"><src>%s</src><refer>%s</refer></img>", p[3], p[1], base + "/img/" + p[2]));
				return b + "</article>";
			}
		return null;
	}

	private String introduce(String phone) {
		if (phone == null || !phone.matches("\\+?[0-9]{8,15}")) return null;
		invitations.add(phone);
		return "";
	}

	private void http(String path, OutputStream out) throws IOException {
		byte[] body = null;
		String type = "text/xml; charset=utf-8", status = "200 OK";
		File img = new File(dir, "img/" + path.substring(Math.min(5, path.length())));
		if (path.startsWith("/check?")) {
			Map<String, String> q = new HashMap<>();
			for (String kv : path.substring(7).split("&"))
				if (kv.indexOf('=') > 0) q.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
			boolean known = clients.contains(q.get("client")), old = q.get("version") != null && older(q.get("version"), newest);
			body = xml("<check status=\"%s\"><message>%s</message><version new=\"%s\">%s</version></check>", known ? "0" : "1",
					list("check").get(0)[known ? 1 : 2], "" + old, old ? download : "").getBytes(UTF8);
		} else if (path.startsWith("/img/") && !path.contains("..") && img.isFile()) {
			body = Files.readAllBytes(img.toPath());
			type = "image/png";
		} else {
			status = "404 Not Found";
			type = "text/plain";
			body = "not found".getBytes(UTF8);
		}
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(UTF8));
		out.write(body);
		out.flush();
	}

	private List<String[]> list(String kind) { return data.computeIfAbsent(kind, k -> new ArrayList<>()); }

	private List<String[]> articles(String cat) {
		List<String[]> l = new ArrayList<>();
		for (String[] a : list("art")) if (a[2].equals(cat)) l.add(a);
		return l;
	}

	/** True when dotted version a is older than b (numeric parts: 1.9.9 < 1.9.10). */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
			if (d != 0) return d < 0;
		}
		return false;
	}

	private static String key(String date) { // dd/MM/yyyy -> yyyyMMdd
		String[] d = date.split("/");
		return d[2] + d[1] + d[0];
	}

	private static int num(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
	}

	private static String between(String s, String from, String to) {
		int i = s.indexOf(from), j = i < 0 ? -1 : s.indexOf(to, i + from.length());
		return j < 0 ? null : s.substring(i + from.length(), j);
	}

	private static String tag(String s, String name) {
		String v = between(s, "<" + name + ">", "</" + name + ">");
		return v == null ? null : v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** The template with each %s replaced by the XML-escaped argument. */
	private static String xml(String template, String... args) {
		Object[] e = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			e[i] = args[i] == null ? "" : args[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return String.format(template, e);
	}
}
