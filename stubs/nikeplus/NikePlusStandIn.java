/*
 * Stand-in for the Nike+ website and for the SollaVik update server, which cannot be reached from
 * here. A small HTTP server on the loopback address that serves, from a folder:
 *   .../widget/generate_pin.jsp?login=U&password=P  sign-in, answering a PSESSIONID cookie
 *   .../app/run_list.jsp                            the runs of the folder (with that cookie)
 *   .../app/get_run.jsp?id=N                        one run (with that cookie)
 *   any other path                                  the file of that name, e.g. CurrentVersion.xml
 * Run files are the folder's XML files whose root element is sportsData, numbered from 1 in
 * name order.
 *
 * Start: java stubs/nikeplus/NikePlusStandIn.java PORT USER PASSWORD RUNS_FOLDER
 * (PORT 0 takes a free port; the port is printed on the first line.)
 */

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NikePlusStandIn {

	private final String user;
	private final String password;
	private final File folder;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	NikePlusStandIn(String user, String password, File folder) {
		this.user = user;
		this.password = password;
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: java NikePlusStandIn.java PORT USER PASSWORD RUNS_FOLDER");
			System.exit(2);
		}
		NikePlusStandIn standIn = new NikePlusStandIn(args[1], args[2], new File(args[3]));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", standIn::handle);
		server.start();
		System.out.println(server.getAddress().getPort());
		System.out.flush();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		try {
			if (path.endsWith("/widget/generate_pin.jsp")) {
				if (user.equals(query.get("login")) && password.equals(query.get("password"))) {
					String session = UUID.randomUUID().toString().replace("-", "");
					sessions.add(session);
					exchange.getResponseHeaders().add("Set-Cookie", "PSESSIONID=" + session);
					reply(exchange, 200, status("success", "<pin>" + session.substring(0, 8) + "</pin>"));
				} else {
					reply(exchange, 200, status("failure", ""));
				}
			} else if (path.endsWith("/app/run_list.jsp")) {
				if (!signedIn(exchange)) {
					reply(exchange, 200, status("failure", ""));
					return;
				}
				StringBuilder runList = new StringBuilder("<runList>");
				List<File> runs = runs();
				for (int i = 0; i < runs.size(); i++) {
					runList.append("<run id=\"").append(i + 1).append("\"><startTime>").append(startTime(runs.get(i)))
							.append("</startTime></run>");
				}
				reply(exchange, 200, status("success", runList.append("</runList>").toString()));
			} else if (path.endsWith("/app/get_run.jsp")) {
				List<File> runs = runs();
				int id = parseId(query.get("id"));
				if (!signedIn(exchange) || id < 1 || id > runs.size()) {
					reply(exchange, 200, status("failure", ""));
					return;
				}
				String run = new String(Files.readAllBytes(runs.get(id - 1).toPath()), StandardCharsets.UTF_8);
				reply(exchange, 200, status("success", run.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "")));
			} else {
				File file = new File(folder, new File(path).getName());
				if (file.isFile()) {
					reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				} else {
					reply(exchange, 404, "");
				}
			}
		} catch (Exception e) {
			reply(exchange, 500, String.valueOf(e));
		}
	}

	private boolean signedIn(HttpExchange exchange) {
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] pair = cookie.trim().split("=", 2);
					if (pair.length == 2 && pair[0].equals("PSESSIONID") && sessions.contains(pair[1])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The run files of the folder, in name order. */
	private List<File> runs() throws Exception {
		List<File> runs = new ArrayList<>();
		File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".xml"));
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (parse(file).getDocumentElement().getNodeName().equals("sportsData")) {
					runs.add(file);
				}
			}
		}
		return runs;
	}

	private static String startTime(File run) throws Exception {
		NodeList startTimes = parse(run).getDocumentElement().getElementsByTagName("startTime");
		return startTimes.getLength() > 0 ? startTimes.item(0).getTextContent().trim() : "";
	}

	private static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private static String status(String status, String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plusService><status>" + status + "</status>" + content + "</plusService>";
	}

	private static int parseId(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String parameter : rawQuery.split("&")) {
				String[] pair = parameter.split("=", 2);
				query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
