/*
 * Stands in for KanGY's backend (http://203.0.113.10:8000, which can't be had): the JSON API at the paths that
 * com.talnenix.kangy.utils.URLS names, its web pages (/Home/Index/agreement, /Home/Index/goldRule, ...) and its
 * media (seed images and videos, uploads served back at the URL returned). The state lives in memory (Backend).
 * In-process (tests): StubServer s = StubServer.start(0); s.url(); s.lastSms(phone); s.stop().
 * Alone: java -cp <gson + classes> com.talnenix.kangy.stub.StubServer [port, default 8000].
 * Every SMS the real server would send is printed on stdout as "[SMS] <phone> <code>".
 */
package com.talnenix.kangy.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StubServer {

	/** One request's parameters (query string, form body or multipart fields) and uploaded files. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		String msg = "";
		boolean serverTime;

		String get(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() ? null : v;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static byte[] sampleVideo;

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, byte[]> media = new ConcurrentHashMap<>();
	private final Backend backend;
	private final String url;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		backend = new Backend(this);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	public static StubServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		return new StubServer(port);
	}

	public String url() {
		return url;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The last captcha sent by SMS to this phone, or null. */
	public String lastSms(String phone) {
		return backend.lastSms(phone);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
		System.out.println("KanGY stub server: " + s.url());
	}

	// ---- media ----

	/** Stores bytes to be served at path (e.g. "/uploads/p3.jpg") and returns the full URL. */
	String putMedia(String path, byte[] data) {
		media.put(path, data);
		return url + path;
	}

	byte[] media(String urlOrPath) {
		return urlOrPath == null ? null : media.get(urlOrPath.startsWith(url) ? urlOrPath.substring(url.length()) : urlOrPath);
	}

	static byte[] jpeg(int w, int h, Color c) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.setColor(c.brighter());
		g.fillRect(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		return encode(img);
	}

	private static byte[] encode(BufferedImage img) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", bos);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A small JPEG thumbnail of an image, or the bytes themselves when they are no readable image. */
	static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) {
				return data;
			}
			int max = 200, w = src.getWidth(), h = src.getHeight();
			double k = Math.min(1.0, (double) max / Math.max(w, h));
			int tw = Math.max(1, (int) (w * k)), th = Math.max(1, (int) (h * k));
			BufferedImage img = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.drawImage(src, 0, 0, tw, th, null);
			g.dispose();
			return encode(img);
		} catch (Exception e) {
			return data;
		}
	}

	private static String ffmpeg() {
		return new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg";
	}

	private static boolean run(String... cmd) {
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (!p.waitFor(60, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				return false;
			}
			return p.exitValue() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** A one-second 64x64 mp4 made once with ffmpeg (some bytes if ffmpeg is missing). */
	static synchronized byte[] sampleVideo() {
		if (sampleVideo == null) {
			try {
				Path dir = Files.createTempDirectory("kangy-stub");
				Path out = dir.resolve("sample.mp4");
				if (run(ffmpeg(), "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10",
						"-t", "1", "-pix_fmt", "yuv420p", out.toString())) {
					sampleVideo = Files.readAllBytes(out);
				}
				Files.deleteIfExists(out);
				Files.deleteIfExists(dir);
			} catch (IOException e) {
				// falls through to the placeholder bytes
			}
			if (sampleVideo == null) {
				sampleVideo = "no ffmpeg: not a real video".getBytes(StandardCharsets.UTF_8);
			}
		}
		return sampleVideo;
	}

	/** The first frame of a video as JPEG (ffmpeg), or null. */
	static byte[] videoFrame(byte[] video) {
		try {
			Path dir = Files.createTempDirectory("kangy-stub");
			Path in = dir.resolve("in.mp4"), out = dir.resolve("out.jpg");
			Files.write(in, video);
			byte[] frame = null;
			if (run(ffmpeg(), "-y", "-loglevel", "error", "-i", in.toString(), "-frames:v", "1", out.toString())) {
				frame = Files.readAllBytes(out);
			}
			Files.deleteIfExists(in);
			Files.deleteIfExists(out);
			Files.deleteIfExists(dir);
			return frame;
		} catch (IOException e) {
			return null;
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			byte[] file = media.get(path);
			if (file != null) {
				send(ex, 200, contentType(path), file);
				return;
			}
			Req r = new Req();
			parseForm(ex.getRequestURI().getRawQuery(), r);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type, r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), r);
			}
			String lower = path.toLowerCase();
			String page = backend.page(lower, r);
			if (page != null) {
				send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, Object> reply = new LinkedHashMap<>();
			try {
				Object data = backend.call(lower, r);
				if (data == Backend.NOT_FOUND) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				reply.put("error_code", 0);
				reply.put("error_msg", r.msg);
				reply.put("_data", data);
			} catch (Backend.Fail f) {
				reply.put("error_code", f.code);
				reply.put("error_msg", f.getMessage());
				reply.put("_data", null);
			}
			if (r.serverTime) {
				reply.put("server_time", String.valueOf(Backend.now()));
			}
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : data.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	private static String contentType(String path) {
		if (path.endsWith(".jpg")) {
			return "image/jpeg";
		}
		if (path.endsWith(".png")) {
			return "image/png";
		}
		return path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void parseForm(String s, Req r) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String contentType, Req r) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int hdrEnd = indexOf(body, crlf2, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next) {
				break;
			}
			String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				if (FILENAME.matcher(headers).find()) {
					r.files.put(name.group(1), content);
				} else {
					r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
