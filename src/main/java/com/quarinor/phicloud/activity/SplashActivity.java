/*
 * onCreate only routes startup. It reads the "isServiceAgree" flag, opens either the agreement
 * screen or PhiBoxEntryActivity, and finishes. The class also holds a four-page image guide: a
 * pager of splash images, dot indicators kept in step during scrolling, and a start button shown
 * on the last page. Releasing that button, or any message to the handler, opens LoginActivity and
 * finishes.
 */
package com.quarinor.phicloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.view.PhotoViewPager;

import java.util.ArrayList;

public class SplashActivity extends Activity implements View.OnTouchListener {
	private RelativeLayout backgroundLayout;
    private ImageView startButton;
    private PhotoViewPager viewPager;
    private ArrayList<Integer> imageResIds = new ArrayList<Integer>();
    private ArrayList<Integer> dotIds = new ArrayList<Integer>();
	private SplashPagerAdapter pagerAdapter;
	private boolean isServiceAgreed;

	private ImageView startBgView;

	/**
	 * The lists are filled only when empty, so repeated calls add no duplicates. Image i pairs
	 * with dot i, four of each.
	 */
	public void intImgsAndDots() {
		if (imageResIds.size() == 0) {
			imageResIds.add(R.drawable.splash_img_1);
			imageResIds.add(R.drawable.splash_img_2);
			imageResIds.add(R.drawable.splash_img_3);
			imageResIds.add(R.drawable.splash_img_4);
		}

		if (dotIds.size() == 0) {
			dotIds.add(R.id.dot1);
			dotIds.add(R.id.dot2);
			dotIds.add(R.id.dot3);
			dotIds.add(R.id.dot4);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welocme_layout);

		backgroundLayout = (RelativeLayout)findViewById(R.id.splash_backgroud);

		startBgView = (ImageView) findViewById(R.id.start_bg);

		// The default of false sends a device with no stored answer to the agreement screen.
		isServiceAgreed = PrefsHelper.getBoolean("isServiceAgree",false);
		if (!isServiceAgreed){
            Intent intent = new Intent(this, ServiceAgreementActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, PhiBoxEntryActivity.class);
            startActivity(intent);
        }
		// Finishing right after the start keeps this screen off the back stack.
		finish();
	}

	public void initView() {
		viewPager = (PhotoViewPager) findViewById(R.id.splash_viewpager);
		startButton = (ImageView) findViewById(R.id.btn_start_app);
		startButton.setVisibility(View.GONE);
		startButton.setOnTouchListener(this);

		// The lists must be filled before the adapter is built, since it keeps the imageResIds
		// reference.
		intImgsAndDots();

		pagerAdapter = new SplashPagerAdapter(imageResIds);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// onPageScrolled reports the page at the left of the scroll. The dots and button
				// therefore follow drags, and with four dots the button shows only on index 3.
				changeDotRes(position);
				if (position == dotIds.size() - 1) {
					startButton.setVisibility(View.VISIBLE);
				} else {
					startButton.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		PrefsHelper.putBoolean("isFirstRun", false);
	}

	/**
	 * Any message delivered here opens the login screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startMainActivtiy();
		}
	};

	public void startMainActivtiy() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.btn_start_app) {
			// Returning true on ACTION_DOWN keeps the following ACTION_UP coming to this listener.
			// Other actions, such as a cancel, fall through and leave the pressed image in place.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((ImageView) v).setImageResource(R.drawable.btn_start_pressed);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				((ImageView) v).setImageResource(R.drawable.btn_start_normal);
				startMainActivtiy();
				return true;
			}
		}
		return false;
	}

	private class SplashPagerAdapter extends PagerAdapter {
		private ArrayList<Integer> images;
		private  SplashPagerAdapter(ArrayList<Integer> images) {
			this.images = images;
		}
		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return images == null ? 0 : images.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, so identity is enough to match them.
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The image is set as the background, so it stretches to fill the page.
			ImageView view = new ImageView(container.getContext());
			view.setBackgroundResource(images.get(position));
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Resets the dot for the page being removed. The position indexes dotIds, so it has to
			// stay below four.
			ImageView dotView = (ImageView) findViewById(dotIds.get(position));
			dotView.setImageResource(R.drawable.dot_normal);
			container.removeView((View) object);
			System.gc();
		}
	}

	public void changeDotRes(int index) {
		// For example, index 2 marks dot3 as checked and sets the other three to normal.
		for (int i = 0; i < dotIds.size(); i++) {
			ImageView view = (ImageView) findViewById(dotIds.get(i));
			if (i == index) {
				view.setImageResource(R.drawable.dot_checked);
			} else {
				view.setImageResource(R.drawable.dot_normal);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
