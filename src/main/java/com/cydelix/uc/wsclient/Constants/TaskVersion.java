/*
 * Task versions v1 and v2, carrying codes 1 and 2.
 */
package com.cydelix.uc.wsclient.Constants;

public enum TaskVersion {
	v1(1),
	v2(2);

	private int code;

	TaskVersion(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
