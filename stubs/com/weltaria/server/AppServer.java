// Stand-in for the app's own server, which can't be had here: a small HTTP server on the JDK's
// com.sun.net.httpserver, on this machine at the port of the manifest's WELTARIA_SERVER setting.
// It hands out the online params and the feedback replies that it was given, and keeps and prints
// the statistics events that it receives.
package com.weltaria.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
	private static final Type EVENTS_TYPE = new TypeToken<List<Map<String, String>>>(){}.getType();
	private final Gson gson = new Gson();
	private final HttpServer http;
	private final Map<String, String> params = new ConcurrentHashMap<>();
	private final List<Map<String, String>> replies = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

	/** Listens on 127.0.0.1 at the port of the given address, the app's WELTARIA_SERVER setting. */
	public AppServer(String serverUrl) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(serverUrl).getPort()), 0);
		http.createContext("/events", exchange -> {
			List<Map<String, String>> received = gson.fromJson(
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), EVENTS_TYPE);
			for (Map<String, String> event : received) {
				System.out.println("server received: " + gson.toJson(event));
				events.add(event);
			}
			answer(exchange, "ok");
		});
		http.createContext("/config", exchange -> answer(exchange, gson.toJson(params)));
		http.createContext("/feedback", exchange -> {
			Map<String, String> query = query(exchange.getRequestURI());
			int after = Integer.parseInt(query.get("after"));
			List<Map<String, String>> newer = new ArrayList<>();
			for (Map<String, String> reply : replies) {
				if (reply.get("deviceid").equals(query.get("deviceid")) && Integer.parseInt(reply.get("id")) > after) newer.add(reply);
			}
			answer(exchange, gson.toJson(newer));
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public void addReply(String deviceId, String text) {
		replies.add(Map.of("id", String.valueOf(replies.size() + 1), "deviceid", deviceId, "reply", text));
	}

	/** The received events of that name, once at least count of them are in or 10 s have passed. */
	public List<Map<String, String>> events(String name, int count) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
			List<Map<String, String>> named = new ArrayList<>();
			for (Map<String, String> event : events) {
				if (name.equals(event.get("event"))) named.add(event);
			}
			if (named.size() >= count || System.currentTimeMillis() > end) return named;
		}
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> query = new HashMap<>();
		for (String pair : uri.getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
