/*
 * Stand-in for the brochure server, which can't be had here; written for this project. It serves
 * what the app asks of that server, from a data folder:
 *   GET /brochure.php?id=ID      DATA/brochures/ID.json as application/json, 404 for an unknown ID
 *   GET /getImage.php?i=N        DATA/images/N.<type> as image/<type>
 *   GET /getImage.php?i=N&thumb  DATA/thumbs/N.<type>
 *   GET /getImage.php?logo=N     DATA/logos/N.<type>
 * With "scramble" after the data folder, images go out in the scrambled form the app decodes: the
 * type in rot13 after the app's content-type prefix and the body AES-encrypted with the app's key.
 * Run alone: java stubs/brochure-server/brochureserver/BrochureServer.java ADDRESS PORT DATA [scramble]
 */
package brochureserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BrochureServer {
	private static final String SCRAMBLED_PREFIX =
			"application/dont.resample.my.images.mr.bandwidth.saving.proxy.kthx+";
	private static final byte[] SCRAMBLE_KEY = "PLACEHOLDER_KEY!".getBytes(StandardCharsets.US_ASCII);

	private final HttpServer mServer;
	private final File mData;
	private volatile boolean mScramble;

	public BrochureServer(String address, int port, File data) throws IOException {
		mData = data;
		mServer = HttpServer.create(new InetSocketAddress(address, port), 0);
		mServer.createContext("/brochure.php", exchange -> handle(exchange, true));
		mServer.createContext("/getImage.php", exchange -> handle(exchange, false));
		mServer.start();
	}

	public void setScramble(boolean scramble) {
		mScramble = scramble;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange, boolean metadata) throws IOException {
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			File file;
			if (metadata) {
				file = new File(mData, "brochures/" + safeName(query.get("id")) + ".json");
			} else if (query.containsKey("logo")) {
				file = findImage("logos", query.get("logo"));
			} else {
				file = findImage(query.containsKey("thumb") ? "thumbs" : "images", query.get("i"));
			}
			if (file == null || !file.isFile()) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			if (metadata) {
				send(exchange, 200, "application/json", body);
				return;
			}
			String name = file.getName();
			String type = name.substring(name.lastIndexOf('.') + 1);
			if (mScramble) {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SCRAMBLE_KEY, "AES"));
				send(exchange, 200, SCRAMBLED_PREFIX + rot13(type), cipher.doFinal(body));
			} else {
				send(exchange, 200, "image/" + type, body);
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** @return DATA/folder/id.* where id is a number, or null */
	private File findImage(String folder, String id) {
		if (id == null || !id.matches("[0-9]+")) {
			return null;
		}
		File[] files = new File(mData, folder).listFiles((dir, name) -> name.startsWith(id + "."));
		return (files == null || files.length == 0) ? null : files[0];
	}

	private static String safeName(String id) {
		return (id == null || id.isEmpty() || !id.matches("[A-Za-z0-9_.-]+") || id.startsWith("."))
				? "-" : id;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String part : rawQuery.split("&")) {
				int eq = part.indexOf('=');
				String key = eq < 0 ? part : part.substring(0, eq);
				String value = eq < 0 ? "" : part.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static String rot13(String s) {
		StringBuilder b = new StringBuilder(s);
		for (int i = 0; i < b.length(); i++) {
			char c = b.charAt(i);
			if (Character.isLetter(c) && c < 128) {
				char base = Character.isUpperCase(c) ? 'A' : 'a';
				b.setCharAt(i, (char) ((c - base + 13) % 26 + base));
			}
		}
		return b.toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: BrochureServer ADDRESS PORT DATA [scramble]");
			System.exit(2);
		}
		BrochureServer server = new BrochureServer(args[0], Integer.parseInt(args[1]), new File(args[2]));
		server.setScramble(args.length > 3 && "scramble".equals(args[3]));
		System.out.printf("Brochure server on %s:%s serving %s%n", args[0], args[1], args[2]);
	}
}
