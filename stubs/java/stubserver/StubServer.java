/* Part of the stand-in for the app's server: the HTTP side. One JDK HttpServer on 127.0.0.1:80
 * answers every host the app calls (hosts file stubs/hosts), and an HttpsServer on 127.0.0.1:443
 * answers Weibo's api.weibo.com. Requests carry one parameter "data" = AesUtil.encrypt(json) (in
 * the query, a form body or a multipart body); replies are AesUtil.encrypt(envelope). Area classes
 * add their paths with on("METHOD /path", handler) from their register(). */
package stubserver;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.renralin.utils.AesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {
	public static final String KEYSTORE = "target/stub-tls.jks";
	public static final String PICS = "stubs/pics";
	private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	private static boolean started;

	/** One path's work: the answer goes into the envelope's data (or result); a Raw goes out as is. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** An app error: HTTP 200 with status "fail" and this message. */
	public static class Fail extends RuntimeException {
		public Fail(String message) {
			super(message);
		}
	}

	/** A reply sent as it is, without cipher or envelope (Weibo, pictures, the apk). */
	public record Raw(int code, String type, byte[] body) {
		public static Raw json(int code, JSONObject json) {
			return new Raw(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The app's areas; each adds its paths here. */
	private static void routes() {
		Account.register();
		Articles.register();
		ClassFeed.register();
		Hot.register();
		Weights.register();
		Foods.register();
		Records.register();
		Recipes.register();
	}

	public static void on(String methodAndPath, Handler handler) {
		ROUTES.put(methodAndPath, handler);
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		routes();
		Store.data();
		try {
			HttpServer http = HttpServer.create();
			if (bind(http, 80)) {
				http.createContext("/", StubServer::exchange);
				http.setExecutor(Executors.newCachedThreadPool());
				http.start();
			}
			HttpsServer https = HttpsServer.create();
			if (bind(https, 443)) {
				https.setHttpsConfigurator(new HttpsConfigurator(tls()));
				https.createContext("/", StubServer::exchange);
				https.setExecutor(Executors.newCachedThreadPool());
				https.start();
			}
		} catch (Exception e) {
			throw new RuntimeException("stand-in server did not start", e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}

	private static boolean bind(HttpServer server, int port) throws Exception {
		try {
			server.bind(new InetSocketAddress("127.0.0.1", port), 50);
			return true;
		} catch (BindException e) {
			System.err.println("stand-in server: port " + port + " already in use, leaving it to its owner");
			return false;
		}
	}

	/** A self-signed certificate for api.weibo.com, made with keytool on the first start. */
	private static SSLContext tls() throws Exception {
		File jks = new File(KEYSTORE);
		if (!jks.exists()) {
			jks.getAbsoluteFile().getParentFile().mkdirs();
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=api.weibo.com", "-ext", "san=dns:api.weibo.com",
					"-keystore", KEYSTORE, "-storepass", "changeit", "-keypass", "changeit")
					.redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(jks.toPath())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static void exchange(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		String key = ex.getRequestMethod() + " " + path;
		boolean old = path.startsWith("/query/") || path.startsWith("/register/user") || path.startsWith("/recommend/");
		try {
			Handler handler = ROUTES.get(key);
			if (handler == null) {
				Raw pic = ex.getRequestMethod().equals("GET") ? picture(path) : null;
				if (pic == null) {
					System.err.println("stand-in server: no path " + key);
					pic = new Raw(404, "text/plain", "not found".getBytes());
				}
				send(ex, pic);
				return;
			}
			Req req = new Req(ex);
			JSONObject envelope = new JSONObject();
			Object value;
			try {
				synchronized (Store.class) {
					value = handler.handle(req);
				}
				if (value instanceof Raw) {
					send(ex, (Raw) value);
					return;
				}
				envelope.put("status", old ? "ok" : "success");
			} catch (Fail f) {
				envelope.put("status", "fail");
				value = "";
				envelope.put("message", f.getMessage());
			}
			envelope.put(old ? "result" : "data", value == null ? "" : value);
			if (!old && !envelope.has("message")) {
				envelope.put("message", "");
			}
			send(ex, new Raw(200, "text/plain; charset=utf-8",
					AesUtil.encrypt(envelope.toString()).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			System.err.println("stand-in server: " + key + " failed: " + e);
			e.printStackTrace();
			try {
				send(ex, new Raw(500, "text/plain", "server error".getBytes()));
			} catch (Exception ignored) {
			}
		}
	}

	/** GET /pics/<name>: an uploaded picture kept in memory, else the file stubs/pics/<name>. */
	private static Raw picture(String path) throws Exception {
		if (!path.startsWith("/pics/") || path.contains("..")) {
			return null;
		}
		byte[] bytes = Store.pic(path.substring(1));
		File file = new File(PICS, path.substring("/pics/".length()));
		if (bytes == null && file.isFile()) {
			bytes = Files.readAllBytes(file.toPath());
		}
		return bytes == null ? null : new Raw(200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
	}

	private static void send(HttpExchange ex, Raw raw) throws Exception {
		ex.getResponseHeaders().set("Content-Type", raw.type());
		ex.sendResponseHeaders(raw.code(), raw.body().length == 0 ? -1 : raw.body().length);
		ex.getResponseBody().write(raw.body());
		ex.close();
	}

	/** One request: the decrypted JSON, the plain parameters and uploaded files. */
	public static class Req {
		public final JSONObject json;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws Exception {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0]);
			} else {
				form(new String(body, StandardCharsets.ISO_8859_1));
			}
			String data = params.get("data");
			String text = data == null ? "" : AesUtil.decrypt(data).trim();
			json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
		}

		private void form(String s) throws Exception {
			if (s == null) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		/** Parts as ISO-8859-1 text, so that each char is one byte of the body. */
		private void multipart(byte[] body, String boundary) {
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
				int end = part.indexOf("\r\n\r\n");
				int at = part.indexOf("name=\"");
				if (end < 0 || at < 0 || at > end) {
					continue;
				}
				String name = part.substring(at + 6, part.indexOf('"', at + 6));
				String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, end).contains("filename=")) {
					files.put(name, bytes);
				} else {
					params.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		/** The JSON value as text, "" when missing or null. */
		public String str(String key) {
			return json.isNull(key) ? "" : json.optString(key, "").trim();
		}

		/** A value that must be present. */
		public String need(String key) {
			String s = str(key);
			if (s.isEmpty()) {
				throw new Fail("参数错误：" + key);
			}
			return s;
		}

		public double num(String key) {
			try {
				return Double.parseDouble(need(key));
			} catch (NumberFormatException e) {
				throw new Fail("参数错误：" + key);
			}
		}

		public int integer(String key, int def) {
			String s = str(key);
			return s.isEmpty() ? def : (int) num(key);
		}

		/** A day, yyyyMMdd, that must be present. */
		public String day(String key) {
			String day = need(key);
			if (!day.matches("\\d{8}")) {
				throw new Fail("日期格式错误");
			}
			return day;
		}

		/** The page asked for, from 1: key page_no or page. */
		public int page() {
			return Math.max(1, integer("page_no", integer("page", 1)));
		}

		/** The user named by user_id; Fail when unknown. */
		public JSONObject user() {
			return Store.user(str("user_id"));
		}
	}
}
