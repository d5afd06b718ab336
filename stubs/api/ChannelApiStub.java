/*
 * Stand-in for the channel API, whose host can't be had here: a small HTTP server on loopback.
 * POST /api/tvchannel/getChannelInfo/ and /api/tvchannel/getChannelVideos/ answer the data file
 * <data>/<channelId>/<method>.json for the form's channelId; a missing apiKey gets 403 and an
 * unknown channel 404. A GET serves the file under <data> that the path names (the thumbnails).
 * The app's requests reach it through the JVM's http.proxyHost/http.proxyPort setting.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ChannelApiStub {

	private final File data;
	private final HttpServer server;

	/** Starts serving the folder data on a free loopback port. */
	public ChannelApiStub(File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Points the JVM's HTTP proxy setting at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(data, path);
		if (exchange.getRequestMethod().equals("POST")) {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] field = pair.split("=", 2);
				if (field.length == 2)
					form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
			}
			if (form.getOrDefault("apiKey", "").isEmpty()) {
				send(exchange, 403, "{\"error\":\"apiKey is missing\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String method = path.matches("/api/tvchannel/(getChannelInfo|getChannelVideos)/") ? path.split("/")[3] : "";
			file = new File(data, form.get("channelId") + "/" + method + ".json");
		}
		if (file.isFile())
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		else
			send(exchange, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		String path = exchange.getRequestURI().getPath();
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
