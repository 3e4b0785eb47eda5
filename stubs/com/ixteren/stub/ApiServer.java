/*
 * Stand-in for the app's API server, which can't be had here. For a POST with a non-empty
 * access_token it answers the JSON that JsonParser reads: the genres of its genres file (one
 * genre a line) and its own settings adsMode, adsEnabled, keepScreenOn, promoUrl and pid. A
 * request without a token gets an empty body.
 * Alone: java -cp target/classes com.ixteren.stub.ApiServer [port] [genres file], settings as -D.
 */
package com.ixteren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

public class ApiServer {

	public static HttpServer start(int port, final String genresFile, final Properties settings)
			throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String token = "";
				for (String pair : form.split("&")) {
					if (pair.startsWith("access_token=")) {
						token = URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
					}
				}
				String answer = "";
				if ("POST".equals(exchange.getRequestMethod()) && !token.isEmpty()) {
					StringBuilder genres = new StringBuilder();
					List<String> lines = Files.readAllLines(Paths.get(genresFile), StandardCharsets.UTF_8);
					for (String line : lines) {
						if (!line.trim().isEmpty()) {
							genres.append(genres.length() > 0 ? "," : "").append(quote(line.trim()));
						}
					}
					answer = "{\"genres\":[" + genres + "],\"adsMode\":" + settings.getProperty("adsMode", "0")
							+ ",\"adsEnabled\":" + quote(settings.getProperty("adsEnabled", "0"))
							+ ",\"keepScreenOn\":" + settings.getProperty("keepScreenOn", "0")
							+ ",\"promoUrl\":" + quote(settings.getProperty("promoUrl", ""))
							+ ",\"pid\":" + quote(settings.getProperty("pid", "")) + "}";
				}
				byte[] body = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/genres.txt", System.getProperties());
		System.out.println("API server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
