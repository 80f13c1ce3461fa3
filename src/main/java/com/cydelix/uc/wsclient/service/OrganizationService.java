/*
 * Keeps organizations in UMS in step with department records. It reads the UMS subtree under the
 * configured root, then creates, updates or deletes UMS organizations matched to departments by
 * code. Adds and updates fetch the UMS list again for every department, so a parent created
 * earlier in the same run can be found. Deletes work from one fetch and skip any organization that
 * still has child organizations or members. Writes go through saveOrganizationToUMS as JSON, and
 * the other helpers look organizations up by code or id or rebuild a chain of organizations from a
 * dash-separated nodeCode.
 */
package com.cydelix.uc.wsclient.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelix.uc.wsclient.model.HoauOrganization;
import com.cydelix.uc.wsclient.model.HttpHeader;
import com.cydelix.uc.wsclient.model.Organization;
import com.cydelix.uc.wsclient.model.ResponseResult;
import com.cydelix.uc.wsclient.util.HttpRequestUtil;
import com.cydelix.uc.wsclient.util.PingYinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class OrganizationService {
	private Properties properties;

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * @param properties
	 *            the properties to set
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	static final Logger logger = Logger.getLogger(OrganizationService.class);

	/**
	 * Asks UMS for the whole subtree under rootOrganizationId, limited to types 1, 3 and 5; null
	 * is returned on any non-200 status.
	 */
	public List<Organization> getAllOrganizations() {
		List<Organization> organizations = null;
		ResponseResult responseResult = HttpRequestUtil
				.getResponse(getProperties().getProperty("UMS_API") + "rs/organizations/" + getProperties().getProperty("rootOrganizationId")
						+ "?scope=subtree&types=1,3,5");
		if (responseResult.getStatusCode() == 200) {
			String umsResponse = responseResult.getResponse();
			organizations = new Gson().fromJson(umsResponse, new TypeToken<ArrayList<Organization>>() {
			}.getType());
		}
		return organizations;
	}

	public void dealUpdatedOrganizations(List<HoauOrganization> dailyOrganizations) {
		logger.info("Will Add / Update " + dailyOrganizations.size() + " Organizations.");
		int i = 1;
		for (HoauOrganization hoauOrganization : dailyOrganizations) {
			System.out.println("Processing organization:" + i);
			i++;
			// Fetched again for every department, so a parent POSTed for an earlier item is
			// visible here. A child listed before its new parent is logged and skipped, and a
			// failed fetch skips only this department.
			List<Organization> organizations = getAllOrganizations();
			if (organizations == null) {
				logger.error("Organizations cannot be read from UMS, Organizaton Code: " + hoauOrganization.getDeptcode()
						+ " skipped.");
				continue;
			}
			Organization parentOrganization = null;
			// A null or empty parent code puts the department directly under rootOrganizationId.
			// The parent is then built from rootOrganizationId and customerCode in the properties,
			// and a non-numeric rootOrganizationId throws NumberFormatException.
			if (hoauOrganization.getSupdeptcode() != null && !"".equals(hoauOrganization.getSupdeptcode())) {
				parentOrganization = getOrganizationByCode(hoauOrganization.getSupdeptcode(), organizations);
			} else {
				parentOrganization = new Organization();
				parentOrganization.setId(Integer.parseInt(getProperties().getProperty("rootOrganizationId")));
				parentOrganization.setCustomercode(getProperties().getProperty("customerCode"));
			}
			if (parentOrganization == null) {
				logger.error("Parent Organizaion Code: " + hoauOrganization.getSupdeptcode() + ", Name:"
						+ hoauOrganization.getSupdeptname() + " not exists in UMS, " + " Organizaton Code: "
						+ hoauOrganization.getDeptcode() + ", Name: " + hoauOrganization.getDeptname());
			} else {
				// An organization with the same code is changed in place and sent whole with PUT,
				// so its code, type and customer code stay as UMS returned them. Its introduction
				// is replaced only when logistcode is non-null.
				Organization organization = getOrganizationByCode(hoauOrganization.getDeptcode(), organizations);
				if (organization != null) {
					organization.setName(hoauOrganization.getDeptname());
					// Updates store the abbreviation in upper case, while creates below keep it
					// as getFirstSpell returns it.
					String abbreviation = PingYinUtil.getFirstSpell(hoauOrganization.getDeptname()).toUpperCase();
					organization.setAbbreviation(abbreviation);
					if (hoauOrganization.getLogistcode() != null) {
						organization.setIntroduction(hoauOrganization.getLogistcode());
					}
					// Setting parentId moves the organization when its parent department has
					// changed.
					organization.setParentId(parentOrganization.getId());
					
					saveOrganizationToUMS(organization, "PUT");
				} else {
					// Otherwise a new type 3 organization is POSTed with the department's code and
					// the parent's customer code; for a root-level department that is the
					// configured customerCode.
					organization = new Organization();
					organization.setName(hoauOrganization.getDeptname());
					String abbreviation = PingYinUtil.getFirstSpell(hoauOrganization.getDeptname());
					organization.setAbbreviation(abbreviation);
					organization.setCode(hoauOrganization.getDeptcode());
					if (hoauOrganization.getLogistcode() != null) {
						organization.setIntroduction(hoauOrganization.getLogistcode());
					}
					organization.setParentId(parentOrganization.getId());
					organization.setCustomercode(parentOrganization.getCustomercode());
					organization.setType(3);
					saveOrganizationToUMS(organization, "POST");
				}
			}
		}
	}

	public void dealCanceldOrganizations(List<HoauOrganization> dailyOrganizations) {
		logger.info("Need delete " + dailyOrganizations.size() + " Organizations.");
		// One fetch serves the whole list, unlike adds and updates; a failed fetch deletes
		// nothing.
		List<Organization> organizations = getAllOrganizations();
		if (organizations == null) {
			logger.error("Organizations cannot be read from UMS, none deleted.");
			return;
		}
		for (HoauOrganization hoauOrganization : dailyOrganizations) {
			Organization organization = getOrganizationByCode(hoauOrganization.getDeptcode(), organizations);
			if (organization != null) {
				// 判断organization下是否还有子organization，如果有，不予删除
				boolean hasChildrenOrganizations = false;
				// Deletion goes ahead only when both checks report nothing. A failed lookup sets its
				// flag, as it cannot show the organization empty.
				String url = getProperties().getProperty("UMS_API") + "rs/organizations/" + organization.getId() + "?scope=subtree&types=1,3,5";
				ResponseResult childrenOrganizationsResponseResult = HttpRequestUtil.getResponse(url);
				if (childrenOrganizationsResponseResult.getStatusCode() == 200) {
					String childrenOrganizationsResponse = childrenOrganizationsResponseResult.getResponse();
					// An empty JSON array means no children; a body that is not a JSON array makes
					// the org.json JSONArray constructor throw JSONException.
					JSONArray jsonArray = new JSONArray(childrenOrganizationsResponse);
					if (jsonArray.length() > 0) {
						hasChildrenOrganizations = true;
						logger.error("Organization Id: " + organization.getId() + " code: " + organization.getCode()
								+ " has children organizations, cannot delete it.");
					}
				} else {
					hasChildrenOrganizations = true;
				}

				boolean hasMembers = false;
				url = getProperties().getProperty("UMS_API") + "rs/organizations/" + organization.getId() + "/users";
				ResponseResult membersResponseResult = HttpRequestUtil.getResponse(url);
				if (membersResponseResult.getStatusCode() == 200) {
					String membersResponse = membersResponseResult.getResponse();
					JSONArray jsonArray = new JSONArray(membersResponse);
					if (jsonArray.length() > 0) {
						hasMembers = true;
						logger.error("Organization Id: " + organization.getId() + " code: " + organization.getCode()
								+ " has members, cannot delete it.");
					}
				} else {
					hasMembers = true;
				}

				if (!hasChildrenOrganizations && !hasMembers) {
					saveOrganizationToUMS(organization, "DELETE");
				}
			} else {
				logger.info(
						" Organizaton Code: " + hoauOrganization.getDeptcode() + ", Name: " + hoauOrganization.getDeptname() + " not exists in UMS, no need to delete.");
			}
		}
	}

	private void saveOrganizationToUMS(Organization organization, String method) {
		List<HttpHeader> headers = new ArrayList<HttpHeader>();
		HttpHeader header = new HttpHeader();
		header.setKey("Content-Type");
		header.setValue("application/json");
		headers.add(header);
		// Creates and updates go to the collection URL, with the organization identified by the
		// JSON body. Only DELETE, matched case-insensitively, adds the id to the path, yet the
		// body still holds the whole organization for every method.
		String url = getProperties().getProperty("UMS_API") + "/rs/organizations";
		if ("delete".equalsIgnoreCase(method)) {
			url = url + "/" + organization.getId();
		}
		String body = new Gson().toJson(organization);
		HttpRequestUtil.sendRequest(url, method, headers, body);
	}

	public Organization getOrganizationByCode(String code, List<Organization> organizations) {
		Organization tOrganization = null;
		for (Organization organization : organizations) {
			// Exact, case-sensitive match on code; the first hit wins, null means no match, and
			// code itself must not be null.
			if (code.equals(organization.getCode())) {
				tOrganization = organization;
				break;
			}
		}
		return tOrganization;
	}

	public Organization getOrganizationById(int id, List<Organization> organizations) {
		Organization tOrganization = null;
		for (Organization organization : organizations) {
			// Linear scan; returns the first organization with this id, or null.
			if (id == organization.getId()) {
				tOrganization = organization;
				break;
			}
		}
		return tOrganization;
	}

	public List<Organization> getOrganizationTreeByCode(String code, List<Organization> organizations) {
		List<Organization> tree = null;
		Organization organization = getOrganizationByCode(code, organizations);
		// Returns null when the code is unknown, but an empty list when the organization has no
		// nodeCode, so callers must handle both.
		if (organization != null) {
			tree = getOrganizationTreeByNodeCode(organization.getNodeCode(), organizations);
		}
		return tree;
	}

	public List<Organization> getOrganizationTreeByNodeCode(String nodeCode, List<Organization> organizations) {
		List<Organization> tree = new ArrayList<Organization>();
		if (nodeCode != null && !"".equals(nodeCode)) {
			String rootOrganizationId = getProperties().getProperty("rootOrganizationId");
			// The nodeCode is split on dashes, and empty pieces and the piece equal to
			// rootOrganizationId are dropped before the rest is parsed as ints. Example: with
			// rootOrganizationId 100, -100-205-310 gives the pieces '', 100, 205, 310 and the ids
			// 205, 310. A piece that is not a number throws NumberFormatException.
			String[] idArray = nodeCode.split("-");
			List<Integer> idList = new ArrayList<Integer>();
			for (int i = 0; i < idArray.length; i++) {
				if (!("".equals(idArray[i])) && !rootOrganizationId.equals(idArray[i])) {
					idList.add(Integer.parseInt(idArray[i]));
				}
			}
			// Organizations are added in nodeCode order; an id missing from the list is logged and
			// skipped, so the result can be shorter than the id list.
			for (int i = 0; i < idList.size(); i++) {
				int id = idList.get(i);
				Organization organization = getOrganizationById(id, organizations);
				if (organization != null) {
					tree.add(organization);
				} else {
					logger.error("Try to find orgazation tree by nodeCode: " + nodeCode + " failed, id: " + id
							+ " not exists in ums.");
				}
			}
		}
		return tree;
	}
}
