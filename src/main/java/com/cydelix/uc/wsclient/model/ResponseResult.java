package com.cydelix.uc.wsclient.model;

/**
 * Status code and body of an HTTP response; the status code is 0 when no response came.
 */
public class ResponseResult {
	/**
	 * 0 means no response arrived; check it before reading response, which may then be null.
	 */
	private int statusCode;
	private String response;

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(String response) {
		this.response = response;
	}

}
