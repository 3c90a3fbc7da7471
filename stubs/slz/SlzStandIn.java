/*
 * STAND-IN for the SLZ platform, which cannot be had here: a small HTTP server for this machine that
 * answers the calls of com.brinezo.iwb.slzplatform.SlzIntegration and ProductDownloadService.
 *
 *   java stubs/slz/SlzStandIn.java [port] [folder]      (defaults: 8099, the folder of this file)
 *
 * The folder holds zones.json (the zones list), users.properties (who may sign in) and products/
 * (one <code>.zip a product). Sign-in answers from the users listed there; the licence server parts,
 * registration and verification, always refuse.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SlzStandIn {

	private final File folder;
	/** Sign-in tokens handed out, and the user each was issued to. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	SlzStandIn(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		File folder = args.length > 1 ? new File(args[1]) : new File(SlzStandIn.class.getProtectionDomain()
				.getCodeSource().getLocation().getPath()).getParentFile();
		SlzStandIn standIn = new SlzStandIn(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", standIn::handle);
		server.start();
		System.out.println("SLZ stand-in on http://localhost:" + port + "/ serving " + folder);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		System.out.println(method + " " + path);
		try {
			if (path.equals("/cdn/zones.json")) {
				send(exchange, 200, Files.readString(new File(folder, "zones.json").toPath()));
			} else if (path.equals("/api/authenticate") && method.equals("POST")) {
				send(exchange, 200, authenticate(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else if (path.startsWith("/api/profile/")) {
				String user = tokens.get(path.substring("/api/profile/".length()));
				if (user == null) {
					send(exchange, 401, "{\"errorMessage\":\"Unknown or expired token\"}");
				} else {
					send(exchange, 200, profile(user));
				}
			} else if (path.startsWith("/products/") && path.endsWith(".zip")) {
				product(exchange, new File(new File(folder, "products"), new File(path).getName()));
			} else if (path.startsWith("/api/registration/verify/")) {
				send(exchange, 403, "{\"timestamp\":\"" + now() + "\",\"diagnosticInfo\":\"The licence of this product could not be verified.\"}");
			} else if (path.equals("/api/registration")) {
				send(exchange, 404, "{\"timestamp\":\"" + now() + "\",\"diagnosticInfo\":\"The product could not be registered.\"}");
			} else {
				send(exchange, 404, "{\"errorMessage\":\"Not found\"}");
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "{\"errorMessage\":\"" + e + "\"}");
		}
	}

	/** users.properties: user=password,first name,last name,school name */
	private String[] user(String name) throws IOException {
		Properties users = new Properties();
		try (FileReader reader = new FileReader(new File(folder, "users.properties"), StandardCharsets.UTF_8)) {
			users.load(reader);
		}
		String entry = users.getProperty(name);
		return entry == null ? null : entry.split(",", 4);
	}

	private String authenticate(String body) throws IOException {
		String name = field(body, "userName");
		String[] user = name == null ? null : user(name);
		if (user == null || !user[0].equals(field(body, "password"))) {
			return "{\"isAuthorized\":false,\"errorMessage\":\"Invalid user name or password\"}";
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, name);
		return "{\"isAuthorized\":true,\"authToken\":\"" + token + "\"}";
	}

	private String profile(String name) throws IOException {
		String[] user = user(name);
		StringBuilder products = new StringBuilder();
		File[] zips = new File(folder, "products").listFiles((dir, file) -> file.endsWith(".zip"));
		if (zips != null) {
			Arrays.sort(zips);
			for (File zip : zips) {
				String code = zip.getName().substring(0, zip.getName().length() - ".zip".length());
				products.append(products.length() == 0 ? "" : ",").append("{\"name\":\"").append(code)
						.append("\",\"code\":\"").append(code).append("\",\"enrolled\":true}");
			}
		}
		return "{\"firstName\":\"" + user[1] + "\",\"lastName\":\"" + user[2] + "\",\"uuid\":\""
				+ UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)) + "\",\"schoolName\":\"" + user[3]
				+ "\",\"products\":[" + products + "]}";
	}

	private void product(HttpExchange exchange, File zip) throws IOException {
		if (!zip.isFile()) {
			send(exchange, 404, "{\"errorMessage\":\"No such product\"}");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(zip.length()));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, zip.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(zip.toPath(), out);
		}
	}

	/** The text value of a top-level string field of a flat JSON object. */
	private static String field(String json, String name) {
		Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return matcher.find() ? matcher.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
