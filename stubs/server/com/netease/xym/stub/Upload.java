/*
 * Stand-in for the recorder's upload server: https://upload.example/progress/upload_state tells how
 * many bytes it holds for a file's md5 (start_pos) and where to send the rest (upload_url); that
 * upload takes a multipart form (md5, start, uid, token, src, ..., file), puts the sent tail at `start`
 * (keeping what arrived when the sender stops halfway) and, once the held bytes' md5 is the file's,
 * publishes the video: result 0 with url, flv, m3u8 and id. Tokens are the sign-in stand-in's.
 */
package com.netease.xym.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public final class Upload {

	/** md5 -> the bytes received so far of a file not yet published */
	private static final Map<String, byte[]> held = new HashMap<>();
	private static int published = 0;

	private Upload() {
	}

	public static void register(HttpServer server) {
		server.createContext("/progress/upload_state", Upload::state);
		server.createContext("/progress/upload", Upload::upload);
	}

	/** file_state 0 (nothing held) or 1 (part held) with start_pos and upload_url; -1 for a bad token. */
	private static synchronized void state(HttpExchange ex) throws IOException {
		Map<String, String> form = StubServer.form(new String(StubServer.body(ex), StandardCharsets.UTF_8));
		if (!SignIn.valid(form.get("uid"), form.get("token"), form.get("src"))) {
			StubServer.reply(ex, HttpURLConnection.HTTP_OK, SignIn.json("file_state", -1, "reason", "invalid token"));
			return;
		}
		byte[] part = held.get(form.getOrDefault("md5", ""));
		StubServer.reply(ex, HttpURLConnection.HTTP_OK, SignIn.json("file_state", part == null ? 0 : 1, "start_pos", part == null ? 0 : part.length,
				"upload_url", "https://" + ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "") + "/progress/upload"));
	}

	private static synchronized void upload(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String boundary = type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
		Map<String, byte[]> parts = parts(received(ex.getRequestBody()), ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
		String md5 = text(parts, "md5");
		if (!SignIn.valid(text(parts, "uid"), text(parts, "token"), text(parts, "src"))) {
			StubServer.reply(ex, HttpURLConnection.HTTP_OK, SignIn.json("result", 1, "reason", "invalid token"));
			return;
		}
		byte[] have = held.getOrDefault(md5, new byte[0]);
		long start = text(parts, "start").matches("\\d{1,9}") ? Long.parseLong(text(parts, "start")) : -1;
		byte[] tail = parts.get("file");
		if (start < 0 || start > have.length || tail == null) {
			StubServer.reply(ex, HttpURLConnection.HTTP_OK, SignIn.json("result", 2, "reason", "start " + start + " but " + have.length + " bytes held"));
			return;
		}
		byte[] now = Arrays.copyOf(have, (int) start + tail.length);
		System.arraycopy(tail, 0, now, (int) start, tail.length);
		if (!md5(now).equalsIgnoreCase(md5)) {
			held.put(md5, now);
			StubServer.reply(ex, HttpURLConnection.HTTP_OK, SignIn.json("result", 3, "reason", "md5 differs, " + now.length + " bytes held"));
			return;
		}
		held.remove(md5);
		String id = String.valueOf(++published);
		String base = "https://upload.example/video/" + id + "/" + md5;
		StubServer.reply(ex, HttpURLConnection.HTTP_OK, SignIn.json("result", 0, "url", base + ".mp4", "flv", base + ".flv", "m3u8", base + ".m3u8", "id", id));
	}

	/** The body as far as it arrived (a sender that stops leaves a short body). */
	private static byte[] received(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// the sender stopped: keep what arrived
		}
		return out.toByteArray();
	}

	/** name -> content of each part; a part cut off at the end keeps what arrived of it. */
	private static Map<String, byte[]> parts(byte[] body, byte[] delimiter) {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length] != '-') {
			int head = at + delimiter.length + 2;
			int content = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
			if (content < 0) {
				break;
			}
			String headers = new String(data, head, content - head, StandardCharsets.ISO_8859_1);
			String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			int next = indexOf(data, delimiter, content + 4);
			int end = next >= 0 ? next : data.length - cutDelimiter(data, delimiter);
			parts.put(name, Arrays.copyOfRange(data, content + 4, Math.max(end, content + 4)));
			at = next;
		}
		return parts;
	}

	/** How many bytes at the end of data begin a delimiter that was cut off. */
	private static int cutDelimiter(byte[] data, byte[] delimiter) {
		for (int k = Math.min(delimiter.length - 1, data.length); k > 0; k--) {
			if (Arrays.equals(data, data.length - k, data.length, delimiter, 0, k)) {
				return k;
			}
		}
		return 0;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		byte[] value = parts.get(name);
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	private static String md5(byte[] bytes) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
