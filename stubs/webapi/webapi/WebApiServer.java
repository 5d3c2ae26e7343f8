/*
 * Replacement for the app's PHP web API, which can't be had here: a small HTTP server that
 * answers newslist, pcode, reg, login, repass and version from what it holds and is sent, and
 * serves the files under files/ (the list images and the update download).
 *
 * Users, list items and settings start from data/; what is registered or changed lives in
 * memory. A verification code is printed on the console in place of the SMS, and so is each
 * request, as an access log. The app reaches it through the JVM's http.proxyHost and
 * http.proxyPort, so the request line holds the absolute URI and the hosts in the app's code stay
 * as they are. Its https requests come through https.proxyHost and https.proxyPort: a CONNECT
 * tunnel leads them, whatever host they name, to the same answers over TLS, with the key and
 * certificate (for the app's https hosts) in tls.p12, which the tests' JVM trusts.
 *
 * Start: java stubs/webapi/webapi/WebApiServer.java [port [tunnel port]]   (from the project's
 * root; 8080 and 8443 by default)
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebApiServer {

	/** username -> {password, mobile, realname} */
	public final Map<String, String[]> users = new LinkedHashMap<>();
	/** mid -> items {nid, title, image file} */
	public final Map<String, List<String[]>> news = new HashMap<>();
	/** version, description, url (a file under files/) */
	public final Properties settings = new Properties();
	/** mobile -> the verification code last sent to it */
	private final Map<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final File dir;
	private HttpServer server;
	private HttpsServer tls;
	private ServerSocket tunnel;

	public WebApiServer(File dir) throws IOException {
		this.dir = dir;
		for (String[] u : rows("users.txt")) {
			users.put(u[0], new String[] { u[1], u[2], u[3] });
		}
		for (String[] n : rows("news.txt")) {
			news.computeIfAbsent(n[0], k -> new ArrayList<>()).add(
					new String[] { n[1], n[2], n[3] });
		}
		try (Reader in = Files.newBufferedReader(new File(dir,
				"data/settings.properties").toPath())) {
			settings.load(in);
		}
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dir, "data/" + name)
				.toPath())) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	/** Starts the https server and the CONNECT tunnel to it on the given port; returns that port. */
	public int startTunnel(int port) throws IOException, GeneralSecurityException {
		char[] password = "webapi-stub".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "tls.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		tls.createContext("/", this::handle);
		tls.start();
		tunnel = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!tunnel.isClosed()) {
				try {
					Socket client = tunnel.accept();
					new Thread(() -> connect(client)).start();
				} catch (IOException closed) {
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return tunnel.getLocalPort();
	}

	/** Answers a CONNECT request and carries the connection's bytes to the https server and back. */
	private void connect(Socket client) {
		try (Socket c = client; Socket server = new Socket("127.0.0.1", tls.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			int last4 = 0;
			while (last4 != 0x0d0a0d0a) { // the request's head ends with a blank line
				int b = in.read();
				if (b < 0) {
					return;
				}
				last4 = last4 << 8 | b;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
					.getBytes(StandardCharsets.US_ASCII));
			new Thread(() -> pipe(in, server)).start();
			pipe(server.getInputStream(), client);
		} catch (IOException closed) {
		}
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException closed) {
		}
	}

	public void stop() {
		server.stop(0);
		if (tls != null) {
			tls.stop(0);
			try {
				tunnel.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		WebApiServer api = new WebApiServer(new File("stubs/webapi"));
		int port = api.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		int tunnelPort = api.startTunnel(args.length > 1 ? Integer.parseInt(args[1]) : 8443);
		System.out.println("web API replacement listening on 127.0.0.1:" + port
				+ ", https through the CONNECT tunnel on 127.0.0.1:" + tunnelPort);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost()
				: ex.getRequestHeaders().getFirst("Host");
		Map<String, String> p = params(uri.getRawQuery());
		p.putAll(params(new String(ex.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8)));
		String path = uri.getPath();
		// the access log, as a web server keeps it: method, scheme, host, path and query
		System.out.println("web API: " + ex.getRequestMethod() + " "
				+ (ex instanceof HttpsExchange ? "https" : "http") + "://" + host
				+ uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		File file = new File(dir, "files/" + new File(path).getName());
		if (path.startsWith("/files/") && file.isFile()) {
			send(ex, "application/octet-stream", Files.readAllBytes(file.toPath()));
			return;
		}
		String answer;
		switch (path) {
		case "/index.php/home/api/newslist":
			answer = newslist(p.get("mid"), "http://" + host + "/files/");
			break;
		case "/index.php/home/api/pcode":
			answer = pcode(p.get("mobile"));
			break;
		case "/index.php/home/api/reg":
			answer = reg(p.get("username"), p.get("password"), p.get("mobile"),
					p.get("code"));
			break;
		case "/index.php/home/api/login":
			String[] user = users.get(p.get("username"));
			answer = user != null && user[0].equals(p.get("password"))
					? json("recode", "200", "realname", user[2])
					: json("recode", "401", "retdesc", "用户名或密码错误");
			break;
		case "/index.php/home/api/repass":
			answer = repass(p.get("mobile"), p.get("code"), p.get("password"));
			break;
		case "/index.php/home/api/version":
			answer = "{\"retcode\":\"200\",\"data\":"
					+ json("version", settings.getProperty("version"),
							"description", settings.getProperty("description"),
							"url", "http://" + host + "/files/"
									+ settings.getProperty("url")) + "}";
			break;
		default:
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, "application/json; charset=utf-8",
				answer.getBytes(StandardCharsets.UTF_8));
	}

	private String newslist(String mid, String files) {
		List<String[]> items = news.get(mid); // a known mid with no items answers an empty list
		if (items == null) {
			return json("retcode", "404", "retdesc", "没有数据");
		}
		List<String> data = new ArrayList<>();
		for (String[] item : items) {
			data.add(json("nid", item[0], "title", item[1], "thumb", files
					+ item[2]));
		}
		return "{\"retcode\":\"200\",\"data\":[" + String.join(",", data) + "]}";
	}

	private String pcode(String mobile) {
		if (mobile == null || mobile.isEmpty()) {
			return json("retcode", "400", "retdesc", "缺少手机号");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": verification code " + code);
		return json("retcode", "200", "retdesc", "验证码已发送");
	}

	private boolean codeMatches(String mobile, String code) {
		return code != null && code.equals(codes.get(mobile));
	}

	private String reg(String username, String password, String mobile,
			String code) {
		if (!codeMatches(mobile, code)) {
			return json("retcode", "401", "retdesc", "验证码错误");
		}
		if (username == null || username.isEmpty() || password == null
				|| password.isEmpty() || users.containsKey(username)) {
			return json("retcode", "409", "retdesc", "用户名不可用");
		}
		codes.remove(mobile);
		users.put(username, new String[] { password, mobile, username });
		return json("retcode", "200", "retdesc", "注册成功");
	}

	private String repass(String mobile, String code, String password) {
		if (!codeMatches(mobile, code) || password == null
				|| password.isEmpty()) {
			return json("retcode", "401", "retdesc", "验证码错误");
		}
		for (String[] user : users.values()) {
			if (user[1].equals(mobile)) {
				user[0] = password;
				codes.remove(mobile);
				return json("retcode", "200", "retdesc", "密码已修改");
			}
		}
		return json("retcode", "404", "retdesc", "该手机号没有注册");
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq),
							StandardCharsets.UTF_8), URLDecoder.decode(
							pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/** A JSON object of string values, from name, value, name, value... */
	private static String json(String... pairs) {
		StringBuilder s = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			s.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':')
					.append(quote(pairs[i + 1]));
		}
		return s.append('}').toString();
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange ex, String type, byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
