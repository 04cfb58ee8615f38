// Stand-in for the freight platform's HTTP server, which can't be had here (in-memory, JDK HTTP server).
package freight;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the freight platform's server: request parameters (query, urlencoded and multipart
 * forms merged) and raw replies.
 */
final class Http {

	private Http() {
	}

	/** A file field of a multipart form. */
	static final class Part {
		String contentType;
		byte[] bytes;
	}

	/** Query and form parameters in one map; "", "null" and missing are all left out. */
	static Map<String, String> params(HttpExchange ex, Map<String, Part> files) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			int semi = boundary.indexOf(';');
			multipart(body, semi < 0 ? boundary : boundary.substring(0, semi), p, files);
		} else if (body.length > 0) {
			decode(new String(body, StandardCharsets.UTF_8), p);
		}
		for (Iterator<String> it = p.values().iterator(); it.hasNext();) {
			String v = it.next();
			if (v == null || v.isEmpty() || v.equals("null"))
				it.remove();
		}
		return p;
	}

	private static void decode(String text, Map<String, String> p) {
		if (text == null)
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Part> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, gap, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (name != null && fileName == null) {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			} else if (name != null) {
				Part part = new Part();
				part.bytes = content;
				for (String line : head.split("\r\n"))
					if (line.toLowerCase().startsWith("content-type:"))
						part.contentType = line.substring(13).trim();
				files.put(name, part);
			}
			pos = next;
		}
	}

	/** name="value" in a part's Content-Disposition. */
	private static String attribute(String head, String key) {
		String marker = " " + key + "=\"";
		int i = head.indexOf(marker);
		if (i < 0)
			marker = ";" + key + "=\"";
		i = head.indexOf(marker);
		if (i < 0)
			return null;
		int from = i + marker.length();
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void send(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
