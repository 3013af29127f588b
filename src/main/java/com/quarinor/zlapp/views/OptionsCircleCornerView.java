/*
 * Acts as a full-size overlay with a tinted backdrop and a list of string options that slides in
 * from below. show and dismiss each run a 300ms slide-and-fade animation. The animating flag makes
 * a call during either animation a no-op. Touching the backdrop dismisses, and the last option
 * acts as a cancel row: it dismisses without reporting. The inner adapter picks each row's
 * background and divider from its position, giving the first, second-to-last and last rows their
 * own look.
 */
package com.quarinor.zlapp.views;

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

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quarinor.cloud.soho.router.R;

import java.util.ArrayList;
import java.util.List;

/*
    option popup window
 */
public class OptionsCircleCornerView extends RelativeLayout implements AdapterView.OnItemClickListener {
    /**
     * Shared by the show and dismiss animation sets, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 300;
    private List<String> options = new ArrayList<>();
    private ListView listView;
    private OnOptionItemClickListener itemClickListener;
    private OnDismissCallback dismissCallback;
    /**
     * Set when show or dismiss starts and cleared in its end callback; while true, both methods
     * return at once.
     */
    private boolean animating = false;

    public OptionsCircleCornerView(Context context) {
        super(context);
        initView();
    }

    public OptionsCircleCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_optionsview, this);
        setBackgroundColor(Color.parseColor("#44000000"));
        listView = (ListView) findViewById(R.id.lv_options);
        // Any touch that reaches this layout itself dismisses the overlay and is consumed.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismiss();
                return true;
            }
        });
    }

    /**
     * A null list is ignored; otherwise a fresh adapter is built over the given list, not a copy.
     */
    public void setOptions(List<String> items) {
        if (items != null) {
            options = items;
            listView.setAdapter(new OptionsAdapter());
            listView.setOnItemClickListener(this);
        }
    }

    public void dismiss() {
        if (!animating) {
            animating = true;
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(listView,
                    "translationY", 0, listView.getHeight());//circular corner animation interaction
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            AnimatorSet group = new AnimatorSet();
            group.play(moveAnim).with(transAnim);
            group.setDuration(ANIMATION_DURATION);
            group.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hidden only after the animation ends, and the dismiss callback runs after
                    // that.
                    setVisibility(View.INVISIBLE);
                    animating = false;
                    if (dismissCallback != null)
                        dismissCallback.onDismissed();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            group.start();
        }
    }

    public void show() {
        if (!animating) {
            animating = true;
            // Made visible before animating so the fade-in can be seen; the list starts one list
            // height lower and slides to 0.
            setVisibility(View.VISIBLE);
            ObjectAnimator moveAnim = ObjectAnimator.ofFloat(listView,
                    "translationY", listView.getHeight(), 0);
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            AnimatorSet group = new AnimatorSet();
            group.play(moveAnim).with(transAnim);
            group.setDuration(ANIMATION_DURATION);
            group.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            group.start();
        }
    }

    /**
     * Clicks are ignored unless a listener is set; the last row only dismisses, and any other row
     * dismisses and then reports its index.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (itemClickListener != null && position == options.size() - 1)
            dismiss();
        else if (itemClickListener != null) {
            dismiss();
            itemClickListener.onOptionClicked(position);
        }
    }

    public void setOnOptionItemClickListener(OnOptionItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissCallback callback) {
        this.dismissCallback = callback;
    }

    public interface OnOptionItemClickListener {
        public void onOptionClicked(int index);
    }

    public interface OnDismissCallback {
        public void onDismissed();
    }

    private class OptionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row view and its holder when given one, and inflates a new row otherwise.
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_options2, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv_option);
                holder.blankView = convertView.findViewById(R.id.view_blank);
                holder.divider = convertView.findViewById(R.id.view_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Blank view and divider are reset on every bind, because a reused row may carry the
            // visibility set for another position.
            holder.blankView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.label.setText(options.get(position));
            // The first check wins: with one option, row 0 gets the top-corner background even
            // though it is also the last row.
            if (position == 0)
                holder.label.setBackgroundResource(R.drawable.item_top_corner_selector);
            else if (position == options.size() - 1) {
                holder.divider.setVisibility(View.GONE);
                holder.blankView.setVisibility(View.VISIBLE);
                holder.label.setBackgroundResource(R.drawable.bg_dialog);
            } else if (options.size() - 2 >= 0 && position == options.size() - 2) {
                holder.label.setBackgroundResource(R.drawable.item_bottom_corner_selector);
                holder.divider.setVisibility(View.GONE);
            }
            // Only the last row gets the theme orange text; all others are black.
            if (position == options.size() - 1)
                holder.label.setTextColor(getResources().getColor(R.color.theme_orange));
            else
                holder.label.setTextColor(getResources().getColor(R.color.black));
            return convertView;
        }

        class ViewHolder {
            TextView label;
            View blankView;
            View divider;
        }
    }
}
