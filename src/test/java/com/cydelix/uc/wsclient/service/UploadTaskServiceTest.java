/*
 * Builds upload tasks from today's employees on the HostStub server without storing them, with
 * leavers set to be deleted and each batch capped at one user.
 */
package com.cydelix.uc.wsclient.service;

import static org.junit.Assert.assertEquals;

import com.cydelix.uc.wsclient.TestServers;
import com.cydelix.uc.wsclient.model.UploadTask;
import com.cydelix.uc.wsclient.util.DateTimeUtil;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class UploadTaskServiceTest {
	@Test
	public void leaversAreDeletedAndBatchesKeepTheirSize() throws Exception {
		HttpServer stub = TestServers.startStub();
		try {
			Properties properties = TestServers.settings();
			// The value delete turns the leaver into a type 21 task that holds user ids, where the
			// default daily run makes a type 31 Disable task.
			properties.setProperty("account_dimission_action", "delete");
			// A cap of one user splits the two Create users into two tasks.
			properties.setProperty("batch_max_size", "1");
			UploadTaskService service = new UploadTaskService();
			service.setProperties(properties);
			HoauOrganizationService hoauOrganizationService = new HoauOrganizationService();
			hoauOrganizationService.setProperties(properties);

			List<UploadTask> tasks = service.getTaskJob(hoauOrganizationService.getDailyHoauEmployeesFromWS(DateTimeUtil.getCurrentDate()));

			List<Integer> types = new ArrayList<Integer>();
			for (UploadTask task : tasks) {
				types.add(task.getType());
			}
			// Two Create batches of one user each (batch_max_size 1); Update and Enable; the leaver deleted.
			assertEquals("[11, 11, 56, 41, 21]", types.toString());
			assertEquals(1, tasks.get(0).getValue().getJSONArray("users").length());
			// The delete task names user 103 by its id and carries no user records.
			assertEquals("[103]", tasks.get(4).getValue().getJSONArray("user_ids").toString());
		} finally {
			stub.stop(0);
		}
	}
}
