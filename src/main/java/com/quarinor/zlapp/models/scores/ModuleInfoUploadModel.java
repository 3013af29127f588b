/*
 * One entry of a score upload, holding a duration, a module ID and a router MAC; UploadScoresBody
 * carries a list of these.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 行为轨迹上传实体
 */

public class ModuleInfoUploadModel {
	private int during;
	private String moduleId;
	private String mac;
	
	public ModuleInfoUploadModel(int during, String moduleId, String mac) {
		this.during = during;
		this.moduleId = moduleId;
		this.mac = mac;
	}
	
	@Override
	public String toString() {
		return "ModuleInfoUploadModel{" +
			"during=" + during +
			", moduleId='" + moduleId + '\'' +
			", mac='" + mac + '\'' +
			'}';
	}
}
