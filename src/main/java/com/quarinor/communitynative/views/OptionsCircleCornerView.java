/*
 * Full-screen overlay with a dimmed background and a list of text options at the bottom.
 * initOptions must be called first: it binds the list to an adapter that styles the first,
 * second-to-last and last rows as separate rounded blocks. show and dismiss slide the list by its
 * own height while fading the whole view, and the isAnimating flag makes any call during a running
 * animation do nothing. Clicks on a row or on the dimmed area end in dismiss, which hides the view
 * and then notifies the dismiss listener.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quarinor.communitynative.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsCircleCornerView extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * Length in milliseconds of both the show and dismiss animations.
     */
    private static final long ANIMATOR_DURING = 300;
    private OnDismissListener mDismissListener;
    private List<String> mOptions = new ArrayList<>();
    private ListView mOptionsListView;
    private OptionsListAdapter mOptionsListAdapter;
    private OnOptionItemClickListener mOptionItemClickListener;
    /**
     * Set when show or dismiss starts and cleared in onAnimationEnd, so overlapping calls are
     * ignored rather than queued.
     */
    private boolean isAnimating = false;

    public OptionsCircleCornerView(Context context) {
        super(context);
        init();
    }

    public OptionsCircleCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Semi-transparent black fill that dims the content behind the overlay.
        setBackgroundColor(Color.parseColor("#44000000"));
        inflate(getContext(), R.layout.view_optionsview, this);
        mOptionsListView = (ListView) findViewById(R.id.lv_options);
        // Any touch that reaches the overlay itself, outside the list, starts dismiss and consumes
        // the event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
    }

    /**
     * Keeps the caller's list itself rather than a copy, so isReported edits it in place; a null
     * argument leaves the view with no adapter.
     */
    public void initOptions(List<String> options) {
        if (options != null) {
            mOptions = options;
            mOptionsListAdapter = new OptionsListAdapter();
            mOptionsListView.setAdapter(mOptionsListAdapter);
            mOptionsListView.setOnItemClickListener(this);
        }
    }

    /**
     * 隐藏选项 以向下动画结束
     */
    public void dismiss() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;

        // 列表向下位移
        ObjectAnimator listAnimator = ObjectAnimator.ofFloat(mOptionsListView, "translationY", 0, mOptionsListView.getHeight());
        // 整个view透明化
        ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(OptionsCircleCornerView.this, "alpha", 1f, 0f);

        // Both animators run together for ANIMATOR_DURING. The list moves down by its current
        // height, so a 480 px list goes from 0 to 480, while alpha goes from 1 to 0.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(listAnimator).with(viewAnimator);
        animatorSet.setDuration(ANIMATOR_DURING);
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // INVISIBLE keeps the view's space in the layout; the flag is cleared before the
                // dismiss listener runs, so that listener may call show again.
                OptionsCircleCornerView.this.setVisibility(View.INVISIBLE);
                isAnimating = false;
                if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 显示选项 以向上动画开始
     */
    public void show() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        // Made visible first so the fade-in can be seen; the list starts one list height below its
        // resting place.
        setVisibility(View.VISIBLE);
        // 列表向上位移
        ObjectAnimator listAnimator = ObjectAnimator.ofFloat(mOptionsListView, "translationY", mOptionsListView.getHeight(), 0);
        // 整个view渐显
        ObjectAnimator viewAnimator = ObjectAnimator.ofFloat(OptionsCircleCornerView.this, "alpha", 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(listAnimator).with(viewAnimator);
        animatorSet.setDuration(ANIMATOR_DURING);
        animatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                // Only the flag is reset here; no listener is told that show finished.
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
            }
        });
        animatorSet.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row whose text is 已举报 is inert: it neither closes the overlay nor reaches the
        // listener.
        if (mOptions.get(position).equals("已举报")) {
            return;
        }
        // The last row only closes the overlay, without notifying the listener; other rows close
        // it and pass their position. With no listener set, no row click does anything.
        if (mOptionItemClickListener != null
                && position == mOptions.size() - 1) {
            dismiss();
        } else if (mOptionItemClickListener != null) {
            dismiss();
            mOptionItemClickListener.onItemClick(position);
        }
    }

    public void setOnOptionItemClickListener(OnOptionItemClickListener optionItemClickListener) {
        mOptionItemClickListener = optionItemClickListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnOptionItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Rewrites the second option to 已举报 or 举报. Needs at least two options and a prior initOptions
     * with a non-null list, since it removes index 1 and refreshes the adapter.
     */
    public void isReported(boolean isReport) {
        mOptions.remove(1);
        if (isReport) {
            mOptions.add(1, "已举报");
        } else {
            mOptions.add(1, "举报");
        }
        mOptionsListAdapter.notifyDataSetChanged();
    }

    /**
     * 选项的适配器
     */
    private class OptionsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return mOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row once and caches its views in a Holder tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.community_item_options2, null);
                holder = new Holder();
                holder.mOptionTextView = (TextView) convertView
                        .findViewById(R.id.tv_option);
                holder.mBlankView = convertView.findViewById(R.id.view_blank);
                holder.mLineView = convertView.findViewById(R.id.view_line);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Reset first because a recycled row may still carry the spacer and hidden divider set
            // for the last row.
            holder.mBlankView.setVisibility(View.GONE);
            holder.mLineView.setVisibility(View.VISIBLE);
            holder.mOptionTextView.setText(mOptions.get(position));
            // With options A, B, C, D: A gets the top-corner background, B's background is left as
            // it is, C gets the bottom-corner background without a divider, and D sits below a
            // blank spacer as a separate block. Position 0 is tested first, so in a two-item list
            // it takes the top style, not the bottom one.
            if (position == 0) {
                holder.mOptionTextView
                        .setBackgroundResource(R.drawable.item_top_corner_selector);

            } else if (position == mOptions.size() - 1) {
                holder.mLineView.setVisibility(View.GONE);
                holder.mBlankView.setVisibility(View.VISIBLE);
                holder.mOptionTextView.setBackgroundResource(R.drawable.bg_dialog);
            } else if (mOptions.size() - 2 >= 0
                    && position == mOptions.size() - 2) {
                holder.mOptionTextView.setBackgroundResource(R.drawable.item_bottom_corner_selector);
                holder.mLineView.setVisibility(View.GONE);
            }

            // The last row's text is orange; a 已举报 row is grey and any other row is black.
            if (position == mOptions.size() - 1) {
                holder.mOptionTextView.setTextColor(getResources().getColor(R.color.theme_orange));
            } else {
                if (mOptions.get(position).equals("已举报")) {
                    holder.mOptionTextView.setTextColor(getResources().getColor(R.color.warm_grey));
                } else {
                    holder.mOptionTextView.setTextColor(getResources().getColor(R.color.black));
                }
            }

            return convertView;
        }

        class Holder {
            TextView mOptionTextView;
            View mBlankView, mLineView;
        }
    }
}
