/*
 * Builds a popup that fills the screen width, wraps its content height, and shows a
 * caller-supplied view with the app's popup animation while taking focus.
 */
package com.selleria.photo.photopick.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.selleria.photo.R;

public class BottomPopWindow extends PopupWindow {

	private Context mContext;
	private View view;

	@SuppressWarnings("deprecation")
	public BottomPopWindow(Activity mContext, View view) {
		super(mContext);
		this.mContext = mContext;
		if(this.view != null){
			this.view = null;
		}
		this.view = view;
		this.setContentView(this.view);
		this.setAnimationStyle(R.style.mypopwindow_anim_style);// 设置动画
		this.setWidth(LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
		this.setHeight(LayoutParams.WRAP_CONTENT);// 设置弹出窗口的高
		mContext.getWindow().getAttributes();// 获取当前界面的整体属性值。
		this.setFocusable(true);// 设置弹出的窗口可以点击
		// The alpha byte 0xB0 is 176 of 255, so the backdrop is black at about 69% opacity.
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));// 设置窗口背景颜色
	}


}
