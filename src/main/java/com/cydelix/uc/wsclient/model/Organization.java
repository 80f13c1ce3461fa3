package com.cydelix.uc.wsclient.model;

/**
 * An organization as UMS stores it; nodeCode is the dash-joined id path from the top, e.g. 1-12-34.
 */
public class Organization {
	/**
	 * Gson maps JSON keys straight to these field names, so renaming a field changes what is read
	 * and sent.
	 */
	private int id;
	private String name;
	private String code;
	private String abbreviation;
	private String introduction;
	/**
	 * Written for UMS and never read back here.
	 */
	private int parentId;
	private String customercode;
	private int type;
	/**
	 * Set by UMS and only read here; id 14 under 13 under 12 under root 1 gives 1-12-13-14.
	 */
	private String nodeCode;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param abbreviation the abbreviation to set
	 */
	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	/**
	 * @param introduction the introduction to set
	 */
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/**
	 * @return the customercode
	 */
	public String getCustomercode() {
		return customercode;
	}

	/**
	 * @param customercode the customercode to set
	 */
	public void setCustomercode(String customercode) {
		this.customercode = customercode;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the nodeCode
	 */
	public String getNodeCode() {
		return nodeCode;
	}

}
