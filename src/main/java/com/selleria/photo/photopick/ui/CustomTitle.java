/*
 * Provides a title bar inflated from a layout with left, center and right regions, each holding an
 * image view and a text view. initView must run first in every constructor, because all setters
 * dereference the child views it looks up. The two-argument constructor reads the CustTitle XML
 * attributes and routes each present value through the matching public setter. Every setter makes
 * its target view visible before changing it, so setting content is also what reveals a slot.
 */
package com.selleria.photo.photopick.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selleria.photo.R;

@SuppressLint("Recycle")
public class CustomTitle extends FrameLayout {

	
	/**
	 * These are public, so callers can reach each region and child view directly; all are null
	 * until initView assigns them.
	 */
	public RelativeLayout title_left;
	public ImageView title_left_img;
	public TextView title_left_text;
	public RelativeLayout title_center;
	public ImageView title_center_img;
	public TextView title_center_text;
	public RelativeLayout title_right;
	public ImageView title_right_img;
	public TextView title_right_text;

	public CustomTitle(Context context) {
		super(context);
		initView(context);
	}
	

	/**
	 * Only non-empty strings and non-null drawables are applied, so an attribute left out of the
	 * XML keeps whatever the inflated layout shows.
	 */
	public CustomTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustTitle);
		String title_center = a.getString(R.styleable.CustTitle_title_center);
		final Drawable img_center = a.getDrawable(R.styleable.CustTitle_img_center);
		String title_left = a.getString(R.styleable.CustTitle_title_left);
		final Drawable img_left = a.getDrawable(R.styleable.CustTitle_img_left);
		String title_right = a.getString(R.styleable.CustTitle_title_right);
		final Drawable img_right = a.getDrawable(R.styleable.CustTitle_img_right);

		if (!TextUtils.isEmpty(title_center)) {
			setCenterText(title_center);
		}
		if (img_center != null) {
			setCenterImag(img_center);
		}
		if (!TextUtils.isEmpty(title_left)) {
			setLeftText(title_left);
		}
		if (img_left != null) {
			setLeftImag(img_left);
		}
		if (!TextUtils.isEmpty(title_right)) {
			setRightText(title_right);
		}
		if (img_right != null) {
			setRightImag(img_right);
		}
	}
	
	/**
	 * Unlike the two-argument constructor, this one reads no CustTitle attributes, so XML titles
	 * and images have no effect when it is used.
	 */
	public CustomTitle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	
	/**
	 * Inflating with this as the root attaches the layout as children of this frame and returns
	 * this, so findViewById searches the new children.
	 */
	private void initView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.custom_title, this);
		title_left = (RelativeLayout) view.findViewById(R.id.title_left);
		title_left_img = (ImageView) view.findViewById(R.id.title_left_img);
		title_left_text = (TextView) view.findViewById(R.id.title_left_text);
		title_center = (RelativeLayout) view.findViewById(R.id.title_center);
		title_center_img = (ImageView) view.findViewById(R.id.title_center_img);
		title_center_text = (TextView) view.findViewById(R.id.title_center_text);
		title_right = (RelativeLayout) view.findViewById(R.id.title_right);
		title_right_img = (ImageView) view.findViewById(R.id.title_right_img);
		title_right_text = (TextView) view.findViewById(R.id.title_right_text);
	}

	/**
	 * The visibility check shows the image if it was hidden or gone; every setter below repeats
	 * the same pattern.
	 */
	public void setCenterImag(int resId) {// 中间图片方法
		if (title_center_img.getVisibility() != View.VISIBLE) {
			title_center_img.setVisibility(View.VISIBLE);
		}
		title_center_img.setImageResource(resId);
	}
	public void setCenterImag(Drawable drawable){// 中间图片方法
		if (title_center_img.getVisibility() != View.VISIBLE) {
			title_center_img.setVisibility(View.VISIBLE);
		}
		title_center_img.setImageDrawable(drawable);
	}

	public void setCenterText(String text) {// 中间文字方法
		if (title_center_text.getVisibility() != View.VISIBLE) {
			title_center_text.setVisibility(View.VISIBLE);
		}
		title_center_text.setText(text);
	}
	/**
	 * This reveals the text view even when no text has been set, so calling it alone can show an
	 * empty label.
	 */
	public void setCenterTextColor(int color) {// 中间文字颜色方法
		if (title_center_text.getVisibility() != View.VISIBLE) {
			title_center_text.setVisibility(View.VISIBLE);
		}
		title_center_text.setTextColor(color);
	}
	/**
	 * TextView.setTextSize(float) takes scaled pixels, so 18 means 18sp.
	 */
	public void setCenterTextSize(float size) {// 中间文字字体大小方法
		if (title_center_text.getVisibility() != View.VISIBLE) {
			title_center_text.setVisibility(View.VISIBLE);
		}
		title_center_text.setTextSize(size);
	}
	
	public void setLeftImag(int resId) {// 左边图片方法
		if (title_left_img.getVisibility() != View.VISIBLE) {
			title_left_img.setVisibility(View.VISIBLE);
		}
		title_left_img.setImageResource(resId);
	}
	/**
	 * A null drawable clears the image but still leaves the view visible.
	 */
	public void setLeftImag(Drawable drawable){// 左边图片方法
		if (title_left_img.getVisibility() != View.VISIBLE) {
			title_left_img.setVisibility(View.VISIBLE);
		}
		title_left_img.setImageDrawable(drawable);
	}

	public void setLeftText(String text) {// 左边文字方法
		if (title_left_text.getVisibility() != View.VISIBLE) {
			title_left_text.setVisibility(View.VISIBLE);
		}
		title_left_text.setText(text);
	}
	public void setRightImag(int resId) {// 右边图片方法
		if (title_right_img.getVisibility() != View.VISIBLE) {
			title_right_img.setVisibility(View.VISIBLE);
		}
		title_right_img.setImageResource(resId);
	}

	public void setRightImag(Drawable drawable){// 右边图片方法
		if (title_right_img.getVisibility() != View.VISIBLE) {
			title_right_img.setVisibility(View.VISIBLE);
		}
		title_right_img.setImageDrawable(drawable);
	}
	public void setRightText(String text) {// 右边文字方法
		if (title_right_text.getVisibility() != View.VISIBLE) {
			title_right_text.setVisibility(View.VISIBLE);
		}
		title_right_text.setText(text);
	}

}
