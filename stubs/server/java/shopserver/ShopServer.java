// Stand-in for the shop server that the app's services call (gateway.shop.example,
// gateway.pelremex.com, gateway.shopapp.example, gateway.mall.example), which can't be had here.
// It listens on a free loopback port and becomes the JVM's HTTP and HTTPS proxy
// (http.proxyHost/Port, https.proxyHost/Port), so the app's URLs stay as a device would call them.
// Plain requests come in proxy form; HTTPS comes as CONNECT and is answered with TLS under a
// certificate for the gateway hosts that keytool makes once per JVM, trusted through
// javax.net.ssl.trustStore. ShopApi answers from the store seeded from stubs/server/shop-data.json.
//
// From a test: ShopServer server = ShopServer.start(); ... server.stop();
// By hand: mvn -q -B test-compile exec:java -Dexec.mainClass=shopserver.ShopServer -Dexec.classpathScope=test
package shopserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopServer {

	private static final String DATA_FILE = "stubs/server/shop-data.json";
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts"};

	/**
	 * Made once per JVM: the JVM reads its trust store once, so every server keeps this certificate.
	 * Its path is also kept in a system property, as each Robolectric sandbox loads this class anew.
	 */
	private static File sKeyStore;
	private static final String KEY_STORE_PROPERTY = "shopserver.keyStore";

	private final ServerSocket mSocket;
	private final ShopApi mApi;
	private final SSLSocketFactory mTls;
	private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "shop-server");
		thread.setDaemon(true);
		return thread;
	});
	private boolean mLog;

	private ShopServer(JSONObject db, File keyStore) throws Exception {
		mApi = new ShopApi(db);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		mTls = context.getSocketFactory();
		mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts a server on a free loopback port with a fresh store and makes it the JVM's proxy. */
	public static ShopServer start() {
		try {
			File data = new File(System.getProperty("user.dir"), DATA_FILE);
			JSONObject db = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
			ShopServer server = new ShopServer(db, keyStore());
			server.mPool.execute(server::acceptLoop);
			String host = server.mSocket.getInetAddress().getHostAddress();
			String port = String.valueOf(server.mSocket.getLocalPort());
			String[] values = {host, port, host, port, null};
			for (int i = 0; i < PROXY_KEYS.length; i++) {
				setProperty(PROXY_KEYS[i], values[i]);
			}
			System.setProperty("javax.net.ssl.trustStore", sKeyStore.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("shop server stand-in did not start", e);
		}
	}

	/**
	 * Stops listening. The proxy settings keep pointing at the closed loopback port, so a call the
	 * app still makes afterwards fails on this machine instead of looking the gateway hosts up.
	 */
	public void stop() {
		try {
			mSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		mPool.shutdownNow();
	}

	/** The live store (the data file's collections as the calls have changed them). */
	public JSONObject store() {
		return mApi.db();
	}

	/**
	 * Records as paid the unpaid order or recharge that id names (its id or out_trade_no), as the
	 * payment platform's notice would; false when nothing waits for that payment.
	 */
	public boolean pay(String id) {
		try {
			return mApi.markPaid(id);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		ShopServer server = start();
		server.mLog = true;
		server.mApi.mPrintSms = true;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(sKeyStore)) {
			ks.load(in, PASSWORD);
		}
		File pem = new File(sKeyStore.getParentFile(), "shop-ca.pem");
		String base64 = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(ks.getCertificate("shop").getEncoded());
		Files.write(pem.toPath(), ("-----BEGIN CERTIFICATE-----\n" + base64 + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
		String proxy = "http://" + server.mSocket.getInetAddress().getHostAddress() + ":" + server.mSocket.getLocalPort();
		System.out.println("Shop server stand-in: proxy " + proxy + ", CA certificate " + pem);
		System.out.println("  curl -x " + proxy + " 'http://gateway.shop.example/api/index'");
		System.out.println("  curl -x " + proxy + " --cacert " + pem + " 'https://gateway.shop.example/mall/order/ispayed?id=1'");
		Thread.currentThread().join();
	}

	private static synchronized File keyStore() throws IOException, InterruptedException {
		if (sKeyStore == null && System.getProperty(KEY_STORE_PROPERTY) != null) {
			sKeyStore = new File(System.getProperty(KEY_STORE_PROPERTY));
		}
		if (sKeyStore == null) {
			File dir = Files.createTempDirectory("shopserver").toFile();
			File file = new File(dir, "shop.p12");
			String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-noprompt", "-alias", "shop", "-keyalg", "EC",
					"-groupname", "secp256r1", "-validity", "3650", "-dname", "CN=gateway.shop.example, O=shop server stand-in",
					"-ext", "SAN=dns:gateway.shop.example,dns:gateway.pelremex.com,dns:gateway.shopapp.example,dns:gateway.mall.example",
					"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD),
					"-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			file.deleteOnExit();
			dir.deleteOnExit();
			sKeyStore = file;
			System.setProperty(KEY_STORE_PROPERTY, file.getPath());
		}
		return sKeyStore;
	}

	private static void setProperty(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private void acceptLoop() {
		while (!mSocket.isClosed()) {
			try {
				Socket socket = mSocket.accept();
				mPool.execute(() -> serve(socket));
			} catch (Exception e) {
				// closed by stop(), or the pool is shut down
			}
		}
	}

	/** One request a connection; a CONNECT turns the connection into TLS and then takes one request. */
	private void serve(Socket plain) {
		try (Socket socket = plain) {
			socket.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			Map<String, String> request = read(in);
			if (request == null) {
				return;
			}
			if ("CONNECT".equals(request.get(":method"))) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				String target = request.get(":target");
				String host = target.substring(0, target.lastIndexOf(':') < 0 ? target.length() : target.lastIndexOf(':'));
				// The tunnel carries one TLS request and offers no ALPN, so clients speak HTTP/1.1
				// inside it.
				try (SSLSocket tls = (SSLSocket) mTls.createSocket(socket, host, socket.getPort(), true)) {
					tls.setUseClientMode(false);
					Map<String, String> inner = read(new BufferedInputStream(tls.getInputStream()));
					if (inner != null) {
						answer(inner, tls.getOutputStream(), "https", host);
					}
				}
			} else {
				answer(request, out, "http", null);
			}
		} catch (Exception e) {
			if (mLog) {
				System.out.println("shop server: " + e);
			}
		}
	}

	/** Request line and headers (lower-case names) and the body, or null at end of stream. */
	private static Map<String, String> read(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		String[] parts = line.split(" ");
		Map<String, String> request = new HashMap<String, String>();
		request.put(":method", parts[0]);
		request.put(":target", parts.length > 1 ? parts[1] : "/");
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				request.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
		}
		// Only a Content-Length body is read. A chunked body is not, so its bytes stay unread and
		// the request is handled with an empty body.
		int length = request.containsKey("content-length") ? Integer.parseInt(request.get("content-length")) : 0;
		byte[] body = new byte[length];
		for (int n = 0; n < length;) {
			int got = in.read(body, n, length - n);
			if (got < 0) {
				throw new IOException("body cut short");
			}
			n += got;
		}
		request.put(":body", new String(body, StandardCharsets.UTF_8));
		return request;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
	}

	private void answer(Map<String, String> request, OutputStream out, String scheme, String tunnelHost) throws IOException {
		String target = request.get(":target");
		String host = tunnelHost != null ? tunnelHost : request.getOrDefault("host", "");
		int authority = target.indexOf("://");
		if (authority >= 0) {
			int slash = target.indexOf('/', authority + 3);
			host = slash < 0 ? target.substring(authority + 3) : target.substring(authority + 3, slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		// Hosts are matched without their port, so gateway.shop.example:8443 is answered as
		// gateway.shop.example.
		host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		int question = target.indexOf('?');
		String path = question < 0 ? target : target.substring(0, question);
		Map<String, String> params = new HashMap<String, String>();
		parseForm(question < 0 ? "" : target.substring(question + 1), params);
		// Only urlencoded bodies give parameters; a multipart or JSON body adds none.
		if (request.getOrDefault("content-type", "").contains("application/x-www-form-urlencoded")) {
			parseForm(request.get(":body"), params);
		}
		ShopApi.Reply reply;
		try {
			reply = mApi.handle(host, path, params);
		} catch (Exception e) {
			reply = new ShopApi.Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		byte[] body = reply.body;
		boolean gzip = request.getOrDefault("accept-encoding", "").contains("gzip");
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
				zip.write(body);
			}
			body = zipped.toByteArray();
		}
		// Any status other than 200 or 404 gets the phrase Internal Server Error.
		String reason = reply.status == 200 ? "OK" : reply.status == 404 ? "Not Found" : "Internal Server Error";
		String head = "HTTP/1.1 " + reply.status + " " + reason + "\r\nContent-Type: " + reply.type
				+ "\r\nContent-Length: " + body.length + (gzip ? "\r\nContent-Encoding: gzip" : "") + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
		if (mLog) {
			System.out.println(request.get(":method") + " " + scheme + "://" + host + target + " -> " + reply.status);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A w x h PNG of one colour (0xRRGGBB). */
	static byte[] png(int w, int h, int rgb) {
		try {
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < h; y++) {
					deflate.write(row);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(header);
			data.writeInt(w);
			data.writeInt(h);
			data.write(new byte[] {8, 2, 0, 0, 0});
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", pixels.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(data.length);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
