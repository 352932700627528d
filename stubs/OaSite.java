// Stand-in for the crawled intranet office and tender sites (sign-in page, notice view, search
// and notice documents), serving the invented notices of stubs/records.tsv. Sign-in is not
// rebuilt: every user is let in. Run: java stubs/OaSite.java [port]   (port 80 by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OaSite {
	static final String VIEW = "/jtzb/dzbx.nsf/myview?OpenForm&view=vwpublicedold2014";
	static List<String[]> records = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get("stubs/records.tsv"), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size()))
			records.add(line.split("\t"));
		// newest first
		records.sort(Comparator.comparing((String[] r) -> r[3]).reversed());
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", OaSite::handle);
		server.start();
		System.out.println("OaSite on port " + port + ", " + records.size() + " notices");
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.equals("/names.nsf") && ex.getRequestMethod().equals("POST")) {
			ex.getResponseHeaders().add("Set-Cookie", "DomAuthSessId=" + System.nanoTime() + "; Path=/");
			ex.getResponseHeaders().add("Location", "/");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		} else if (path.equals("/names.nsf")) {
			send(ex, 200, page("登录", "<form method=\"post\" action=\"/names.nsf?Login\"><table><tr>"
					+ "<td>用户名</td><td><input type=\"text\" name=\"Username\"></td></tr>"
					+ "<tr><td>密码</td><td><input type=\"password\" name=\"Password\"></td></tr>"
					+ "<tr><td onclick=\"document.forms[0].submit()\">登录</td>"
					+ "<td><input type=\"submit\" name=\"btnLogin\" value=\"登录\"></td></tr></table></form>"));
		} else if (path.equals("/") || path.equals("/wps/myportal")) {
			send(ex, 200, page("门户", "<a href=\"" + VIEW.replace("&", "&amp;") + "\">招标公告</a>"));
		} else if (path.equals("/jtzb/dzbx.nsf/myview")) {
			StringBuilder b = new StringBuilder("<h2>最新招标公告</h2><ul>");
			for (String[] r : records.subList(0, Math.min(20, records.size())))
				b.append("<li><a href=\"").append(docLink(r)).append("\">").append(r[1]).append("</a> ")
						.append(r[2]).append(' ').append(r[3]).append("</li>");
			b.append("</ul><form action=\"/jtzb/dzbx.nsf/search\" method=\"get\"><table><tr>")
					.append("<td>关键字 <input type=\"text\" name=\"SearchKey\"></td>")
					.append("<td><input type=\"button\" onclick=\"document.forms[0].submit()\"></td>")
					.append("</tr></table><input type=\"hidden\" name=\"Count\" value=\"20\">")
					.append("<input type=\"hidden\" name=\"Start\" value=\"1\"></form>");
			send(ex, 200, page("招标公告", b.toString()));
		} else if (path.equals("/jtzb/dzbx.nsf/search")) {
			search(ex, q);
		} else if (path.startsWith("/jtzb/dzbx.nsf/")) {
			String docId = path.substring(path.lastIndexOf('/') + 1);
			for (String[] r : records)
				if (r[0].equals(docId)) {
					send(ex, 200, page(r[1], "<table><tr><td><img src=\"/logo.gif\" alt=\"\"></td></tr>"
							+ "<tr><td><button onclick=\"window.print()\">打印</button><div>" + r[2] + "</div></td></tr></table>"
							+ "<table><tr><td>标题</td><td>" + r[1] + "</td></tr><tr><td>招标单位</td><td>" + r[2]
							+ "</td></tr><tr><td>发布日期</td><td>" + r[3] + "</td></tr><tr><td>预算金额</td><td>"
							+ r[4] + "</td></tr></table>"));
					return;
				}
			send(ex, 404, page("404", "没有该文档"));
		} else {
			send(ex, 404, page("404", "没有该页面"));
		}
	}

	static void search(HttpExchange ex, Map<String, String> q) throws IOException {
		String key = q.getOrDefault("SearchKey", "");
		int count = Integer.parseInt(q.getOrDefault("Count", "20"));
		int start = Integer.parseInt(q.getOrDefault("Start", "1"));
		List<String[]> hits = new ArrayList<String[]>();
		for (String[] r : records)
			if (String.join(" ", r).contains(key))
				hits.add(r);
		StringBuilder b = new StringBuilder("<p>“" + key + "”共 " + hits.size() + " 条</p>");
		b.append("<table id=\"list\"><tr><th>标题</th><th>招标单位</th><th>发布日期</th><th>预算金额</th></tr>");
		for (int i = start - 1; i >= 0 && i < Math.min(hits.size(), start - 1 + count); i++) {
			String[] r = hits.get(i);
			b.append("<tr><td><a href=\"").append(docLink(r)).append("\">").append(r[1]).append("</a></td><td>")
					.append(r[2]).append("</td><td>").append(r[3]).append("</td><td>").append(r[4]).append("</td></tr>");
		}
		b.append("</table>");
		if (start - 1 + count < hits.size())
			b.append("<a href=\"search?SearchKey=").append(URLEncoder.encode(key, StandardCharsets.UTF_8))
					.append("&amp;Count=").append(count).append("&amp;Start=").append(start + count).append("\">下一页</a>");
		send(ex, 200, page("搜索结果", b.toString()));
	}

	static String docLink(String[] r) {
		return "/jtzb/dzbx.nsf/vwPublic/" + r[0] + "?OpenDocument";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&")) {
				String[] kv = p.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return q;
	}

	static String page(String title, String body) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>";
	}

	static void send(HttpExchange ex, int code, String html) throws IOException {
		byte[] data = html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
