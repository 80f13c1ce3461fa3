package com.cydelix.uc.wsclient.model;

/**
 * One HTTP request header.
 */
public class HttpHeader {
	/**
	 * Nothing here checks for null keys, null values or duplicates.
	 */
	private String key;
	private String value;

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

}
