/*
 * Listener with one callback for each of three numbered stages.
 */
package com.quarinor.rebootsdk.callback;

public interface StageListener {
	void onStageOne();
	void onStageTwo();
	void onStageThree();
}
