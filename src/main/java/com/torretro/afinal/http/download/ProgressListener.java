package com.torretro.afinal.http.download;

/**
 * 下载过程的监听器
 * 
 * 
 */
public interface ProgressListener {

	/**
	 * 更新过程
	 * 
	 * @param count
	 *            下载总量
	 * @param current
	 *            当前进度
	 * @param done
	 *            是否完成
	 */
	void onProgress(long count, long current, boolean done);

}
