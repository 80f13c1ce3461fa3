package com.cydelix.uc.wsclient.model;

/**
 * A user's state in one product: 82 active, 0 disabled.
 */
public class UserProductDTO {
	/**
	 * Filled by Gson; there is no setter, so the field name must match the JSON key.
	 */
	private int userStatus;

	/**
	 * @return the userStatus
	 */
	public int getUserStatus() {
		return userStatus;
	}

}
