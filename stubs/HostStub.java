/*
 * Stand-in, not part of the program: a small replacement for the two servers that can't be had
 * here, the user-management system (UMS) and the HR web service OrgEmpService. It answers only
 * the calls that the program makes, from organizations, users, departments and employees kept in
 * memory and loaded from a JSON data file (see stubs/data.json for its shape).
 *
 * Start: java -cp "target/lib/*" stubs/HostStub.java PORT DATAFILE
 * The tests compile it with their own sources and start it in-process.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class HostStub {
	private final Map<Integer, JsonObject> organizations = new LinkedHashMap<Integer, JsonObject>();
	private final JsonObject data;

	private HostStub(JsonObject data) {
		this.data = data;
		for (JsonElement organization : data.getAsJsonArray("organizations")) {
			organizations.put(organization.getAsJsonObject().get("id").getAsInt(), organization.getAsJsonObject());
		}
	}

	/**
	 * Starts the stand-in on 127.0.0.1 at the port, with the data of the file.
	 * @return The running server; stop(0) ends it.
	 */
	public static HttpServer start(int port, String dataFile) throws IOException {
		HostStub stub;
		try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
			stub = new HostStub(JsonParser.parseReader(reader).getAsJsonObject());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				stub.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				stub.reply(exchange, 500, e.toString());
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Stand-in for UMS and OrgEmpService listening on 127.0.0.1:" + args[0]);
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		// A doubled slash is taken as one, as a servlet container does.
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> query = new HashMap<String, String>();
		if (exchange.getRequestURI().getRawQuery() != null) {
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		int rs = path.indexOf("/rs/");
		if (rs >= 0) {
			ums(exchange, method, path.substring(rs + 4).split("/"), query, body);
		} else if ("GET".equals(method) && path.endsWith("/Departments_update.xml")) {
			JsonArray all = new JsonArray();
			for (JsonElement departments : data.getAsJsonObject("departments").asMap().values()) {
				all.addAll(departments.getAsJsonArray());
			}
			reply(exchange, 200, envelope("getOrg", all));
		} else if ("POST".equals(method)) {
			soap(exchange, body);
		} else {
			reply(exchange, 404, "Not found: " + path);
		}
	}

	/** OrgEmpService: getOrg and getEmp give the departments or employees of the date in0. */
	private void soap(HttpExchange exchange, String body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		String operation = document.getElementsByTagNameNS("OrgEmpService", "*").item(0).getLocalName();
		String date = document.getElementsByTagNameNS("*", "in0").item(0).getTextContent();
		String password = document.getElementsByTagNameNS("*", "in1").item(0).getTextContent();
		String list = "getOrg".equals(operation) ? "departments" : "getEmp".equals(operation) ? "employees" : null;
		if (list == null || !data.get("password").getAsString().equals(password)) {
			reply(exchange, 500, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ (list == null ? "Unknown operation" : "Wrong password") + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
			return;
		}
		JsonElement records = data.getAsJsonObject(list).get(date);
		reply(exchange, 200, envelope(operation, records == null ? new JsonArray() : records.getAsJsonArray()));
	}

	private String envelope(String operation, JsonArray records) {
		String text = records.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns1:" + operation + "Response xmlns:ns1=\"OrgEmpService\"><ns1:out>" + text + "</ns1:out></ns1:" + operation
				+ "Response></soap:Body></soap:Envelope>";
	}

	/** UMS: its organizations, their users, and the users' products. */
	private void ums(HttpExchange exchange, String method, String[] path, Map<String, String> query, String body) throws IOException {
		if ("organizations".equals(path[0])) {
			if (path.length == 1 && ("POST".equals(method) || "PUT".equals(method))) {
				JsonObject organization = JsonParser.parseString(body).getAsJsonObject();
				organization.remove("nodeCode");
				if ("POST".equals(method)) {
					int id = 1;
					for (int key : organizations.keySet()) {
						id = Math.max(id, key + 1);
					}
					organization.addProperty("id", id);
				} else if (!organizations.containsKey(organization.get("id").getAsInt())) {
					reply(exchange, 404, "No organization " + organization.get("id"));
					return;
				}
				organizations.put(organization.get("id").getAsInt(), organization);
				reply(exchange, 200, withNodeCode(organization).toString());
				return;
			}
			int id = Integer.parseInt(path[1]);
			if (!organizations.containsKey(id)) {
				reply(exchange, 404, "No organization " + id);
			} else if ("DELETE".equals(method)) {
				organizations.remove(id);
				reply(exchange, 204, null);
			} else if (path.length == 3 && "users".equals(path[2])) {
				JsonArray users = new JsonArray();
				for (JsonElement user : data.getAsJsonArray("users")) {
					if (user.getAsJsonObject().get("organizationId").getAsInt() == id) {
						users.add(user);
					}
				}
				reply(exchange, 200, users.toString());
			} else {
				List<String> types = Arrays.asList(query.getOrDefault("types", "").split(","));
				JsonArray subtree = new JsonArray();
				for (JsonObject organization : organizations.values()) {
					String nodeCode = "-" + nodeCode(organization) + "-";
					if (nodeCode.contains("-" + id + "-") && organization.get("id").getAsInt() != id
							&& types.contains(organization.get("type").getAsString())) {
						subtree.add(withNodeCode(organization));
					}
				}
				reply(exchange, 200, subtree.toString());
			}
		} else if ("getUserByName".equals(path[path.length - 1])) {
			for (JsonElement user : data.getAsJsonArray("users")) {
				if (user.getAsJsonObject().get("loginName").getAsString().equals(query.get("loginName"))) {
					reply(exchange, 200, user.toString());
					return;
				}
			}
			reply(exchange, 404, "No user " + query.get("loginName"));
		} else if ("getUserProductList".equals(path[path.length - 1])) {
			for (JsonElement product : data.getAsJsonArray("products")) {
				JsonObject userProduct = product.getAsJsonObject();
				if (userProduct.get("userId").getAsString().equals(query.get("userId"))
						&& userProduct.get("productId").getAsString().equals(query.get("productId"))) {
					JsonObject dto = new JsonObject();
					dto.addProperty("userStatus", userProduct.get("userStatus").getAsInt());
					JsonObject answer = new JsonObject();
					answer.add("userProductDTO", dto);
					reply(exchange, 200, answer.toString());
					return;
				}
			}
			reply(exchange, 404, "No product " + query.get("productId") + " for user " + query.get("userId"));
		} else {
			reply(exchange, 404, "Not found");
		}
	}

	/** The ids from the top down to the organization, joined by "-". */
	private String nodeCode(JsonObject organization) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject node = organization; node != null && !ids.contains(node.get("id").getAsString());
				node = node.has("parentId") ? organizations.get(node.get("parentId").getAsInt()) : null) {
			ids.add(0, node.get("id").getAsString());
		}
		return String.join("-", ids);
	}

	private JsonObject withNodeCode(JsonObject organization) {
		JsonObject copy = organization.deepCopy();
		copy.addProperty("nodeCode", nodeCode(organization));
		return copy;
	}

	private void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", text != null && text.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
