/*
 * Provides a title bar with left, center and right slots made of images and text views, inflated
 * from the custom_title layout into this frame. Every constructor calls initViews first, so the
 * public view fields are set before any setter runs. Only the two-argument constructor also reads
 * the CustTitle XML attributes. Every setter forces its target view to VISIBLE before changing it,
 * so giving a slot content is enough to show it.
 */
package com.quarinor.phicloud.view;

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

import com.quarinor.phicloud.R;

@SuppressLint("Recycle")
public class CustomTitle extends FrameLayout {

    /**
     * These fields are public so callers can attach listeners or change the views directly; all of
     * them are assigned in initViews.
     */
    public RelativeLayout leftLayout;
    public ImageView leftImage;
    public TextView leftText;

    public RelativeLayout centerLayout;
    public ImageView centerImage;
    public TextView centerText;

    public RelativeLayout rightLayout;
    public ImageView rightImage;
    public ImageView rightImage2;
    public TextView rightText;
    public TextView rightText2;

    public CustomTitle(Context context) {
        super(context);
        initViews(context);
    }

    public CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // Attributes are read only in this constructor, so a title built with the three-argument
        // constructor ignores its XML values.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustTitle);

        String center_str = ta.getString(R.styleable.CustTitle_title_center);
        Drawable center_img = ta.getDrawable(R.styleable.CustTitle_img_center);
        String left_str = ta.getString(R.styleable.CustTitle_title_left);
        Drawable left_img = ta.getDrawable(R.styleable.CustTitle_img_left);
        String right_str = ta.getString(R.styleable.CustTitle_title_right);
        Drawable right_img1 = ta.getDrawable(R.styleable.CustTitle_img_right);
        Drawable right_img2 = ta.getDrawable(R.styleable.CustTitle_img_right2);

        // Empty strings and absent drawables are skipped, and those views keep the state the
        // layout gave them. Each present value goes through its setter, which also makes the view
        // visible.
        if (!TextUtils.isEmpty(center_str)) setCenterText(center_str);
        if (center_img != null) setCenterImag(center_img);
        if (!TextUtils.isEmpty(left_str)) setLeftText(left_str);
        if (left_img != null) setLeftImag(left_img);
        if (!TextUtils.isEmpty(right_str)) setRightText(right_str);
        if (right_img1 != null)  setRightImag(right_img1);
        if (right_img2 != null) setRightImag2(right_img2);
    }

    public CustomTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout to this frame and returns this
        // view, so the lookups below search the inflated children.
        View v = inflater.inflate(R.layout.custom_title, this);

        leftLayout = (RelativeLayout) v.findViewById(R.id.title_left);
        leftImage = (ImageView) v.findViewById(R.id.title_left_img);
        leftText = (TextView) v.findViewById(R.id.title_left_text);

        centerLayout = (RelativeLayout) v.findViewById(R.id.title_center);
        centerImage = (ImageView) v.findViewById(R.id.title_center_img);
        centerText = (TextView) v.findViewById(R.id.title_center_text);

        rightLayout = (RelativeLayout) v.findViewById(R.id.title_right);
        rightImage = (ImageView) v.findViewById(R.id.title_right_img);
        rightImage2 = (ImageView) v.findViewById(R.id.title_right_img2);
        rightText = (TextView) v.findViewById(R.id.title_right_text);
        rightText2 = (TextView) v.findViewById(R.id.title_right_text2);
    }

    public void setCenterImag(int rid) {
        // Both INVISIBLE and GONE become VISIBLE; an image that is already visible just has its
        // content replaced.
        if (centerImage.getVisibility() != View.VISIBLE) centerImage.setVisibility(View.VISIBLE);
        centerImage.setImageResource(rid);
    }
    /**
     * Works like the resource-id version but takes a Drawable; passing null clears the image but
     * still shows the view.
     */
    public void setCenterImag(Drawable rid) {
        if (centerImage.getVisibility() != View.VISIBLE) centerImage.setVisibility(View.VISIBLE);
        centerImage.setImageDrawable(rid);
    }

    public void setCenterText(String str) {
        if (centerText.getVisibility() != View.VISIBLE) centerText.setVisibility(View.VISIBLE);
        centerText.setText(str);
    }
    /**
     * Takes a resolved color value, such as 0xFFFFFFFF, not a color resource id; a resource id
     * passed here would be read as a color.
     */
    public void setCenterTextColor(int color) {
        if (centerText.getVisibility() != View.VISIBLE) centerText.setVisibility(View.VISIBLE);
        centerText.setTextColor(color);
    }
    /**
     * TextView.setTextSize(float) uses scaled pixels, so 18 means 18sp and follows the user's font
     * scale.
     */
    public void setCenterTextSize(float size) {
        if (centerText.getVisibility() != View.VISIBLE) centerText.setVisibility(View.VISIBLE);
        centerText.setTextSize(size);
    }

    public void setLeftImag(int rid) {
        if (leftImage.getVisibility() != View.VISIBLE) leftImage.setVisibility(View.VISIBLE);
        leftImage.setImageResource(rid);
    }

    public void setLeftImag(Drawable rid) {
        if (leftImage.getVisibility() != View.VISIBLE) leftImage.setVisibility(View.VISIBLE);
        leftImage.setImageDrawable(rid);
    }

    /**
     * Showing the text leaves leftImage as it is, so a slot can show an image and text together.
     */
    public void setLeftText(String str) {
        if (leftText.getVisibility() != View.VISIBLE) leftText.setVisibility(View.VISIBLE);
        leftText.setText(str);
    }

    public void setLeftTextColor(int color) {
        if (leftText.getVisibility() != View.VISIBLE) leftText.setVisibility(View.VISIBLE);
        leftText.setTextColor(color);
    }

    public void setRightImag(int rid) {
        if (rightImage.getVisibility() != View.VISIBLE) rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(rid);
    }

    public void setRightImag(Drawable rid) {
        if (rightImage.getVisibility() != View.VISIBLE) rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageDrawable(rid);
    }

    /**
     * Sets rightImage2 independently of rightImage; the img_right2 XML attribute is applied
     * through this overload.
     */
    public void setRightImag2(Drawable rid) {
        if (rightImage2.getVisibility() != View.VISIBLE) rightImage2.setVisibility(View.VISIBLE);
        rightImage2.setImageDrawable(rid);
    }
    public void setRightImag2(int rid) {
        if (rightImage2.getVisibility() != View.VISIBLE) rightImage2.setVisibility(View.VISIBLE);
        rightImage2.setImageResource(rid);
    }

    public void setRightText(String str) {
        if (rightText.getVisibility() != View.VISIBLE) rightText.setVisibility(View.VISIBLE);
        rightText.setText(str);
    }
    /**
     * rightText2 has only this text setter and is never filled from XML attributes.
     */
    public void setRightText2(String str) {
        if (rightText2.getVisibility() != View.VISIBLE) rightText2.setVisibility(View.VISIBLE);
        rightText2.setText(str);
    }
}
