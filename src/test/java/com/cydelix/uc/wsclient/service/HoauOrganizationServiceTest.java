/*
 * Checks HoauOrganizationService's tree helpers on a small department list, and its daily
 * department sources against the HostStub server. In the list, C comes before its parent B, so the
 * expected orders show parents placed ahead of children whatever the input order is.
 */
package com.cydelix.uc.wsclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydelix.uc.wsclient.TestServers;
import com.cydelix.uc.wsclient.model.HoauOrganization;
import com.cydelix.uc.wsclient.util.DateTimeUtil;
import com.cydelix.uc.wsclient.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HoauOrganizationServiceTest {
	private HoauOrganizationService service = new HoauOrganizationService();

	/** A(root) > B > C, D canceled under A, E under a parent not in the list, F root with an empty parent code. */
	private List<HoauOrganization> departments() {
		// Gson fills the private fields directly, since HoauOrganization has no setters; a field
		// left out stays null, so A has a null parent code and F has an empty one.
		return new Gson().fromJson("[{deptcode:'C',supdeptcode:'B'},{deptcode:'E',supdeptcode:'X'},{deptcode:'B',supdeptcode:'A'},"
				+ "{deptcode:'A'},{deptcode:'D',supdeptcode:'A',canceled:'1'},{deptcode:'F',supdeptcode:''}]",
				new TypeToken<ArrayList<HoauOrganization>>() {
				}.getType());
	}

	private String codes(List<HoauOrganization> organizations) {
		StringBuilder codes = new StringBuilder();
		for (HoauOrganization organization : organizations) {
			codes.append(organization.getDeptcode());
		}
		return codes.toString();
	}

	@Test
	public void canceledRootsAndChildren() {
		List<HoauOrganization> departments = departments();
		assertEquals("D", codes(service.getCanceledHoauOrganizations(departments)));
		// Departments with a null or an empty parent code both count as roots, and they keep their
		// input order: A, then F.
		assertEquals("AF", codes(service.getRootsHoauOrganization(departments)));
		// Gives the direct children of the given parents, canceled ones included: B and D under A,
		// and none under F.
		assertEquals("BD", codes(service.getChildHoauOrganizations(service.getRootsHoauOrganization(departments), departments)));
	}

	@Test
	public void hierarchicalPutsParentsFirstAndLeavesOutDepartmentsWithoutRoot() {
		// The order goes level by level: A and F, then B and D, then C. E is left out because its
		// parent X is not in the list.
		assertEquals("AFBDC", codes(service.getHierarchicalOrganizations(departments())));
	}

	@Test
	public void unrelativeGivesEachTopAncestorOnce() {
		List<HoauOrganization> departments = departments();
		// E counts as a top ancestor because its parent X is absent from the list.
		assertEquals("AEF", codes(service.getUnrelativeOrganizations(departments)));
		// The method empties the list it is given, so WSSync passes it a copy.
		assertTrue(departments.isEmpty());
	}

	@Test
	public void dailyDepartmentsFromWebServiceAndPublishedFile() throws Exception {
		HttpServer stub = TestServers.startStub();
		try {
			service.setProperties(FileUtil.loadProperties("application.properties"));
			// The server's data file is dated today by startStub, and it holds seven departments
			// for that date.
			assertEquals(7, service.getDailyHoauOrganizationsFromWS(DateTimeUtil.getCurrentDate()).size());
			// Another date gives only that date's records, which here are D07 alone.
			assertEquals("D07", codes(service.getDailyHoauOrganizationsFromWS("2020-01-01")));
			// Reads the published Departments_update.xml, which the server builds from the
			// departments of every date, eight in all.
			assertEquals(8, service.getDailyHoauOrganizations().size());
			// With a wrong password the server answers with a SOAP fault, and the service gives an
			// empty list instead of throwing.
			service.getProperties().setProperty("Hoau_WS_Departments_Password", "wrong");
			assertTrue(service.getDailyHoauOrganizationsFromWS(DateTimeUtil.getCurrentDate()).isEmpty());
		} finally {
			stub.stop(0);
		}
	}
}
