/*
 * Turns a JSON array of employee records into batched upload tasks and can persist such tasks
 * through UploadTaskDao. getTaskJob reads its settings from the Properties set through
 * setProperties, so setProperties must be called first. For each employee it asks the UMS service
 * over HTTP whether the login name exists and what its product status is, then sorts the employee
 * into create, update, enable, disable or delete lists. Each list is split into batches, and each
 * batch becomes one UploadTask with init status through the private builder methods.
 */
package com.cydelix.uc.wsclient.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cydelix.uc.wsclient.Constants.EmployeeStatus;
import com.cydelix.uc.wsclient.Constants.TaskStatus;
import com.cydelix.uc.wsclient.Constants.TaskType;
import com.cydelix.uc.wsclient.Constants.TaskVersion;
import com.cydelix.uc.wsclient.dao.UploadTaskDao;
import com.cydelix.uc.wsclient.model.Organization;
import com.cydelix.uc.wsclient.model.ResponseResult;
import com.cydelix.uc.wsclient.model.UMSUser;
import com.cydelix.uc.wsclient.model.UploadTask;
import com.cydelix.uc.wsclient.model.UserProduct;
import com.cydelix.uc.wsclient.util.HttpRequestUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections4.ListUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadTaskService {
	static final Logger logger = Logger.getLogger(UploadTaskService.class);
	private Properties properties;

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Writes one task through a new UploadTaskDao; an IOException is printed and logged rather
	 * than rethrown, so callers cannot tell whether the write succeeded.
	 */
	public void addTask(UploadTask uploadTask) {
		UploadTaskDao dao = new UploadTaskDao();
		try {
			dao.addTask(uploadTask);
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e);
		}
	}

	/**
	 * Writes tasks one at a time with a 1-based progress counter on stdout. A failed write is
	 * logged and the loop moves on, so earlier and later tasks are still written.
	 */
	public void addTasks(List<UploadTask> uploadTasks) {
		UploadTaskDao dao = new UploadTaskDao();
		int i = 1;
		for (UploadTask uploadTask : uploadTasks) {
			try {
				System.out.println("Processing task:" + i);
				i++;
				dao.addTask(uploadTask);
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e);
			}
		}
	}

	/**
	 * Builds the full task list. Tasks come out grouped in a fixed order: create, update, disable,
	 * enable, then delete batches. An empty input array yields an empty list, but the
	 * configuration and organization lookups still run first.
	 */
	public List<UploadTask> getTaskJob(JsonArray jsonArray) {
		List<UploadTask> uploadTasks = new ArrayList<UploadTask>();

		List<JSONObject> newUsers = new ArrayList<JSONObject>();
		List<JSONObject> updateUsers = new ArrayList<JSONObject>();
		List<UMSUser> disableUsers = new ArrayList<UMSUser>();
		List<UMSUser> enableUsers = new ArrayList<UMSUser>();
		List<UMSUser> deleteUsers = new ArrayList<UMSUser>();

		String customerCode = getProperties().getProperty("customerCode");
		// A missing siteId or rootOrganizationId property throws NullPointerException here, and a
		// non-numeric one throws NumberFormatException, before any employee is read.
		int siteId = Integer.parseInt(getProperties().getProperty("siteId").toString());
		int orgId = Integer.parseInt(getProperties().getProperty("rootOrganizationId").toString());
		String domainName = getProperties().getProperty("domainName");

		OrganizationService organizationService = new OrganizationService();
		organizationService.setProperties(getProperties());
		// All organizations are loaded once and passed to every department lookup below, instead
		// of fetching them per employee.
		List<Organization> organizations = organizationService.getAllOrganizations();

		for (int i = 0; i < jsonArray.size(); i++) {
			System.out.println("Processing employee:" + (i + 1));
			JsonObject item = jsonArray.get(i).getAsJsonObject();

			org.json.JSONObject employee = new org.json.JSONObject();
			// The name field is required. A record without it makes item.get return null and the
			// call throws.
			employee.put("lastname", item.get("name").getAsString().trim());
			employee.put("firstname", "");
			employee.put("account", "0");

			String account = item.get("account").getAsString().trim();

			if (item.has("mobile")) {
				employee.put("mobile", item.get("mobile").getAsString().trim());
			} else {
				logger.info("account: " + account + " does not have mobile.");
				employee.put("mobile", "");
			}

			if (item.has("email")) {
				employee.put("email", item.get("email").getAsString().trim());
			} else {
				logger.info("account: " + account + " does not have email.");
				employee.put("email", "");
			}

			// The login name is the trimmed account with domainName appended as is: account "jdoe"
			// with domainName "@corp" gives "jdoe@corp". This is the key used for the UMS lookup.
			employee.put("loginname", account + domainName);

			if (item.has("jobname")) {
				employee.put("position", item.get("jobname").getAsString().trim());
			} else {
				logger.info("account: " + account + " does not have jobname.");
				employee.put("position", "");
			}

			// A password is sent only when the record has one; otherwise the key is left out of
			// the employee object entirely.
			if (item.has("password")) {
				employee.put("password", item.get("password").getAsString().trim());
			}

			// break leaves the whole for loop, not just this record, so a record without status
			// ends processing of it and of every later employee.
			if (!item.has("status")) {
				logger.error("account: " + account + " does not have status.");
				break;
			}

			int status = Integer.parseInt(item.get("status").getAsString().trim());
			EmployeeStatus employeeStatus = EmployeeStatus.fromValue(status);

			String logingName = employee.getString("loginname");
			UMSUser umsUser = null;
			// 先判断是否存在于ums
			ResponseResult responseResult = HttpRequestUtil
					.getResponse(getProperties().getProperty("UMS_API") + "rs/users/getUserByName?loginName=" + logingName);
			// Any status other than 200 leaves umsUser null, which the switch below treats as a
			// user that does not exist yet.
			if (responseResult.getStatusCode() == 200) {
				String umsResponse = responseResult.getResponse();
				umsUser = new Gson().fromJson(umsResponse, UMSUser.class);
			}

			UserProduct userProduct = null;

			// The product list is fetched with a fixed productId of 20. A failed call leaves
			// userProduct null, which also leads to the create branch.
			if (umsUser != null) {
				// 判断是否存在于UC、是启用还是禁用状态
				ResponseResult ucProductResponseResult = HttpRequestUtil.getResponse(getProperties().getProperty("UMS_API")
						+ "rs/users/getUserProductList?userId=" + umsUser.getId() + "&productId=20");

				if (ucProductResponseResult.getStatusCode() == 200) {
					String ucProductResponse = ucProductResponseResult.getResponse();

					userProduct = new Gson().fromJson(ucProductResponse, UserProduct.class);
				}
			}

			switch (employeeStatus) {
				case Probation:
				case Regular:
				case Intern:
					// This break leaves only the switch, so an active employee without deptcode is
					// skipped and the loop continues with the next record.
					if (!item.has("deptcode")) {
						logger.error("account: " + account + " does not have deptcode.");
						break;
					}

					String deptCode = item.get("deptcode").getAsString();

					// 获取当前员工所在的部门及部门树
					Organization department = organizationService.getOrganizationByCode(deptCode, organizations);
					List<Organization> departments = organizationService.getOrganizationTreeByCode(deptCode, organizations);

					// Both the single department and its tree must be found; otherwise the
					// employee is logged and skipped through the continue below.
					if (department != null && departments != null && departments.size() > 0) {
						employee.put("parent_id", department.getId()); // UMS的部门id

						// Tree entries become numbered keys in list order: a three-level tree
						// gives department1, department2 and department3.
						for (int j = 0; j < departments.size(); j++) {
							employee.put("department" + (j + 1), departments.get(j).getName());
						}

						// The user is created when either lookup found nothing. A product status
						// of 82 leads to an update with the UMS id, a status of 0 leads to enable,
						// and any other status adds no task.
						if (umsUser == null || userProduct == null) {
							logger.info("Need Create UC Account for loginName: " + logingName);
							employee.put("open", "1");
							newUsers.add(employee);
						} else if (umsUser != null && userProduct != null && userProduct.getUserProductDTO().getUserStatus() == 82) {
							// 需要启用的账号要加以标记
							logger.info("Need Update UC Account for loginName: " + logingName + ", userId: " + umsUser.getId());
							employee.put("id", umsUser.getId());
							employee.put("open", "1"); // 防止有些账号是关闭的
							updateUsers.add(employee);
						} else if (umsUser != null && userProduct != null && userProduct.getUserProductDTO().getUserStatus() == 0) {
							// 需要启用的账号要加以标记
							logger.info("Need Enable UC Account for loginName: " + logingName + ", userId: " + umsUser.getId());
							enableUsers.add(umsUser);
						}

					} else {
						logger.error("Cannot find UC Department tree list for loginName: " + logingName);
						logger.error("Try to find Organization tree by code: " + deptCode + " failed.");
						continue;
					}
					break;
				case Dimission:
					// Dimission is acted on only when the first UMS lookup returned 200. A missing
					// user, a missing product or a product status of 0 is logged and ignored.
					if (responseResult.getStatusCode() == 200) {
						int userId = umsUser == null ? 0 : umsUser.getId();

						if (umsUser == null || userProduct == null || userProduct.getUserProductDTO().getUserStatus() == 0) {
							logger.info("Login name:" + logingName + " not exists in ums, ignore, do not disable or delete this account.");
						} else {
							// 需要禁用的账号要加以标记
							if ("delete".equalsIgnoreCase(getProperties().getProperty("account_dimission_action"))) {
								logger.info("Need Delete UC Account for loginName: " + logingName + ", userId: " + umsUser.getId());
								deleteUsers.add(umsUser);
							} else {
								logger.info("Need Disable UC Account for loginName: " + logingName + ", userId: " + umsUser.getId());
								disableUsers.add(umsUser);
							}
						}
					}
					break;
				default:
					break;
			}
		}

		if (newUsers.size() > 0) {
			logger.info("Will Create " + newUsers.size() + " total Employees.");
			// ListUtils.partition cuts the list into consecutive batches of at most the configured
			// size: 250 users with batch_max_size 100 give batches of 100, 100 and 50. A size of
			// zero or less throws IllegalArgumentException.
			List<List<JSONObject>> batches = ListUtils.partition(newUsers, Integer.parseInt(getProperties().getProperty("batch_max_size")));

			for (List<JSONObject> batch : batches) {
				org.json.JSONArray array = new org.json.JSONArray();
				for (org.json.JSONObject object : batch) {
					array.put(object);
				}
				UploadTask uploadTask = GetCreateOrUpdateTask(customerCode, siteId, orgId, TaskType.Create, array);
				uploadTasks.add(uploadTask);
			}
		}

		if (updateUsers.size() > 0) {
			logger.info("Will Update " + updateUsers.size() + " total Employees.");
			// Update batches use their own batch_update_max_size, while the other four kinds share
			// batch_max_size.
			List<List<JSONObject>> batches = ListUtils.partition(updateUsers, Integer.parseInt(getProperties().getProperty("batch_update_max_size")));

			for (List<JSONObject> batch : batches) {
				org.json.JSONArray array = new org.json.JSONArray();
				for (org.json.JSONObject object : batch) {
					array.put(object);
				}
				UploadTask uploadTask = GetCreateOrUpdateTask(customerCode, siteId, orgId, TaskType.Update, array);
				uploadTasks.add(uploadTask);
			}
		}

		if (disableUsers.size() > 0) {
			logger.info("Will Disable " + disableUsers.size() + " total Employees.");
			List<List<UMSUser>> batches = ListUtils.partition(disableUsers, Integer.parseInt(getProperties().getProperty("batch_max_size")));

			for (List<UMSUser> batch : batches) {

				UploadTask uploadTask = GetEnableOrDisableTask(customerCode, siteId, TaskType.Disable, batch);
				uploadTasks.add(uploadTask);
			}
		}

		if (enableUsers.size() > 0) {
			logger.info("Will Enable " + enableUsers.size() + " total Employees.");
			List<List<UMSUser>> batches = ListUtils.partition(enableUsers, Integer.parseInt(getProperties().getProperty("batch_max_size")));

			for (List<UMSUser> batch : batches) {

				UploadTask uploadTask = GetEnableOrDisableTask(customerCode, siteId, TaskType.Enable, batch);
				uploadTasks.add(uploadTask);
			}
		}

		if (deleteUsers.size() > 0) {
			logger.info("Will Delete " + deleteUsers.size() + " total Employees.");
			List<List<UMSUser>> batches = ListUtils.partition(deleteUsers, Integer.parseInt(getProperties().getProperty("batch_max_size")));

			for (List<UMSUser> batch : batches) {

				UploadTask uploadTask = GetDeleteTask(customerCode, siteId, TaskType.Delete, batch);
				uploadTasks.add(uploadTask);
			}
		}

		return uploadTasks;
	}

	private UploadTask GenerateUploadTask(TaskType taskType, JSONObject body) {
		// The creation time is Unix seconds cast to int, and the same value is used for both the
		// create and update timestamps.
		int createTime = (int) (new Date().getTime() / 1000);

		UploadTask uploadTask = new UploadTask();
		uploadTask.setType(taskType.getCode());
		uploadTask.setStatus(TaskStatus.Init.getCode());
		uploadTask.setVersion(TaskVersion.v1.getCode());
		uploadTask.setValue(body);
		uploadTask.setCreateTime(createTime);
		uploadTask.setUpdateTime(createTime);
		return uploadTask;
	}

	/**
	 * Create and update bodies carry the root organization id, not each user's department;
	 * departments travel inside each user object through parent_id and the departmentN keys.
	 */
	private UploadTask GetCreateOrUpdateTask(String customerCode, int siteId, int orgId, TaskType taskType, org.json.JSONArray userList) {
		JSONObject body = new JSONObject();
		body.put("customer_code", customerCode);
		body.put("site_id", siteId);
		body.put("org_id", orgId);
		body.put("users", userList);

		return GenerateUploadTask(taskType, body);
	}

	/**
	 * Each user becomes its own entry holding the user's organization id and a one-element
	 * user_ids array. Two users in the same organization therefore produce two entries rather than
	 * one shared entry.
	 */
	private UploadTask GetEnableOrDisableTask(String customerCode, int siteId, TaskType taskType, List<UMSUser> userList) {
		JSONObject body = new JSONObject();
		body.put("customer_code", customerCode);
		body.put("site_id", siteId);

		org.json.JSONArray users = new org.json.JSONArray();

		for (int i = 0; i < userList.size(); i++) {
			org.json.JSONObject departmentAndUser = new org.json.JSONObject();
			departmentAndUser.put("org_id", userList.get(i).getOrganizationId());

			org.json.JSONArray userIds = new org.json.JSONArray();
			userIds.put(userList.get(i).getId());

			departmentAndUser.put("user_ids", userIds);

			users.put(departmentAndUser);
		}
		body.put("users", users);

		return GenerateUploadTask(taskType, body);
	}

	/**
	 * Delete bodies carry no organization data, only one flat user_ids array holding every id in
	 * the batch, in batch order.
	 */
	private UploadTask GetDeleteTask(String customerCode, int siteId, TaskType taskType, List<UMSUser> userList) {
		JSONObject body = new JSONObject();
		body.put("customer_code", customerCode);
		body.put("site_id", siteId);

		org.json.JSONArray userIds = new org.json.JSONArray();

		for (int i = 0; i < userList.size(); i++) {
			userIds.put(userList.get(i).getId());
		}
		body.put("user_ids", userIds);

		return GenerateUploadTask(taskType, body);
	}
}
