package com.cydelix.uc.wsclient.Constants;

/**
 * A stored task starts as Init, code 0, for UMS to work through.
 */
public enum TaskStatus {
	Init(0);

	/**
	 * The number stored in the status column, not the enum's ordinal.
	 */
	private int code;

	TaskStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
