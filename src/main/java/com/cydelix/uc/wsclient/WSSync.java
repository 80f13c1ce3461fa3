package com.cydelix.uc.wsclient;

import com.cydelix.uc.wsclient.model.HoauOrganization;
import com.cydelix.uc.wsclient.service.HoauOrganizationService;
import com.cydelix.uc.wsclient.service.OrganizationService;
import com.cydelix.uc.wsclient.service.UploadTaskService;
import com.cydelix.uc.wsclient.util.DateTimeUtil;
import com.cydelix.uc.wsclient.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections4.ListUtils;
import org.apache.log4j.Logger;

/**
 * 
 * WSSync EN: The program's start. Syncs today's departments into UMS and stores today's employees
 * as upload tasks; with the argument "init", the departments come from the init file.
 */
public class WSSync {
	final static Logger logger = Logger.getLogger(WSSync.class);

	public static void main(String[] args) {
		// Set before the first log line so that the log goes to logs/WSSync.log under the run
		// path.
		FileUtil.setLogPath(Logger.getRootLogger());
		try {
			Properties properties = FileUtil.loadApplicationProperties();
			String date = DateTimeUtil.getCurrentDate();
			// No argument, or any other first argument, runs the daily sync; case is ignored.
			boolean isInit = args.length > 0 && "init".equalsIgnoreCase(args[0]);
			logger.info("WSSync " + (isInit ? "init" : "daily") + " run, date: " + date);

			HoauOrganizationService hoauOrganizationService = new HoauOrganizationService();
			hoauOrganizationService.setProperties(properties);
			List<HoauOrganization> hoauOrganizations = isInit ? hoauOrganizationService.getInitHoauOrganizations()
					: hoauOrganizationService.getDailyHoauOrganizationsFromWS(date);

			// Parents come before their children: the trees under the roots first, then, level by
			// level, the trees under the departments whose parent is not in the list, which may
			// already exist in UMS.
			List<HoauOrganization> canceledOrganizations = hoauOrganizationService.getCanceledHoauOrganizations(hoauOrganizations);
			// subtract compares with equals, which HoauOrganization does not override, so the same
			// instances must be removed.
			List<HoauOrganization> effectiveOrganizations = ListUtils.subtract(hoauOrganizations, canceledOrganizations);
			List<HoauOrganization> orderedOrganizations = hoauOrganizationService.getHierarchicalOrganizations(effectiveOrganizations);
			List<HoauOrganization> otherOrganizations = ListUtils.subtract(effectiveOrganizations, orderedOrganizations);
			List<HoauOrganization> levelOrganizations = hoauOrganizationService.getUnrelativeOrganizations(
					new ArrayList<HoauOrganization>(otherOrganizations));
			while (levelOrganizations.size() > 0) {
				// union appends this level after the earlier ones, so each department is created
				// after its parent.
				orderedOrganizations = ListUtils.union(orderedOrganizations, levelOrganizations);
				levelOrganizations = hoauOrganizationService.getChildHoauOrganizations(levelOrganizations, otherOrganizations);
			}

			OrganizationService organizationService = new OrganizationService();
			organizationService.setProperties(properties);
			organizationService.dealUpdatedOrganizations(orderedOrganizations);
			organizationService.dealCanceldOrganizations(canceledOrganizations);

			UploadTaskService uploadTaskService = new UploadTaskService();
			uploadTaskService.setProperties(properties);
			uploadTaskService.addTasks(uploadTaskService.getTaskJob(hoauOrganizationService.getDailyHoauEmployeesFromWS(date)));
			logger.info("WSSync finished.");
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e);
		}
	}
}
