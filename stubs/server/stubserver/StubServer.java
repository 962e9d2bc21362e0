/*
 * Stand-in for the app's remote servers (video catalogue, radio catalogue, live rooms, TV channels, the app's own config
 * and update files, images and media), which can't be reached here. One HTTP server on this machine, 127.0.0.1 ports 80,
 * 443 (TLS) and 8080, serving a small catalogue from the data files in stubs/server/data (on the test class path as
 * stubdata/) and computing each answer from the request. stubs/hosts maps every host name the app uses to 127.0.0.1.
 * The JVM needs: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/server/truststore.jks
 *                -Djavax.net.ssl.trustStorePassword=changeit
 *
 * The certificate (run in stubs/server to remake keystore.jks and truststore.jks):
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=openapi.youku.com, O=Stand-in server" \
 *     -ext "SAN=dns:openapi.youku.com,dns:room.api.m.panda.tv,dns:localhost,ip:127.0.0.1" \
 *     -keystore keystore.jks -storetype JKS -storepass changeit -keypass changeit
 *   keytool -exportcert -alias stub -keystore keystore.jks -storepass changeit -rfc -file /tmp/stub.pem
 *   keytool -importcert -noprompt -alias stub -file /tmp/stub.pem -keystore truststore.jks -storetype JKS -storepass changeit
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	static final String UTF8 = "UTF-8", GBK = "GBK", GB2312 = "GB2312";
	static final String IMG = "http://img.example/", MEDIA = "http://media.example/";
	private static final String RUNNING = "stubserver.running";

	interface Route {
		void serve(Req r) throws Exception;
	}

	/** "host/path" to its answer. */
	static final Map<String, Route> ROUTES = new HashMap<String, Route>();

	/** Folder of the stand-in's files: the trust store's folder, else stubs/server under the working folder. */
	static final File DIR = new File(System.getProperty("javax.net.ssl.trustStore", "stubs/server/truststore.jks")).getAbsoluteFile().getParentFile();

	private StubServer() {
	}

	/**
	 * Brings the server up once per JVM and returns when it listens. The flag and the lock are JVM-wide (a system property),
	 * so test sandboxes that load this class again in another class loader find it running.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(RUNNING) != null) {
				return;
			}
			final Exception[] failure = new Exception[1];
			// bound from a daemon thread: the servers' dispatcher threads inherit it and never hold the JVM open
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						bind();
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			}, "stub-server-start");
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (failure[0] != null) {
				throw new IllegalStateException("stand-in server did not start", failure[0]);
			}
			System.setProperty(RUNNING, "127.0.0.1:80,443,8080");
		}
	}

	private static void bind() throws Exception {
		Catalogue.register();
		AppFiles.register();
		Radio.register();
		Live.register();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		List<HttpServer> servers = new ArrayList<HttpServer>();
		servers.add(HttpServer.create(new InetSocketAddress(lo, 80), 50));
		servers.add(HttpServer.create(new InetSocketAddress(lo, 8080), 50));
		HttpsServer tls = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
		tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		servers.add(tls);
		for (HttpServer s : servers) {
			s.createContext("/", StubServer::dispatch);
			s.setExecutor(pool);
			s.start();
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(DIR, "keystore.jks"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void dispatch(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			Route route = ROUTES.get(r.host + r.path);
			if (route != null) {
				route.serve(r);
			} else if (!Media.serve(r)) {
				r.send(404, "text/plain; charset=UTF-8", ("not found: " + r.host + r.path).getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// headers were already out
			}
		} finally {
			ex.close();
		}
	}

	static void route(Route route, String... hostPaths) {
		for (String hp : hostPaths) {
			ROUTES.put(hp, route);
		}
	}

	/** One request: host without port, raw path, and the query decoded (UTF-8 percent escapes or raw UTF-8 bytes). */
	static final class Req {
		final HttpExchange ex;
		final String host, path, query;
		final Map<String, String> q = new HashMap<String, String>();

		Req(HttpExchange ex) {
			this.ex = ex;
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			URI u = ex.getRequestURI();
			path = u.getRawPath();
			query = u.getRawQuery() == null ? "" : u.getRawQuery();
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					q.put(kv.substring(0, i), decode(kv.substring(i + 1)));
				}
			}
		}

		String p(String key) {
			String v = q.get(key);
			return v == null ? "" : v;
		}

		int n(String key, int fallback) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		void send(int code, String type, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}

		void text(String body, String charset) throws IOException {
			send(200, "text/plain; charset=" + charset, body.getBytes(charset));
		}

		void html(String body) throws IOException {
			send(200, "text/html; charset=UTF-8", body.getBytes(UTF8));
		}

		void json(Object o, String charset) throws IOException {
			send(200, "application/json; charset=" + charset, StubServer.json(o).getBytes(charset));
		}
	}

	static String decode(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
				out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
				i += 2;
			} else {
				out.write(b[i] == '+' ? ' ' : b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---- data files ----

	/** Whole data file as text: from the class path (stubdata/NAME), else from DIR/data. */
	static String file(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name);
		if (in == null) {
			in = new FileInputStream(new File(new File(DIR, "data"), name));
		}
		StringBuilder sb = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	/** Rows of a tab-separated data file, without blank lines and '#' comments. */
	static List<String[]> tsv(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : file(name).split("\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	// ---- answers ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Items of page `page` (from 1) of `count` each. */
	static <T> List<T> page(List<T> all, int page, int count) {
		int from = Math.max(page - 1, 0) * Math.max(count, 0);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	static List<String> list(String commaSeparated) {
		List<String> l = new ArrayList<String>();
		for (String s : commaSeparated.split(",")) {
			if (!s.trim().isEmpty()) {
				l.add(s.trim());
			}
		}
		return l;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		json(sb, o);
		return sb.toString();
	}

	private static void json(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') {
					sb.append(',');
				}
				json(sb, e.getKey().toString());
				sb.append(':');
				json(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			for (Object e : (Collection<?>) o) {
				if (sb.charAt(sb.length() - 1) != '[') {
					sb.append(',');
				}
				json(sb, e);
			}
			sb.append(']');
		} else if (o == null || o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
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
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean any(String filter) {
		return filter.isEmpty() || filter.equals("全部");
	}

	static boolean has(String commaSeparated, String value) {
		return Arrays.asList(commaSeparated.split(",")).contains(value);
	}
}
