package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Local stand-in for the two servers the app talks to, reached through the JVM's standard proxy
 * settings (http.proxyHost/http.proxyPort) so the app's host names stay as written.
 * <ul>
 * <li>The content server's replacement: serves the real files of a folder for whatever host the
 * request names, with Content-Length and Last-Modified, 404 for what is missing.</li>
 * <li>The membership server's plain stand-in: /ks_office/app_login.asp checks id and password
 * against a user list ("id password name" a line) and answers the EUC-KR XML that
 * LogInOutSystem reads. Every end date lies in the past (unpaid) unless setEndDate is called.</li>
 * </ul>
 */
public class LocalServer {
	private static final String[] SUBJECTS = { "aga", "korean", "number", "english", "song", "tale",
			"think", "science", "world", "hanja", "chodung" };
	private static final String EXPIRED = "2014-12-31";

	private final File contentRoot;
	private final File userList;
	private final Map<String, String> endDates = new HashMap<String, String>();
	private HttpServer server;

	public LocalServer(File contentRoot, File userList) {
		this.contentRoot = contentRoot;
		this.userList = userList;
	}

	/** Starts on the given port (0 for a free one) and points the JVM's HTTP proxy at it. */
	public LocalServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Sets one subscription's end date (yyyy-MM-dd) of an account; subject as in the answer. */
	public void setEndDate(String id, String subject, String date) {
		endDates.put(id + "/" + subject, date);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath() == null ? "/" : uri.getPath().replaceAll("/+", "/");
			if (path.equals("/ks_office/app_login.asp")) {
				login(exchange, query(uri.getRawQuery()));
			} else if (path.equals("/") || path.isEmpty()) {
				send(exchange, 200, new byte[0], null);
			} else {
				File file = new File(contentRoot, path);
				if (path.contains("..") || !file.isFile()) {
					send(exchange, 404, "not found".getBytes(StandardCharsets.US_ASCII), null);
				} else {
					send(exchange, 200, Files.readAllBytes(file.toPath()), new Date(file.lastModified()));
				}
			}
		} finally {
			exchange.close();
		}
	}

	private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
		String id = params.get("login_id");
		String name = null;
		for (String line : Files.readAllLines(userList.toPath(), StandardCharsets.UTF_8)) {
			String[] user = line.trim().split("\\s+", 3);
			if (user.length == 3 && user[0].equals(id) && user[1].equals(params.get("login_pw"))) {
				name = user[2];
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>");
		xml.append("<accountInfo date=\"").append(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).append("\">");
		if (name == null) {
			xml.append("<login>fail</login>");
		} else {
			xml.append("<login>suc</login><user>").append(name).append("</user>");
			for (String subject : SUBJECTS) {
				String date = endDates.get(id + "/" + subject);
				xml.append('<').append(subject).append('>').append(date == null ? EXPIRED : date)
						.append("</").append(subject).append('>');
			}
		}
		xml.append("</accountInfo>");
		send(exchange, 200, xml.toString().getBytes(Charset.forName("EUC-KR")), null);
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int code, byte[] body, Date lastModified) throws IOException {
		if (lastModified != null) {
			SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			http.setTimeZone(TimeZone.getTimeZone("GMT"));
			exchange.getResponseHeaders().set("Last-Modified", http.format(lastModified));
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	/** Runs the servers for the app's start: java stubs.LocalServer [port]. */
	public static void main(String[] args) throws IOException {
		LocalServer s = new LocalServer(new File("stubs/content"), new File("stubs/users.txt"))
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 1337);
		System.out.println("local content and membership server on 127.0.0.1:" + s.port());
	}
}
