// A stand-in for the app's backend "dhServer", which can't be had: a small HTTP server on this
// machine that the app reaches through the JVM proxy setting (http.proxyHost/http.proxyPort).
// Requests arrive with absolute URIs (http://203.0.113.10:8080/dhServer/x.do?...) and are routed
// by path for every host. Parameters come from the query string or a form body; multipart file
// parts are handed to the endpoint. The endpoints live in Api.
package dhserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class DhServer {

	private final Api api = new Api();

	private DhServer(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1:port with the seed data loaded. */
	public static DhServer start(int port) {
		try {
			return new DhServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reloads the seed and drops uploads, so each test starts from the same data. */
	public synchronized void reset() {
		api.reset();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("dhServer stand-in on 127.0.0.1:" + port);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), p);
			} else if (type.startsWith("multipart/form-data")) {
				multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), body, p, files);
			}
			if (path.endsWith(".do")) {
				Object r = api.call(path.substring(path.lastIndexOf('/') + 1), p, files);
				send(ex, r == null ? 404 : 200, "application/json; charset=UTF-8",
						(r == null ? "{\"code\":0}" : JSON.toJSONString(r)).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] data = api.file(path);
				send(ex, data == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg",
						data == null ? new byte[0] : data);
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static void parse(String query, Map<String, String> p) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** A file part puts its bytes in files and its file name in p. */
	private static void multipart(String boundary, byte[] body, Map<String, String> p, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			String name = head < 0 ? null : attr(part.substring(0, head), "name");
			if (name == null) {
				continue;
			}
			String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String fileName = attr(part.substring(0, head), "filename");
			if (fileName != null) {
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				p.put(name, fileName);
			}
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}
}
