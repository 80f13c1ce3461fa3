/*
 * Checks OrganizationService's lookups on a fixed list, and that failed UMS calls during cancel
 * and update handling are not followed by any write. The third organization has the node code
 * 1-99-14, and its middle id 99 is in no list, so tree building must cope with a gap.
 */
package com.cydelix.uc.wsclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydelix.uc.wsclient.model.HoauOrganization;
import com.cydelix.uc.wsclient.model.Organization;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class OrganizationServiceTest {
	private List<Organization> organizations = new Gson().fromJson(
			"[{id:12,code:'D01',name:'HQ',nodeCode:'1-12'},{id:13,code:'D02',name:'East',nodeCode:'1-12-13'},{id:14,code:'D03',name:'Lost',nodeCode:'1-99-14'}]",
			new TypeToken<ArrayList<Organization>>() {
			}.getType());

	/**
	 * Only rootOrganizationId is set; the last test adds UMS_API to the same Properties through
	 * getProperties.
	 */
	private OrganizationService service() {
		OrganizationService service = new OrganizationService();
		Properties properties = new Properties();
		properties.setProperty("rootOrganizationId", "1");
		service.setProperties(properties);
		return service;
	}

	private String names(List<Organization> tree) {
		List<String> names = new ArrayList<String>();
		for (Organization organization : tree) {
			names.add(organization.getName());
		}
		return names.toString();
	}

	@Test
	public void findsByCodeAndId() {
		assertEquals(13, service().getOrganizationByCode("D02", organizations).getId());
		assertEquals("D01", service().getOrganizationById(12, organizations).getCode());
		// An unknown code gives null, not an exception.
		assertNull(service().getOrganizationByCode("D09", organizations));
	}

	@Test
	public void treeFollowsNodeCodeBelowTheRoot() {
		// The tree follows D02's node code 1-12-13 from the top down, leaving out root 1: HQ with
		// id 12, then East with id 13.
		assertEquals("[HQ, East]", names(service().getOrganizationTreeByCode("D02", organizations)));
		assertNull(service().getOrganizationTreeByCode("D09", organizations));
		// An id missing from the list is logged and left out.
		assertEquals("[Lost]", names(service().getOrganizationTreeByNodeCode("1-99-14", organizations)));
	}

	@Test
	public void failedUmsLookupsNeitherDeleteNorCreate() throws Exception {
		List<String> calls = new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back to build UMS_API.
		HttpServer ums = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ums.createContext("/", exchange -> {
			// Only the subtree of organization 1 can be read; every other call fails.
			calls.add(exchange.getRequestMethod());
			byte[] subtree = "[{id:15,code:'D09'}]".getBytes();
			// Only GETs on a path ending in /organizations/1 succeed, returning D09 as id 15;
			// every other call gets 500, and the length -1 means the reply has no body.
			boolean found = exchange.getRequestURI().getPath().endsWith("/organizations/1");
			exchange.sendResponseHeaders(found ? 200 : 500, found ? subtree.length : -1);
			exchange.getResponseBody().write(found ? subtree : new byte[0]);
			exchange.close();
		});
		ums.start();
		try {
			OrganizationService service = service();
			service.getProperties().setProperty("UMS_API", "http://127.0.0.1:" + ums.getAddress().getPort() + "/");
			List<HoauOrganization> departments = new Gson().fromJson("[{deptcode:'D09',deptname:'Wuxi',supdeptcode:''}]",
					new TypeToken<ArrayList<HoauOrganization>>() {
					}.getType());
			// The canceled D09 is found in root 1's subtree, but the lookups that follow fail, so
			// no DELETE may be sent.
			service.dealCanceldOrganizations(departments);
			// Root 2's subtree answers 500, so the update pass cannot see which departments exist
			// and must not create D09.
			service.getProperties().setProperty("rootOrganizationId", "2");
			service.dealUpdatedOrganizations(departments);
			// Only four GETs reached the server; no POST, PUT or DELETE was sent after the
			// failures.
			assertEquals("[GET, GET, GET, GET]", calls.toString());
		} finally {
			ums.stop(0);
		}
	}
}
