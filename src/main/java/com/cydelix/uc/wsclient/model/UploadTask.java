package com.cydelix.uc.wsclient.model;

import org.json.JSONObject;

/**
 * An account upload task: its type, status and version codes, the JSON value, and times in seconds since the epoch.
 */
public class UploadTask {
	/**
	 * Codes seen in the tests: 11 create, 56 update, 31 disable, 41 enable, 21 delete.
	 */
	private int type;
	/**
	 * Status 0 (TaskStatus.Init) and version 1 are what new tasks are stored with in the tests.
	 */
	private int status;
	private int version;
	/**
	 * Saved through toString as JSON text; it must be set before the task is stored.
	 */
	private JSONObject value;
	private int createTime;
	private int updateTime;

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the value
	 */
	public JSONObject getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(JSONObject value) {
		this.value = value;
	}

	/**
	 * @return the createTime
	 */
	public int getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the updateTime
	 */
	public int getUpdateTime() {
		return updateTime;
	}

	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

}
