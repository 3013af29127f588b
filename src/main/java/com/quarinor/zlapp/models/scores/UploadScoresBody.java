/*
 * Request body for a score upload, pairing a list of ModuleInfoUploadModel entries with a phone
 * number set once by the constructor.
 */
package com.quarinor.zlapp.models.scores;

import java.util.List;

/**
 * *************************************************
 * <p>
 * 积分上传实体
 */

public class UploadScoresBody {

	private List<ModuleInfoUploadModel> moduleInfo;

	private String phoneNumber;

	/**
	 * Stores the given list itself, not a copy.
	 */
	public UploadScoresBody(List<ModuleInfoUploadModel> moduleInfo, String phoneNumber) {
		this.moduleInfo = moduleInfo;
		this.phoneNumber = phoneNumber;
	}

}
