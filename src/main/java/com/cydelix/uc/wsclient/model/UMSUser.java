package com.cydelix.uc.wsclient.model;

/**
 * A UMS user as getUserByName returns it.
 */
public class UMSUser {
	private int id;
	/**
	 * A numeric UMS organization id, not an HR department code.
	 */
	private int organizationId;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the organizationId
	 */
	public int getOrganizationId() {
		return organizationId;
	}

}
