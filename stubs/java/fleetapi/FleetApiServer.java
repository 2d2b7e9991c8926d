// Plain stand-in for the fleet API server, used by the tests and the start command. It serves the JSON and PNG
// files of a data directory (stubs/fleet-api-data) over HTTPS on 127.0.0.1:443, behind Basic auth.
package fleetapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FleetApiServer {

	private static final String PREFIX = "/api/v2/";
	private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
	/** A path segment that is a compact date, e.g. 20261201T000000, optionally followed by .json. */
	private static final Pattern DATE_SEGMENT = Pattern.compile("\\d{8}T\\d{6}(\\.json)?");
	/** {{now-PT2H}}: the current time minus an ISO-8601 duration. */
	private static final Pattern NOW_TOKEN = Pattern.compile("\\{\\{now-([^}]+)\\}\\}");
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

	private final File dataDir;
	private final String expectedAuth;
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpsServer server;
	private ExecutorService executor;

	private FleetApiServer(File dataDir, String user, String password) {
		this.dataDir = dataDir;
		this.expectedAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public static FleetApiServer start(File dataDir, String user, String password, File keystore) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, KEYSTORE_PASSWORD);
		// No provider name: Robolectric's Conscrypt shares this JVM and a named provider breaks it.
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		FleetApiServer api = new FleetApiServer(dataDir, user, password);
		api.executor = Executors.newCachedThreadPool();
		api.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		api.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		api.server.setExecutor(api.executor);
		api.server.createContext("/", api::handle);
		api.server.start();
		return api;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The request lines received so far, e.g. "GET /api/v2/vehicles/ID/trips.json?ps=20". */
	public List<String> requests() {
		return new ArrayList<>(requests);
	}

	public void clearRequests() {
		requests.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
		System.out.println(line);
		requests.add(line);
		try {
			String path = exchange.getRequestURI().getPath();
			if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				// The JDK writes the reason phrase "Unauthorized", which the app checks for.
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"fleet\"");
				send(exchange, 401, null, null);
			} else if (!path.startsWith(PREFIX)) {
				send(exchange, 404, null, null);
			} else if (exchange.getRequestMethod().equals("POST")) {
				handlePost(exchange, path.substring(PREFIX.length()));
			} else {
				handleGet(exchange, path.substring(PREFIX.length()));
			}
		} finally {
			exchange.close();
		}
	}

	private void handleGet(HttpExchange exchange, String path) throws IOException {
		File file = new File(dataDir, toFilePath(path));
		if (!file.isFile()) {
			send(exchange, 404, null, null);
		} else if (file.getName().endsWith(".png")) {
			send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
		} else {
			String json = replaceNowTokens(Files.readString(file.toPath(), StandardCharsets.UTF_8));
			send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Only vehicles/{id}/poll.json is posted: true for a vehicle the data knows (it has a trips file). */
	private void handlePost(HttpExchange exchange, String path) throws IOException {
		String[] segments = path.split("/");
		boolean known = segments.length == 3 && segments[0].equals("vehicles") && segments[2].equals("poll.json")
				&& new File(dataDir, "vehicles/" + segments[1] + "/trips.json").isFile();
		if (known)
			send(exchange, 200, "application/json; charset=utf-8", "true".getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 404, null, null);
	}

	/**
	 * Drops the compact date segments: vehiclegroups/G/fuelsummary/20261201T000000/20261231T235959.json
	 * becomes vehiclegroups/G/fuelsummary.json.
	 */
	static String toFilePath(String path) {
		StringBuilder result = new StringBuilder();
		for (String segment : path.split("/")) {
			Matcher date = DATE_SEGMENT.matcher(segment);
			if (date.matches()) {
				if (date.group(1) != null)
					result.append(".json");
			} else {
				if (result.length() > 0)
					result.append('/');
				result.append(segment);
			}
		}
		return result.toString();
	}

	/** Replaces each {{now-DURATION}} with the current UTC time minus DURATION, e.g. 2026-12-16T08:00:00Z. */
	static String replaceNowTokens(String json) {
		OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
		Matcher token = NOW_TOKEN.matcher(json);
		StringBuilder result = new StringBuilder();
		while (token.find())
			token.appendReplacement(result, now.minus(Duration.parse(token.group(1))).format(TIMESTAMP));
		token.appendTail(result);
		return result.toString();
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Arguments: dataDir user password [keystore]. Runs until killed. */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: FleetApiServer dataDir user password [keystore]");
			System.exit(2);
		}
		String keystore = args.length > 3 ? args[3] : System.getProperty("fleetapi.keystore", "target/test-keystore.p12");
		start(new File(args[0]), args[1], args[2], new File(keystore));
		System.out.println("Fleet API stand-in listening on https://127.0.0.1:443" + PREFIX);
	}
}
