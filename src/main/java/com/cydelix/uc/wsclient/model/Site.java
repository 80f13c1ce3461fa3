package com.cydelix.uc.wsclient.model;

/**
 * Plain holder for a site's id, customer code and root organization id; every field starts null
 * and has no checks.
 */
public class Site {
	private String siteId;
	private String customerCode;
	private String rootOrganizationId;

	/**
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}

	/**
	 * @param siteId the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/**
	 * @return the customerCode
	 */
	public String getCustomerCode() {
		return customerCode;
	}

	/**
	 * @param customerCode the customerCode to set
	 */
	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	/**
	 * @return the rootOrganizationId
	 */
	public String getRootOrganizationId() {
		return rootOrganizationId;
	}

	/**
	 * @param rootOrganizationId the rootOrganizationId to set
	 */
	public void setRootOrganizationId(String rootOrganizationId) {
		this.rootOrganizationId = rootOrganizationId;
	}

}
