/*
 * Wraps one inflated list row for a RecyclerView adapter and lets callers fill it in by view id.
 * Every setter goes through findView, which searches the row for an id once and then serves it
 * from a per-holder SparseArray, so repeated binds of a recycled holder skip the tree search. Each
 * setter returns the holder itself, so several updates can be chained in one bind. A holder comes
 * from the constructor, create or inflate2.
 */
package com.quarinor.zlapp.base.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    /**
     * Cache from view id to the child found under itemView. It is filled lazily and never cleared,
     * so it lives as long as the holder.
     */
    private SparseArray<View> views;
    /**
     * The same row view passed to the superclass; every lookup searches below it.
     */
    private View itemView;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray();
    }

    public static CommonViewHolder create(Context context, View itemView) {
        return new CommonViewHolder(context, itemView);
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id stores null, and get also returns null for it, so the tree is searched
            // again on every later call for that id.
            views.put(viewId, view);
        }
        // The cast is unchecked: if the id's view is not the type the caller assigns to, a
        // ClassCastException is thrown at the call site, not here.
        return (T) view;
    }

    public static CommonViewHolder inflate2(Context context, ViewGroup root, int layoutId) {
        // Passing root with attachToRoot false resolves the layout params against the parent.
        // Adding the view is left to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, root, false);
        return new CommonViewHolder(context, itemView);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * 设置TextView的值
     */
    public CommonViewHolder setText2(int viewId, String text) {
        // Like the other typed setters, this fails with ClassCastException if the id belongs to
        // another view type, and with NullPointerException if the id is not in the row.
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }


    public CommonViewHolder setImageResource2(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }


    public CommonViewHolder setImageBitmap2(int viewId, Bitmap bitmap) {
        ImageView view = findView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public CommonViewHolder setImageDrawable2(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置颜色
     */

    public CommonViewHolder setBackgroundColor2(int viewId, int color) {
        View view = findView(viewId);

        view.setBackgroundColor(color);
        return this;
    }

    public CommonViewHolder setBackgroundResource2(int viewId, int backgroundRes) {
        View view = findView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public CommonViewHolder setTextColor2(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public CommonViewHolder setTextColorResource(int viewId, int textColorRes) {
        TextView view = findView(viewId);
        // The resource id is turned into a color int through the context given at construction,
        // unlike setTextColor2, which takes the color value itself.
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }

    @SuppressLint("NewApi")
    public CommonViewHolder setAlpha2(int viewId, float value) {
        // setAlpha exists only from API level 11, hence the NewApi suppression. Older systems get
        // a zero-length AlphaAnimation whose fillAfter keeps the view drawn at that alpha.
        if (Build.VERSION.SDK_INT >= 11) {
            findView(viewId).setAlpha(value);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            findView(viewId).startAnimation(alpha);
        }
        return this;
    }

    /**
     * 设置一个View是否显示
     */
    public CommonViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
            view.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 将一个TextView变为链接形式
     */
    public CommonViewHolder addLinks(int viewId) {
        TextView view = findView(viewId);
        // This scans only the text currently in the view, so text set afterwards is not linked.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * 设置字体样式并开启亚像素文本
     */
    public CommonViewHolder setTypefaceWithSubpixel(Typeface typeface, int... viewId) {
        for (int id : viewId) {
            TextView view = findView(id);
            view.setTypeface(typeface);
            // OR-ing the flag into the current flags keeps any flags already set, such as
            // underline.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    /**
     * 设置ProgressBar的进度
     */
    public CommonViewHolder setProgress2(int viewId, int progress) {
        ProgressBar view = findView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * 设置ProgressBar的进度和最大值
     */
    public CommonViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = findView(viewId);
        // Max comes first because ProgressBar clamps progress to the current max. With an old max
        // of 100, setting progress 150 and then max 200 would leave 100; this order keeps 150.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    /**
     * 设置ProgressBar的最大值
     */
    public CommonViewHolder setMax2(int viewId, int max) {
        ProgressBar view = findView(viewId);
        view.setMax(max);
        return this;
    }

    /**
     * 设置RatingBar的星级
     */
    public CommonViewHolder setRating2(int viewId, float rating) {
        RatingBar view = findView(viewId);
        view.setRating(rating);
        return this;
    }

    /**
     * 设置一个RatingBar的星级和最大值
     */

    public CommonViewHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar view = findView(viewId);
        // Max is applied first so the rating is converted against the new maximum, not the old
        // one.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    /**
     * 给一个控件设置tag
     */

    public CommonViewHolder setTag2(int viewId, Object tag) {
        View view = findView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * 给一个控件设置tag
     */

    public CommonViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = findView(viewId);
        // View.setTag(int, Object) throws IllegalArgumentException unless key is an id from
        // application resources. Keyed tags coexist with the plain tag set by setTag2.
        view.setTag(key, tag);
        return this;
    }

    /**
     * 设置选择状态
     */

    public CommonViewHolder setChecked2(int viewId, boolean checked) {
        // The view must implement Checkable, or the cast on the next line fails.
        View view = findView(viewId);
        ((Checkable) view).setChecked(checked);
        return this;
    }

    /**
     * 给控件设置点击监听器
     */

    public CommonViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * 给控件设置触摸监听器
     */

    public CommonViewHolder setOnTouchListener2(int viewId, View.OnTouchListener listener) {
        View view = findView(viewId);
        view.setOnTouchListener(listener);
        return this;
    }

    /**
     * 给控件设置长按监听器
     */
    public CommonViewHolder setOnLongClickListener2(int viewId, View.OnLongClickListener listener) {
        View view = findView(viewId);
        view.setOnLongClickListener(listener);
        return this;
    }
}
