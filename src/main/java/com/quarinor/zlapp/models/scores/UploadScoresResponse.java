/*
 * Reply to a score upload holding an error code and message and a token status, read through
 * getters; ints not filled read as 0.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 积分上传响应实体
 */

public class UploadScoresResponse {

	// Error code
	private int error;

	// Error message
	private String errMsg;

	// Record validity
	private int tokenStatus;

	public String getErrMsg() {
		return errMsg;
	}

	public int getError() {
		return error;
	}

	public int getTokenStatus() {
		return tokenStatus;
	}

	/**
	 * Prints the three fields with errMsg first, unlike declaration order.
	 */
	@Override
	public String toString() {
		return "UploadScoresResponse{" +
			"errMsg='" + errMsg + '\'' +
			", error=" + error +
			", tokenStatus=" + tokenStatus +
			'}';
	}
}
