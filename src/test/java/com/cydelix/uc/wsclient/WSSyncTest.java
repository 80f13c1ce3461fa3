/*
 * Runs WSSync.main end to end against the HostStub server and the db.properties database, then
 * reads back the UMS organizations through OrganizationService and the rows of upload_task. Before
 * each test a fresh server is started from the data file, the HOAU site row is written and
 * upload_task is emptied. The server is stopped after each test, so both runs begin from the same
 * organizations.
 */
package com.cydelix.uc.wsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydelix.uc.wsclient.model.Organization;
import com.cydelix.uc.wsclient.service.OrganizationService;
import com.cydelix.uc.wsclient.util.FileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WSSyncTest {
	private HttpServer stub;
	private OrganizationService organizationService = new OrganizationService();

	@Before
	public void setUp() throws Exception {
		stub = TestServers.startStub();
		organizationService.setProperties(TestServers.settings());
		TestServers.execute("DELETE FROM upload_task");
	}

	@After
	public void tearDown() {
		stub.stop(0);
	}

	/**
	 * Fetches the whole organization list again on each call, so each assertion sees UMS as it
	 * stands after the run; a code that UMS lacks gives null.
	 */
	private Organization organization(String code) {
		return organizationService.getOrganizationByCode(code, organizationService.getAllOrganizations());
	}

	@Test
	public void dailyRunSyncsDepartmentsAndStoresTasks() throws Exception {
		// An empty argument list takes the daily path, which reads today's departments and
		// employees from the web service.
		WSSync.main(new String[0]);

		// Updated; created parent-first under a parent that only UMS has.
		assertEquals("总公司", organization("D01").getName());
		// Node codes are dash-joined id paths, so D04 sits under a newly created D03 below the
		// existing 1-12-13; D03 must have been created first for this path to hold.
		assertEquals("1-12-13-" + organization("D03").getId() + "-" + organization("D04").getId(), organization("D04").getNodeCode());
		assertEquals("1-12-13-" + organization("D06").getId(), organization("D06").getNodeCode());
		// Parent missing in UMS: not created. Canceled: deleted, unless it still has members.
		assertNull(organization("D05"));
		assertNull(organization("D09"));
		assertNotNull(organization("D08"));

		List<String> tasks = new ArrayList<String>();
		try (Connection connection = TestServers.connect();
				ResultSet rs = connection.createStatement().executeQuery("SELECT type, status, version, value FROM upload_task ORDER BY id")) {
			while (rs.next()) {
				JSONObject value = new JSONObject(rs.getString("value"));
				// Every task is stored with status 0, which is TaskStatus.Init, and with version
				// 1, and carries HOAU, the customer code of the site row that settings() writes.
				assertEquals(0, rs.getInt("status"));
				assertEquals(1, rs.getInt("version"));
				assertEquals("HOAU", value.getString("customer_code"));
				// Each task is recorded as type:batch size in insert order; for example, a Create
				// task with two users reads 11:2.
				tasks.add(rs.getInt("type") + ":" + value.getJSONArray("users").length());
			}
		}
		// Create (new user, user without the product), Update, Disable (leaver), Enable.
		assertEquals("[11:2, 56:1, 31:1, 41:1]", tasks.toString());
		assertTrue(new File(FileUtil.getRunPath(), "logs/WSSync.log").length() > 0);
	}

	@Test
	public void initRunTakesDepartmentsFromFile() throws Exception {
		WSSync.main(new String[] { "init" });

		// In init mode D10 is created directly under 12, and D11 is created under D10.
		assertEquals("1-12-" + organization("D10").getId() + "-" + organization("D11").getId(), organization("D11").getNodeCode());
		// The init file gives D01 another name than the daily data does, so this name shows that
		// the file's data was applied.
		assertEquals("总部", organization("D01").getName());
	}
}
