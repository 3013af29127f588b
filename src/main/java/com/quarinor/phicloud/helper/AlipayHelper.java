/*
 * Runs an Alipay payment on a new background thread for each pay call. It hands the raw result
 * string back to the caller's Handler in a Message whose what is 1.
 */
package com.quarinor.phicloud.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

public class AlipayHelper {
	private Activity activity;
	private Handler handler;

	public AlipayHelper(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void pay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				String result = null;

				// If pay throws, result stays null and the message is still sent with a null obj.
				try {
					result = alipay.pay(orderInfo, true);

				} catch (Exception e) {

				}

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;

				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
