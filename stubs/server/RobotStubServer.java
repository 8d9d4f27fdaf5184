// Stub servers for the hosts that the app names and that can't be had here, all on 127.0.0.1
// port 80 (stubs/hosts maps the names to this machine). JDK only. Start it alone with
//   java stubs/server/RobotStubServer.java
// from the project's root; tests start it in-process. It serves:
// - update.example and rss.sina.com.cn: the files under stubs/data/<host>/ (version.xml, the
//   update package, the four RSS feeds), with HTTP Range requests;
// - www.robot-server.example: the chat page (a plain stand-in for the chat service: it answers
//   from the message it got, working out sums), the two friend pages (they keep who helped whom
//   and answer in GB2312 with no charset header), and the licence pages, which always refuse.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class RobotStubServer {
	private static HttpServer server;
	// friend's machine code -> machine codes of those who helped
	private static final Map<String, Set<String>> helpers = new HashMap<String, Set<String>>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server on 127.0.0.1:80");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", RobotStubServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if (host.equals("www.robot-server.example")) {
				if (path.equals("/robot/chat.asp")) {
					send(ex, 200, "application/json; charset=utf-8", chat(query.get("info")).getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/robot/friendChecks.asp")) {
					send(ex, 200, "text/html", help(query.get("ownercode"), query.get("friendcode")).getBytes("GB2312"));
				} else if (path.equals("/robot/frienddisplayNew.asp")) {
					send(ex, 200, "text/html", helped(query.get("friendcode")).getBytes("GB2312"));
				} else if (path.equals("/robot/robotChecks.asp") || path.equals("/robot/payReg.asp")) {
					send(ex, 200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
			} else {
				file(ex, new File("stubs/data/" + host + path));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// A file, whole or the part that a "Range: bytes=start-end" header asks for.
	private static void file(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String type = file.getName().endsWith(".xml") ? "text/xml" : "application/octet-stream";
		// An If-Range header is ignored, so a range is always served, where HTTP sends the whole
		// file when the validator no longer matches; no ETag or Last-Modified is sent either.
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, data);
			return;
		}
		// A suffix range such as bytes=-500, which HTTP serves as the file's last 500 bytes, fails
		// to parse here and gets 400. A list such as bytes=0-10,20-30 also fails to parse, because
		// "10,20-30" is not a number; HTTP allows a multipart 206 or the whole file instead.
		String[] bounds = range.substring(6).split("-", 2);
		int start = Integer.parseInt(bounds[0]);
		int end = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
		// A start past the end gives 400 here, where HTTP answers 416: for a 100-byte file,
		// bytes=150- gives end 99 and a size of -50, which throws. bytes=100- gives size 0 and an
		// empty 206.
		byte[] part = new byte[end - start + 1];
		System.arraycopy(data, start, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		send(ex, 206, type, part);
	}

	// The chat service's answer: a sum is worked out, anything else is answered from its words;
	// a request to look something up gets a link to the search page.
	static String chat(String info) throws UnsupportedEncodingException {
		String text = null;
		String url = null;
		if (info.matches("[0-9.+\\-*/() ]*[0-9][0-9.+\\-*/() ]*")) {
			try {
				String[] expr = { info.replace(" ", "") };
				double value = sum(expr);
				if (expr[0].isEmpty()) {
					text = "主人，" + info + " = " + format(value);
				}
			} catch (RuntimeException e) {
				// not a sum after all
			}
		}
		if (text == null && info.matches(".*(菜谱|航班|火车|快递|天气).*")) {
			url = "http://www.robot-server.example/robot/search.asp?q=" + URLEncoder.encode(info, "UTF-8");
			text = "主人，小博士帮您查到了「" + info + "」，请点击链接查看";
		} else if (text == null) {
			text = "主人，您说的是「" + info + "」，一共" + info.codePointCount(0, info.length()) + "个字，小博士记住啦！";
		}
		return "{\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
				+ (url == null ? "" : ",\"url\":\"" + url + "\"") + "}";
	}

	private static String format(double value) {
		return value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	// sum := product (('+'|'-') product)*; product := factor (('*'|'/') factor)*;
	// factor := number | '(' sum ')' | '-' factor. expr[0] holds what is left to read.
	private static double sum(String[] expr) {
		double value = product(expr);
		while (expr[0].startsWith("+") || expr[0].startsWith("-")) {
			char op = expr[0].charAt(0);
			expr[0] = expr[0].substring(1);
			value = op == '+' ? value + product(expr) : value - product(expr);
		}
		return value;
	}

	private static double product(String[] expr) {
		double value = factor(expr);
		while (expr[0].startsWith("*") || expr[0].startsWith("/")) {
			char op = expr[0].charAt(0);
			expr[0] = expr[0].substring(1);
			value = op == '*' ? value * factor(expr) : value / factor(expr);
		}
		return value;
	}

	private static double factor(String[] expr) {
		if (expr[0].startsWith("-")) {
			expr[0] = expr[0].substring(1);
			return -factor(expr);
		}
		if (expr[0].startsWith("(")) {
			expr[0] = expr[0].substring(1);
			double value = sum(expr);
			expr[0] = expr[0].substring(1);
			return value;
		}
		int end = 0;
		while (end < expr[0].length() && (Character.isDigit(expr[0].charAt(end)) || expr[0].charAt(end) == '.')) {
			end++;
		}
		double value = Double.parseDouble(expr[0].substring(0, end));
		expr[0] = expr[0].substring(end);
		return value;
	}

	// ownercode helps friendcode, once.
	private static synchronized String help(String ownerCode, String friendCode) {
		if (ownerCode == null || friendCode == null || ownerCode.equals(friendCode)) {
			return "对不起，助力失败，邀请码无效！";
		}
		Set<String> set = helpers.get(friendCode);
		if (set == null) {
			set = new HashSet<String>();
			helpers.put(friendCode, set);
		}
		if (!set.add(ownerCode)) {
			return "您已经为该好友助力过了，不能重复助力！";
		}
		return "助力成功！感谢您为好友助力，好友已有" + set.size() + "位好友助力。";
	}

	// How many friends helped the machine whose code comes Base64-encoded.
	private static synchronized String helped(String encodedCode) {
		String code = new String(Base64.getDecoder().decode(encodedCode), StandardCharsets.UTF_8);
		Set<String> set = helpers.get(code);
		return "已有" + (set == null ? 0 : set.size()) + "位好友为您助力！";
	}
}
