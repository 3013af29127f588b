/*
 * Callback that receives an operation's result as a code string and a parameters string.
 */
package com.quarinor.rebootsdk.callback;

public interface ResultCallback {

	/**
	 * 操作的回调函数
	 */
	public void onResult(String resultCode, String resultParams);
}
