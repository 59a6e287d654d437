package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import java.util.concurrent.ConcurrentHashMap;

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
	private final Map<String, String> endDates = new ConcurrentHashMap<String, String>();
	private ServerSocket server;

	public LocalServer(File contentRoot, File userList) {
		this.contentRoot = contentRoot;
		this.userList = userList;
	}

	/** Starts on the given port (0 for a free one) and points the JVM's HTTP proxy at it. */
	public LocalServer start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					Thread connection = new Thread(() -> handle(socket));
					connection.setDaemon(true);
					connection.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Sets one subscription's end date (yyyy-MM-dd) of an account; subject as in the answer. */
	public void setEndDate(String id, String subject, String date) {
		endDates.put(id + "/" + subject, date);
	}

	/** Answers one request: its line names the whole URL (as a proxy gets it) or only the path. */
	private void handle(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = in.readLine().split(" ");
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
				// request headers are not needed
			}
			URI uri = URI.create(request[1]);
			String path = uri.getPath() == null ? "" : uri.getPath().replaceAll("/+", "/");
			OutputStream out = s.getOutputStream();
			if (path.equals("/ks_office/app_login.asp")) {
				login(out, query(uri.getRawQuery()));
			} else if (path.equals("/") || path.isEmpty()) {
				send(out, 200, new byte[0], null);
			} else {
				File file = new File(contentRoot, path);
				if (path.contains("..") || !file.isFile()) {
					send(out, 404, "not found".getBytes(StandardCharsets.US_ASCII), null);
				} else {
					send(out, 200, Files.readAllBytes(file.toPath()), new Date(file.lastModified()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void login(OutputStream out, Map<String, String> params) throws IOException {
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
		send(out, 200, xml.toString().getBytes(Charset.forName("EUC-KR")), null);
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

	private static void send(OutputStream out, int code, byte[] body, Date lastModified) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code == 200 ? " OK" : " Not Found");
		head.append("\r\nContent-Length: ").append(body.length);
		if (lastModified != null) {
			SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			http.setTimeZone(TimeZone.getTimeZone("GMT"));
			head.append("\r\nLast-Modified: ").append(http.format(lastModified));
		}
		head.append("\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	/** Runs the servers for the app's start: java stubs.LocalServer [port]. */
	public static void main(String[] args) throws Exception {
		LocalServer s = new LocalServer(new File("stubs/content"), new File("stubs/users.txt"))
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 1337);
		System.out.println("local content and membership server on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}
}
