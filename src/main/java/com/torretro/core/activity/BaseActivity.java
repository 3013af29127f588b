/*
 * Base activity that drops the title feature, locks portrait orientation and finishes on the home
 * menu item. It also sets the status bar icon color in several ways in turn: system UI visibility
 * bits on API 23 and later, a custom bit on API 19 to 22, and two reflective window flags that
 * exist only on some builds and are silently skipped elsewhere. The status bar color and alpha go
 * through one StatusBarTintManager, created lazily and kept in tintManager.
 */
package com.torretro.core.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torretro.wskcss.statusbar.StatusBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends Activity {

	/**
	 * OR-ed into the system UI visibility on API 19 to 22 as the light-icon bit, with its value
	 * used as given.
	 */
	final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010;
	StatusBarTintManager tintManager;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before any content is set, so it precedes super.onCreate and the
		// subclass's setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 纵屏：不随手机翻转
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	public void setLightStatusBarIcon(boolean isLightStatusBar) {
		Window window = this.getWindow();
		// 首先使 SystemBar 的背景可控
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Reading the current flags first lets only the light-status-bar bit change, so other
		// visibility flags are kept.
		int iconcolor = window.getDecorView().getSystemUiVisibility();// 获取原状态栏页面的颜色属性
		if (isLightStatusBar) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				iconcolor |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				iconcolor |= SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				iconcolor &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				iconcolor &= ~SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT;
		}
		window.getDecorView().setSystemUiVisibility(iconcolor);// 设置新的 iconcolor
	}

	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	public void setStatusBarTextColor(boolean isLightTextColor) {
		// On API 23 and later this replaces all visibility flags with layout-fullscreen plus
		// light-status-bar, and setLightStatusBarIcon then builds on that value.
		if (isLightTextColor) {// 白底黑字
			setStatusBarTextColorDark();
		}
		setMeizuStatusBarTextColor(isLightTextColor);
		setMiuiStatusBarTextColor(isLightTextColor);
		// Runs last, so on API 23 and later the light-status-bar bit ends up following the
		// argument.
		setLightStatusBarIcon(isLightTextColor);
	}

	// View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
	private void setStatusBarTextColorDark() {
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * Returns true only when both hidden LayoutParams fields exist and were written; any
	 * reflection failure is caught and gives false.
	 */
	private boolean setMeizuStatusBarTextColor(boolean isLightTextColor) {
		boolean result = false;
		try {
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			// The flag bit is read from a static field, hence the null receiver, while the flags
			// value comes from this window's attributes.
			int bit = darkFlag.getInt(null);
			int value = meizuFlags.getInt(lp);
			if (isLightTextColor) {
				value |= bit;
			} else {
				value &= ~bit;
			}
			meizuFlags.setInt(lp, value);
			// The changed attributes must be set back on the window for the flag to apply.
			window.setAttributes(lp);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Looks up an extra LayoutParams class and the window's setExtraFlags(int, int) by reflection;
	 * where either is absent the exception is caught and false is returned.
	 */
	private boolean setMiuiStatusBarTextColor(boolean isLightTextColor) {
		boolean result = false;

		Window window = getWindow();
		Class<? extends Window> clazz = window.getClass();
		try {
			int darkModeFlag = 0;
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(getWindow(), isLightTextColor ? darkModeFlag : 0, darkModeFlag);

			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Below KitKat this does nothing. On the first call it makes the status bar translucent and
	 * creates the tint manager; later calls only enable the tint and change its color.
	 */
	public void setStatusBgColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (tintManager == null) {
				setTranslucentStatus(true);
				tintManager = new StatusBarTintManager(this);
			}
			tintManager.setTintEnabled(true);
			tintManager.setTintColor(color);
		}
	}

	/**
	 * 设置状态栏透明度
	 */
	public void setStatusBarAlpha(float alpha){
		// If this runs first, it creates the manager without making the status bar translucent,
		// and a later setStatusBgColor then skips setTranslucentStatus because tintManager is
		// already set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (tintManager == null) {
				tintManager = new StatusBarTintManager(this);
				tintManager.setTintAlpha(alpha);
			} else {
				tintManager.setTintAlpha(alpha);
			}
		}
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes and writes them back with
	 * setAttributes.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
