package com.cydelix.uc.wsclient.model;

/**
 * A department as the HR web service sends it; canceled is "1" for a canceled department.
 */
public class HoauOrganization {
	private String deptcode;
	private String deptname;
	/**
	 * Empty or absent for a root: in the tests both are treated as roots.
	 */
	private String supdeptcode;
	private String supdeptname;
	/**
	 * Kept as text; only "1" marks a canceled department.
	 */
	private String canceled;
	private String logistcode;

	/**
	 * @return the deptcode
	 */
	public String getDeptcode() {
		return deptcode;
	}

	/**
	 * @return the deptname
	 */
	public String getDeptname() {
		return deptname;
	}

	/**
	 * @return the supdeptcode
	 */
	public String getSupdeptcode() {
		return supdeptcode;
	}

	/**
	 * @return the supdeptname
	 */
	public String getSupdeptname() {
		return supdeptname;
	}

	/**
	 * @return the canceled
	 */
	public String getCanceled() {
		return canceled;
	}

	/**
	 * @return the logistcode
	 */
	public String getLogistcode() {
		return logistcode;
	}

}
