/*
 * Shows a full-screen guide image over an activity while the isFirst preference is true. show
 * builds the image view and posts message 1 to a main-thread handler, which adds the view to the
 * activity's window manager. Taps step through guideImages; the last tap removes the overlay and
 * stores isFirst as false, so later show calls do nothing. One shared instance holds the view and
 * window manager between these steps.
 */
package com.quarinor.phicloud.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quarinor.phicloud.R;

public class GuideOverlay {

	private static GuideOverlay instance = null;
	private boolean firstRun = true;
	public static int[] guideImages = { R.drawable.guide_transfer };
	private int imageIndex = 0;
	private WindowManager windowManager;
	private ImageView guideImageView;
	private Context context;

	private GuideOverlay() {

	}

	/**
	 * Creates the single instance lazily under a lock on the class, so two threads cannot each
	 * create one.
	 */
	public static GuideOverlay getInstance() {
		synchronized (GuideOverlay.class) {
			if (instance == null) {
				instance = new GuideOverlay();
			}
		}

		return instance;
	}

	public void show(final Activity activity, final int imageResId) {
		firstRun = PrefsHelper.getBoolean("isFirst", true);

		if (firstRun) {
			// context and windowManager must be set before the message is sent, because the
			// handler reads both when it adds the view.
			context = activity;
			windowManager = activity.getWindowManager();
			guideImageView = new ImageView(activity);
			guideImageView.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			guideImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			guideImageView.setImageResource(imageResId);

			handler.sendEmptyMessage(1);

			guideImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					guideImageView.setImageResource(guideImages[imageIndex]);

					// With one entry in guideImages, the first tap finds imageIndex 0 equal to
					// length minus 1. It then takes the else branch, removes the overlay and
					// clears the first-run flag.
					if (imageIndex < guideImages.length - 1) {
						imageIndex++;
					} else if (imageIndex == 0) {
						imageIndex = 0;

						windowManager.removeView(guideImageView);
                        GuideOverlay.this.setFirstRun(false);
					}
				}
			});
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				// TYPE_APPLICATION is an application window type tied to the activity. Its size is
				// set explicitly to the full screen width and height.
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				params.format = PixelFormat.RGBA_8888;
				params.gravity = Gravity.LEFT | Gravity.TOP;
				params.width = ScreenUtils.getScreenWidth(context);
				params.height = ScreenUtils.getScreenHeight(context);

				windowManager.addView(guideImageView, params);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @return the firstRun
	 */
	public boolean isFirstRun() {
		return firstRun;
	}

	/**
	 * @param firstRun
	 *            the firstRun to set
	 */
	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
		PrefsHelper.putBoolean("isFirst", firstRun);
	}

}
