/*
 * Employee status constants with codes 0, 1, 2 and 5; fromValue scans them by code and returns
 * null for any other value.
 */
package com.cydelix.uc.wsclient.Constants;

public enum EmployeeStatus {
	Probation(0),//实习期
	Regular(1),//正式
	Intern(2),//实习
	Dimission(5);//离职

	private int code;

	EmployeeStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public static EmployeeStatus fromValue(int value) {
		for (EmployeeStatus status : EmployeeStatus.values()) {
			if (status.code == value) {
				return status;
			}
		}
		return null;
	}
}
