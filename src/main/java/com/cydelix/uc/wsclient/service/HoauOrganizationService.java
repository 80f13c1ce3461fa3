/*
 * Fetches department records and turns them into HoauOrganization lists, or a raw JSON array for
 * employees. The records come from a configured URL, from a local init file, or from a SOAP
 * service called with a date. The Properties object set through setProperties supplies the URLs,
 * file path and password used by the public fetch methods, so it must be set before any fetch. The
 * list helpers then work on those records by department code. They pick canceled departments,
 * order departments root-first level by level, and reduce a set of departments to their distinct
 * top ancestors. None of the list helpers touch the network.
 */
package com.cydelix.uc.wsclient.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.cydelix.uc.wsclient.model.HoauOrganization;
import com.cydelix.uc.wsclient.model.HttpHeader;
import com.cydelix.uc.wsclient.model.ResponseResult;
import com.cydelix.uc.wsclient.util.FileUtil;
import com.cydelix.uc.wsclient.util.HttpRequestUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections4.ListUtils;
import org.apache.log4j.Logger;

public class HoauOrganizationService {
	static final Logger logger = Logger.getLogger(HoauOrganizationService.class);
	/**
	 * Read through getProperties() on every fetch; a fetch made before setProperties fails with a
	 * NullPointerException.
	 */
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

	//get daily modified departments from the departments server
	public List<HoauOrganization> getDailyHoauOrganizations() {
		List<HoauOrganization> organizations = new ArrayList<HoauOrganization>();

		// GETs the URL under Hoau_Departments_Update_URL. The body is first passed through
		// WebServiceResponseToString and only then parsed by Gson as a JSON array of
		// HoauOrganization. Any status other than 200 leaves the empty list.
		ResponseResult responseResult = HttpRequestUtil.getResponse(getProperties().getProperty("Hoau_Departments_Update_URL"));
		if (responseResult.getStatusCode() == 200) {
			String departmentsResponse = responseResult.getResponse();
			String response = HttpRequestUtil.WebServiceResponseToString(departmentsResponse);
			organizations = new Gson().fromJson(response, new TypeToken<ArrayList<HoauOrganization>>() {
			}.getType());
		}
		return organizations;
	}
	
	public List<HoauOrganization> getInitHoauOrganizations() throws FileNotFoundException{
		// Reads the file named by Hoau_Init_Departments_FilePath and parses it as a JSON array of
		// departments; the declared FileNotFoundException is passed on to the caller unhandled.
		String response = FileUtil.loadInitData(getProperties().getProperty("Hoau_Init_Departments_FilePath"));
		logger.info("Init organizatons:");
		return new Gson().fromJson(response, new TypeToken<ArrayList<HoauOrganization>>() {
		}.getType());
	}

	private void test(){
		String soapRequestData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"> <soap12:Body> <GetWeather xmlns=\"http://www.webserviceX.NET\"> <CityName>Nanjing</CityName> <CountryName>China</CountryName> </GetWeather></soap12:Body> </soap12:Envelope>";
		List<HttpHeader> headers = new ArrayList<HttpHeader>();
		HttpHeader header = new HttpHeader();
		header.setKey("Content-Type");
		header.setValue("application/soap+xml; charset=utf-8");
		headers.add(header);
		String url = "http://www.webservicex.net/globalweather.asmx?wsdl";
		HttpRequestUtil.sendRequest(url, "POST", headers, soapRequestData, false);
	}
	/**
	 * An empty list is returned on any non-200 status.
	 */
	public List<HoauOrganization> getDailyHoauOrganizationsFromWS(String date) {
		List<HoauOrganization> organizations = new ArrayList<HoauOrganization>();
		// Parses the same way as getDailyHoauOrganizations, but the body comes from the SOAP
		// getOrg call for the given date.
		ResponseResult responseResult = getWebServiceResponse("getOrg", date);
		if (responseResult.getStatusCode() == 200) {
			String departmentsResponse = responseResult.getResponse();
			String response = HttpRequestUtil.WebServiceResponseToString(departmentsResponse);
			organizations = new Gson().fromJson(response, new TypeToken<ArrayList<HoauOrganization>>() {
			}.getType());
		}
		return organizations;
	}

	/**
	 * Get the employees changed on the date; an empty array is returned on any non-200 status.
	 */
	public JsonArray getDailyHoauEmployeesFromWS(String date) {
		JsonArray employees = new JsonArray();
		// Posts getEmp; the result stays an untyped JsonArray built by
		// WebServiceResponseToJsonArray, so callers read the employee fields themselves.
		ResponseResult responseResult = getWebServiceResponse("getEmp", date);
		if (responseResult.getStatusCode() == 200) {
			employees = HttpRequestUtil.WebServiceResponseToJsonArray(responseResult.getResponse());
		}
		return employees;
	}

	/**
	 * Calls an OrgEmpService operation, getOrg or getEmp. The date and password are escaped before
	 * being inserted into the SOAP body.
	 */
	private ResponseResult getWebServiceResponse(String operation, String date) {
		// The operation name is placed unescaped as both the opening and the closing tag, so it
		// must be a plain XML name such as getOrg. The date goes into in0 and the password from
		// Hoau_WS_Departments_Password into in1. A null date or password yields null from
		// escapeXml, and string concatenation then writes it as the text null.
		String soapRequestData = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
	            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"> "+
	            "<soap:Body> "+
	            "<"+operation+" xmlns=\"OrgEmpService\"> "+
	            "<in0>"+escapeXml(date)+"</in0>"+              
	            " <in1>"+
	            escapeXml(getProperties().getProperty("Hoau_WS_Departments_Password"))+
	            "</in1>"+
	            " </"+operation+">"+
	            "</soap:Body>"+
	            " </soap:Envelope>";
		List<HttpHeader> headers = new ArrayList<HttpHeader>();
		HttpHeader header = new HttpHeader();
		header.setKey("Content-Type");
		header.setValue("application/soap+xml; charset=utf-8");
		headers.add(header);
		// The endpoint comes from Hoau_WS_URL; the response is returned as is, and callers check
		// its status code.
		String url = getProperties().getProperty("Hoau_WS_URL");
		return HttpRequestUtil.sendRequest(url, "POST", headers, soapRequestData, false);
	}

	// escapes a value before it is placed into the SOAP request body
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The & must be replaced first: done later, it would also hit the ampersands just added
		// and turn < into &amp;lt;. For example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public List<HoauOrganization> getCanceledHoauOrganizations(List<HoauOrganization> organizations) {
		List<HoauOrganization> canceledOrganizations = new ArrayList<HoauOrganization>();
		for (HoauOrganization organization : organizations) {
			// Only the exact string 1 marks a department as canceled; null or any other value
			// leaves it out, and input order is kept.
			if ("1".equals(organization.getCanceled())) {
				canceledOrganizations.add(organization);
			}
		}
		return canceledOrganizations;
	}

	public List<HoauOrganization> getRootsHoauOrganization(List<HoauOrganization> organizations) {
		List<HoauOrganization> roots = new ArrayList<HoauOrganization>();
		for (HoauOrganization organization : organizations) {
			// A root is a department with a null or empty parent code; one whose parent code names
			// a department missing from the list is not a root.
			if (organization.getSupdeptcode() == null || "".equals(organization.getSupdeptcode())) {
				roots.add(organization);
			}
		}
		return roots;
	}

	public List<HoauOrganization> getChildHoauOrganizations(List<HoauOrganization> parents,
			List<HoauOrganization> organizations) {
		List<HoauOrganization> children = new ArrayList<HoauOrganization>();
		// Children are gathered parent by parent, in the parents' order. Each parent's deptcode is
		// matched exactly against every candidate's supdeptcode.
		for (HoauOrganization parent : parents) {
			String parentCode = parent.getDeptcode();
			for (HoauOrganization organization : organizations) {
				if (parentCode.equals(organization.getSupdeptcode())) {
					children.add(organization);
				}
			}
		}

		return children;
	}

	/**
	 * Orders departments breadth first: roots, then their children, then grandchildren. Example: A
	 * has no parent, B is under A, C is under B, and D is under a code not in the list. The result
	 * is A, B, C; D is never reached from a root and is left out, as is any department in a loop
	 * of parent codes.
	 */
	public List<HoauOrganization> getHierarchicalOrganizations(List<HoauOrganization> effectiveOrganizations) {
		List<HoauOrganization> hierarchicalOrganizations = new ArrayList<HoauOrganization>();
		List<HoauOrganization> rootsOrganization = getRootsHoauOrganization(effectiveOrganizations);
		hierarchicalOrganizations = ListUtils.sum(hierarchicalOrganizations, rootsOrganization);
		List<HoauOrganization> parentOrganizations = rootsOrganization;
		List<HoauOrganization> childrenOrganizations = rootsOrganization;

		// Candidates for the next level exclude the departments already placed, starting with the
		// roots, so a department is not matched a second time. ListUtils.subtract returns a new
		// list, so the caller's list is not changed.
		List<HoauOrganization> mayExistingOrganizations = ListUtils.subtract(effectiveOrganizations,
				childrenOrganizations);
		// Stops once a level finds no children. An input with no roots never enters the loop and
		// returns an empty list.
		while (childrenOrganizations.size() > 0) {
			childrenOrganizations = getChildHoauOrganizations(parentOrganizations, mayExistingOrganizations);
			mayExistingOrganizations = ListUtils.subtract(mayExistingOrganizations,
					childrenOrganizations);
			hierarchicalOrganizations = ListUtils.sum(hierarchicalOrganizations,
					childrenOrganizations);
			parentOrganizations = childrenOrganizations;
		}
		return hierarchicalOrganizations;
	}

	private HoauOrganization getParentOrganization(String supDeptCode,
			List<HoauOrganization> effectiveOrganizations) {
		HoauOrganization parentOrganization=null;
		for(HoauOrganization organization:effectiveOrganizations){
			// Matches the code case-insensitively and takes the first match, unlike the exact
			// matches used when building levels.
			if(supDeptCode.equalsIgnoreCase(organization.getDeptcode())){
				parentOrganization = organization;
				break;
			}
		}
		return parentOrganization;
	}
	
	private HoauOrganization getAncestorOrganization(HoauOrganization organization,
			List<HoauOrganization> effectiveOrganizations) {
		HoauOrganization ancestorOrganization = null;
		// Only a null parent code ends the walk here. An empty or unknown code ends it through the
		// not-found branch below, unless some department has that code. Example: C is under B, B
		// is under A, and A has no parent, so C gives A; if B's parent code matched nothing, C
		// would give B.
		if (organization.getSupdeptcode() == null) {
			ancestorOrganization = organization;
		} else {
			HoauOrganization parentOrganization = getParentOrganization(organization.getSupdeptcode(),effectiveOrganizations);
			if (parentOrganization != null) {
				ancestorOrganization = getAncestorOrganization(parentOrganization, effectiveOrganizations);
			} else {
				ancestorOrganization = organization;
			}
		}
		return ancestorOrganization;
	}

	/**
	 * Gives the top ancestor of each department once, so no two results are related. Empties the
	 * list passed in.
	 */
	public List<HoauOrganization> getUnrelativeOrganizations(List<HoauOrganization> effectiveOrganizations) {
		List<HoauOrganization> unrelativeOrganizations = new ArrayList<HoauOrganization>();
		// The copy keeps every department available to the ancestor walk while the loop below
		// drains the caller's list.
		List<HoauOrganization> allOrganizations = new ArrayList<HoauOrganization>(effectiveOrganizations);
		while(effectiveOrganizations.size()>0){
			HoauOrganization organization = effectiveOrganizations.get(0);
			HoauOrganization ancestorOrganization  = getAncestorOrganization(organization, allOrganizations);
			// Ancestors are kept distinct by equals, in first-seen order. Example: B has no parent
			// and C is under B, so the result is [B], since both walk up to B.
			if (!unrelativeOrganizations.contains(ancestorOrganization)) {
				unrelativeOrganizations.add(ancestorOrganization);
			}
			// Removes the first element equal to organization, which is the one at index 0 just
			// read, so each pass shrinks the list by one.
			effectiveOrganizations.remove(organization);
		}
		return unrelativeOrganizations;
	}
}
