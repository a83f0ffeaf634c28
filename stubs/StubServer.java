/*
 * STAND-IN, not a real product: one small JDK-only HTTP server that answers, for trying and testing commutils here,
 * for the outside services it calls and that can't be had here. Start: java stubs/StubServer.java [port] (default 8091).
 *  - CAS sign-in: /cas/login asks a login name and returns to the service with a ticket; /cas/p3/serviceValidate
 *    answers for that ticket. No password is checked.
 *  - OU user directory: /ouapi/api/user/{id}
 *  - resource-catalog platform: /ws/datafactory/IresourceCatlog-*.vm
 *  - report service: .../report/api/{xmlname}/showColumns
 *  - metadata platform: /meta/api/datasource/datasources
 *  - tag service: /ws/topic/topics, a tag tree at /ws/tag/tree (a list) and /ws/tag/tags (an object whose data is the list)
 * Its data is the small in-memory set below; every answer is computed from the request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves made-up answers for several outside services from one JDK HttpServer on the loopback
 * address: every request goes to handle, which picks a branch by path, reads query and form
 * parameters through params, filters in-memory rows built by rows and row, and writes JSON through
 * json or other text through send. The two CAS branches share the ticket map: login stores each
 * new ticket with its login name and service, and validation removes it, so a ticket validates at
 * most once.
 */
public class StubServer {
	static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();
	static final AtomicInteger SEQ = new AtomicInteger();
	static final Pattern REPORT = Pattern.compile(".*/report/api/([^/]+)/showColumns");

	static final List<Map<String, Object>> USERS = rows("USER_ID,LOGIN_NAME,USER_NAME,DEPT_CODE,DEPT_NAME,PHONE,EMAIL",
			"u1,zhangsan,张三,D01,信息中心,13800000001,zhangsan@example.com",
			"u2,lisi,李四,D02,监测站,13800000002,lisi@example.com");
	static final List<Map<String, Object>> CATALOGS = rows("id,pId,name", "c1,,环境质量", "c2,c1,空气", "c3,c1,水");
	// {host} becomes the host the request was sent to
	static final List<Map<String, Object>> DATASETS = rows("DATASET_ID,CATALOG_ID,DATASETNAME,REPORT_URL",
			"ds1,c2,空气日报,/report/show?xmlname=air_day",
			"ds2,c2,空气月报,/platform/page?funcurl=%2Freport%2Fshow%3Fxmlname%3Dair_month",
			"ds3,c3,水质周报,http://{host}/rpt/report/show?xmlname=water_week",
			"ds4,c3,水源地名录,");
	static final List<Map<String, Object>> COLUMNS = rows("xmlname,colname,coldescr",
			"air_day,AQI,空气质量指数", "air_day,PM25,细颗粒物", "air_month,AQI,月均指数", "water_week,COD,化学需氧量");
	static final List<Map<String, Object>> METAS = rows("data_source_name,jdbcUrl,username,password,driverClass",
			"元数据库,jdbc:h2:mem:meta,sa,meta1,org.h2.Driver", "监测库,jdbc:h2:mem:monitor,sa,mon1,org.h2.Driver");
	static final List<Map<String, Object>> TOPICS = rows("id,name", "t1,企业基本信息", "t2,环境信用");
	static final List<Map<String, Object>> TAGS = rows("ID,PID,NAME,ISPARENT,topic",
			"g1,,行业,true,t1", "g2,g1,化工,false,t1", "g3,,信用等级,true,t2", "g4,g3,良好,false,t2");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				send(ex, 500, "text/plain", String.valueOf(e));
			}
		});
		server.start();
		System.out.println("StubServer on http://127.0.0.1:" + port);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex);
		String host = ex.getRequestHeaders().getFirst("Host");
		Matcher report = REPORT.matcher(path);
		if (path.equals("/cas/login")) {
			String service = q.get("service");
			if (q.get("username") == null) {
				send(ex, 200, "text/html", "<html><body><h3>CAS stand-in: sign in</h3><form method='post'>"
						+ "<input type='hidden' name='service' value='" + service.replace("'", "&#39;") + "'>"
						+ "Login name <input name='username'> <button type='submit'>Sign in</button></form></body></html>");
			} else {
				String ticket = "ST-" + SEQ.incrementAndGet();
				TICKETS.put(ticket, new String[] { q.get("username"), service });
				ex.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
				send(ex, 302, "text/plain", "");
			}
		} else if (path.equals("/cas/p3/serviceValidate")) {
			String[] t = TICKETS.remove(String.valueOf(q.get("ticket")));
			// Unlike a CAS server, which reports a service that does not match the ticket with the
			// code INVALID_SERVICE, this stub answers INVALID_TICKET both for an unknown ticket
			// and for a mismatched service, and its success reply carries only the user, with no
			// attributes.
			String body = t != null && t[1].equals(q.get("service"))
					? "<cas:authenticationSuccess><cas:user>" + t[0] + "</cas:user></cas:authenticationSuccess>"
					: "<cas:authenticationFailure code='INVALID_TICKET'>ticket not recognized</cas:authenticationFailure>";
			send(ex, 200, "application/xml", "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>" + body + "</cas:serviceResponse>");
		} else if (path.startsWith("/ouapi/api/user/")) {
			List<Map<String, Object>> user = filter(USERS, "USER_ID", path.substring(16));
			json(ex, user.isEmpty() ? new HashMap<>() : user.get(0));
		} else if (path.endsWith("IresourceCatlog-getResourceCatalogTree.vm")) {
			json(ex, filter(CATALOGS, "pId", q.get("id")));
		} else if (path.endsWith("IresourceCatlog-getDatSetPage.vm")) {
			List<Map<String, Object>> all = filter(datasets(host), "CATALOG_ID", q.get("catalogid"));
			int size = Integer.parseInt(q.getOrDefault("pageSize", "10"));
			int from = Math.min(all.size(), (Integer.parseInt(q.getOrDefault("pageNum", "1")) - 1) * size);
			Map<String, Object> page = new LinkedHashMap<>();
			page.put("total", all.size());
			page.put("list", all.subList(from, Math.min(all.size(), from + size)));
			json(ex, page);
		} else if (path.endsWith("IresourceCatlog-ishaveurl.vm")) {
			List<Map<String, Object>> urls = new ArrayList<>();
			for (Map<String, Object> user : filter(USERS, "LOGIN_NAME", q.get("userid"))) {
				urls.add(row("USERID,URL", user.get("LOGIN_NAME") + ",http://" + host + "/dcp/index"));
			}
			json(ex, urls);
		} else if (path.endsWith("IresourceCatlog-ishaveurl_manager.vm")) {
			send(ex, 200, "text/plain", "http://" + host + "/dcp/manager");
		} else if (path.endsWith("IresourceCatlog-getDatSet.vm") || path.endsWith("IresourceCatlog-getDataSetReportColumn.vm")) {
			List<Map<String, Object>> set = filter(datasets(host), "DATASET_ID", String.valueOf(q.get("datasetid")));
			json(ex, set.isEmpty() ? new HashMap<>() : set.get(0));
		} else if (report.matches()) {
			json(ex, Collections.singletonMap("showColumns", filter(COLUMNS, "xmlname", report.group(1))));
		} else if (path.equals("/meta/api/datasource/datasources")) {
			json(ex, METAS);
		} else if (path.equals("/ws/topic/topics")) {
			json(ex, Collections.singletonMap("data", filter(TOPICS, "id", q.get("id"))));
		} else if (path.equals("/ws/tag/tree") || path.equals("/ws/tag/tags")) {
			List<Map<String, Object>> tags = filter(filter(TAGS, "topic", q.get("topic")), "PID", q.get("pid"));
			json(ex, path.endsWith("tree") ? tags : Collections.singletonMap("data", tags));
		} else {
			send(ex, 404, "text/plain", "no such endpoint: " + path);
		}
	}

	static List<Map<String, Object>> datasets(String host) {
		List<Map<String, Object>> sets = new ArrayList<>();
		for (Map<String, Object> set : DATASETS) {
			Map<String, Object> copy = new LinkedHashMap<>(set);
			copy.computeIfPresent("REPORT_URL", (k, v) -> String.valueOf(v).replace("{host}", host));
			sets.add(copy);
		}
		return sets;
	}

	/** rows whose key equals the value; all rows when the value is null */
	static List<Map<String, Object>> filter(List<Map<String, Object>> rows, String key, String value) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : rows) {
			if (value == null || value.equals(r.get(key))) {
				out.add(r);
			}
		}
		return out;
	}

	static List<Map<String, Object>> rows(String columns, String... lines) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String line : lines) {
			rows.add(row(columns, line));
		}
		return rows;
	}

	static Map<String, Object> row(String columns, String line) {
		String[] keys = columns.split(","), values = line.split(",", -1);
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < keys.length; i++) {
			row.put(keys[i], values[i].isEmpty() ? null : values[i]);
		}
		return row;
	}

	/** query string and form body */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		try (InputStream in = ex.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					q.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
		}
		return q;
	}

	static void json(HttpExchange ex, Object o) throws IOException {
		send(ex, 200, "application/json", json(o));
	}

	static String json(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
			return j.toString();
		}
		if (o instanceof Collection) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			((Collection<?>) o).forEach(v -> j.add(json(v)));
			return j.toString();
		}
		if (o instanceof Number || "true".equals(o) || "false".equals(o)) {
			return o.toString();
		}
		return "\"" + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
