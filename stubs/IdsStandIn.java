/*
 * IDS单点登录服务的替身（stand-in），不是IDS本身：只为在本机跑通登录与注销。
 * 无密码，无用户文件，任何用户名都被接受。
 *
 * 构建后启动：java -cp target/classes stubs/IdsStandIn.java
 * 监听idc.properties中ids配置的主机、端口与路径。
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.ralsarex.idc.core.Certificate;
import org.ralsarex.idc.core.CertificateSummary;
import org.ralsarex.idc.core.Constant;

/**
 * Serves the configured ids path on one HTTP server: login without a user answers a form that
 * resubmits the hidden fields; login with a user decrypts the summary, sets uid, sets a random
 * session cookie and redirects to url with the re-encrypted summary appended; logout expires the
 * cookie and redirects; runtime errors become 400.
 */
public class IdsStandIn {

	public static void main(String[] args) throws IOException {
		URI ids = URI.create(new Constant().getString("ids"));
		HttpServer server = HttpServer.create(new InetSocketAddress(ids.getHost(), ids.getPort()), 0);
		server.createContext(ids.getPath(), IdsStandIn::handle);
		server.start();
		System.out.println("IDS替身已启动：" + ids);
	}

	/**
	 * 处理登录与注销请求。
	 */
	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (null != exchange.getRequestURI().getRawQuery())
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		String type = query.get("ids_service_type");
		String user = query.get("user");
		try {
			if ("logout".equals(type)) {
				cookie(exchange, "", "; Max-Age=0");
				redirect(exchange, query.get("url"));
			} else if (!"login".equals(type)) {
				send(exchange, 400, "未知的ids_service_type");
			} else if (null == user || user.isEmpty()) {
				StringBuilder form = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>IDS登录</title></head><body><form method=\"get\">");
				for (String name : new String[] { "ids_service_type", "url", "summary" })
					form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(html(query.get(name))).append("\">");
				send(exchange, 200, form.append("用户名：<input name=\"user\"> <input type=\"submit\" value=\"登录\"></form></body></html>").toString());
			} else {
				Certificate certificate = CertificateSummary.decrypt(query.get("summary"));
				certificate.uid = "uid:" + user + ";" + Constant.IDC_NAME + ":" + user;
				cookie(exchange, UUID.randomUUID().toString(), "");
				redirect(exchange, query.get("url") + "&summary=" + URLEncoder.encode(CertificateSummary.encrypt(certificate), "UTF-8"));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, e.toString());
		}
	}

	private static void cookie(HttpExchange exchange, String value, String more) {
		exchange.getResponseHeaders().add("Set-Cookie", Constant.IDS_KEY_NAME + "=" + value + "; Domain=" + Constant.DOMAIN + "; Path=/" + more);
	}

	private static void redirect(HttpExchange exchange, String url) throws IOException {
		exchange.getResponseHeaders().add("Location", url);
		send(exchange, 302, "");
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, 0 == body.length ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	private static String html(String text) {
		return null == text ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
