package com.cydelix.uc.wsclient;

import com.cydelix.uc.wsclient.util.DateTimeUtil;
import com.cydelix.uc.wsclient.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import stubs.HostStub;

/**
 * Test helper: the stand-in at the port of the shipped UMS_API setting, with stubs/data.json
 * dated today, and the database of db.properties.
 */
public class TestServers {
	public static HttpServer startStub() throws Exception {
		// Only the port of UMS_API is used; the stub answers every path on that port.
		int port = new URL(FileUtil.loadProperties("application.properties").getProperty("UMS_API")).getPort();
		String data = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
		// The date is replaced in a temporary copy, so stubs/data.json itself stays unchanged.
		Path file = Files.createTempFile("hostdata", ".json");
		// The fixed date in the data file becomes today's date, so a daily run finds the records.
		Files.write(file, data.replace("2026-12-12", DateTimeUtil.getCurrentDate()).getBytes(StandardCharsets.UTF_8));
		return HostStub.start(port, file.toString());
	}

	/** Runs SQL with its parameters. */
	public static void execute(String sql, Object... params) throws Exception {
		// Each call opens its own connection and commits on its own.
		try (Connection connection = connect(); java.sql.PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			statement.execute();
		}
	}

	public static Connection connect() throws Exception {
		Properties props = FileUtil.loadDatabaseProperties();
		return DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
	}

	/** The settings as the program loads them, with the site row the README sets up. */
	public static Properties settings() throws Exception {
		// REPLACE keeps a single row and also undoes tests that change the site.
		execute("REPLACE INTO site (site_id, customer_code, root_organization_id) VALUES (?, ?, ?)", "1", "HOAU", "1");
		return FileUtil.loadApplicationProperties();
	}
}
