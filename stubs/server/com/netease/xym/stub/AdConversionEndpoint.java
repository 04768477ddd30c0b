/*
 * Stand-in for the ad network's conversion endpoint, https://stats.ads.example/mcvt: takes the JSON
 * object that AdConversion posts, checks it carries the ad id ("a"), the conversion ("gl") and the
 * flag with the app list ("et"), keeps it, and answers with how many conversions it holds for that ad id.
 */
package com.netease.xym.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdConversionEndpoint {

	private static final List<Map<String, String>> kept = new ArrayList<>();

	private AdConversionEndpoint() {
	}

	static void register(HttpServer http) {
		http.createContext("/mcvt", AdConversionEndpoint::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> conversion = "POST".equals(ex.getRequestMethod())
				? parse(new String(StubServer.body(ex), StandardCharsets.UTF_8)) : null;
		String fault = conversion == null ? "not a POSTed JSON object"
				: empty(conversion.get("a")) ? "no ad id a"
				: empty(conversion.get("gl")) ? "no conversion gl"
				: !String.valueOf(conversion.get("et")).matches("flag=.*;applist=.+") ? "et lacks flag and applist"
				: null;
		if (fault != null) {
			StubServer.reply(ex, HttpURLConnection.HTTP_BAD_REQUEST, "{\"result\":\"error\",\"reason\":\"" + fault + "\"}");
			return;
		}
		int count = 0;
		synchronized (kept) {
			kept.add(conversion);
			for (Map<String, String> c : kept) {
				count += c.get("a").equals(conversion.get("a")) ? 1 : 0;
			}
			kept.notifyAll();
		}
		StubServer.reply(ex, HttpURLConnection.HTTP_OK, "{\"result\":\"ok\",\"a\":\"" + conversion.get("a") + "\",\"count\":" + count + "}");
	}

	/** The conversions kept so far, in the order they came. */
	public static List<Map<String, String>> conversions() {
		synchronized (kept) {
			return new ArrayList<>(kept);
		}
	}

	/** Waits until at least count conversions are kept, or the time is up, and returns them. */
	public static List<Map<String, String>> await(int count, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (kept) {
			while (kept.size() < count && System.currentTimeMillis() < end) {
				kept.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return new ArrayList<>(kept);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** The members of a flat JSON object as text, or null when the text is not one. */
	static Map<String, String> parse(String text) {
		Map<String, String> members = new LinkedHashMap<>();
		int[] at = {skip(text, 0)};
		if (at[0] >= text.length() || text.charAt(at[0]++) != '{') {
			return null;
		}
		at[0] = skip(text, at[0]);
		if (at[0] < text.length() && text.charAt(at[0]) == '}') {
			return members;
		}
		while (at[0] < text.length()) {
			String key = string(text, at);
			at[0] = skip(text, at[0]);
			if (key == null || at[0] >= text.length() || text.charAt(at[0]++) != ':') {
				return null;
			}
			at[0] = skip(text, at[0]);
			String value = string(text, at);
			if (value == null) {
				// a number, true, false or null, kept as its text
				int start = at[0];
				while (at[0] < text.length() && ",} \t\r\n".indexOf(text.charAt(at[0])) < 0) {
					at[0]++;
				}
				value = text.substring(start, at[0]);
				if (value.isEmpty() || value.charAt(0) == '"') {
					return null;
				}
			}
			members.put(key, value);
			at[0] = skip(text, at[0]);
			char next = at[0] < text.length() ? text.charAt(at[0]++) : 0;
			if (next == '}') {
				return skip(text, at[0]) == text.length() ? members : null;
			}
			if (next != ',') {
				return null;
			}
			at[0] = skip(text, at[0]);
		}
		return null;
	}

	private static int skip(String text, int i) {
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}

	/** A JSON string starting at at[0], unescaped; at[0] moves past it. Null when there is none. */
	private static String string(String text, int[] at) {
		if (at[0] >= text.length() || text.charAt(at[0]) != '"') {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (int i = at[0] + 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"') {
				at[0] = i + 1;
				return out.toString();
			}
			if (c == '\\' && i + 1 < text.length()) {
				char e = text.charAt(++i);
				if (e == 'u' && i + 4 < text.length() && text.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
					out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
					i += 4;
				} else {
					out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
				}
			} else {
				out.append(c);
			}
		}
		return null;
	}
}
