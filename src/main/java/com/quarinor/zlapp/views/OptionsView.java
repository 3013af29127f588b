/*
 * Shows a list of string choices over a translucent dark backdrop inflated from
 * R.layout.view_optionsview. setItems gives the list an adapter that styles the first,
 * second-to-last and last rows differently, and routes row clicks to onItemClick, which hides the
 * view and passes the index to the registered listener. show() and hide() each run a slide of the
 * list plus a fade of the whole view together. Both share the animating flag, so a call made while
 * either animation is running is dropped, not queued.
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

/**
 * OptionsView extends RelativeLayout to support a options dialog, just like
 * android.app.AlertDialog to show some options. Features are OptionsView.show()
 * and hide() with animation. The last option item is shown in the theme color
 * and, when a listener is set, clicking it only hides the options view.
 * Touching outside the list hides the options view as well.
 */
public class OptionsView extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * Length of both the show and hide animations in milliseconds, since AnimatorSet.setDuration
     * takes milliseconds.
     */
    private static final long ANIMATION_DURATION = 300L;

    /**
     * Read by the adapter and by onItemClick to find the last index, so the adapter and the click
     * handling always agree on which row is last.
     */
    private List<String> items = new ArrayList<String>();
    private OnOptionItemClickListener listener;
    private ListView listView;
    /**
     * True from the start of show() or hide() until that animation's onAnimationEnd; while set,
     * further show() and hide() calls return at once.
     */
    private boolean animating = false;

    public OptionsView(Context context) {
        super(context);
        initViews();
    }

    public OptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Initialization.
     */
    private void initViews() {
        // Inflates into this view itself, so lv_options must exist in that layout before
        // findViewById below.
        inflate(getContext(), R.layout.view_optionsview, this);
        setBackgroundColor(Color.parseColor("#44000000"));

        listView = (ListView) findViewById(R.id.lv_options);
        // The listener returns true, so the backdrop consumes the whole touch sequence. Any touch
        // the list does not handle first closes the view.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide();
                return true;
            }
        });
    }

    /**
     * set items.
     *
     * @param items items
     */
    public void setItems(List<String> items) {
        // A null list is ignored and the previous items and adapter stay. A non-null list is kept
        // as the caller's own object, not a copy.
        if (items != null) {
            this.items = items;
            listView.setAdapter(new OptionsAdapter());
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * hide optionsview with animation.
     */
    public void hide() {
        // Sets the flag before building the animators, so a second hide() during the 300 ms is
        // ignored.
        if (!animating) {
            animating = true;

            // Slides the list down by exactly its current height, from its resting place to just
            // off its bottom edge, while the alpha animator below fades the whole view, list
            // included, from 1 to 0.
            ObjectAnimator listviewAni = ObjectAnimator.ofFloat(listView, "translationY",
                    0f, listView.getHeight());
            ObjectAnimator backgounddAni = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            AnimatorSet s = new AnimatorSet();
            s.play(listviewAni).with(backgounddAni);
            s.setDuration(ANIMATION_DURATION);
            s.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view only becomes INVISIBLE once the fade finishes, so it keeps
                    // receiving touches during the animation; INVISIBLE still keeps its space in
                    // the layout.
                    setVisibility(View.INVISIBLE);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            s.start();
        }
    }

    /**
     * show optionsview with animation.
     */
    public void show() {
        if (!animating) {
            animating = true;
            // Made visible before animating, otherwise the slide and fade would run on an undrawn
            // view.
            setVisibility(View.VISIBLE);
            // Mirror of hide(): the list starts one list-height below its resting place and slides
            // up to 0 while alpha goes from 0 to 1.
            ObjectAnimator listviewAni = ObjectAnimator.ofFloat(listView, "translationY",
                    listView.getHeight(), 0f);
            ObjectAnimator backgounddAni = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            AnimatorSet s = new AnimatorSet();
            s.play(listviewAni).with(backgounddAni);
            s.setDuration(ANIMATION_DURATION);
            s.addListener(new Animator.AnimatorListener() {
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
            s.start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, a click does nothing, not even hide. With one set, the last row
        // only closes the view and never reaches the listener. Any other row closes the view and
        // then reports its position; for three items, position 2 just hides, while 0 and 1 are
        // forwarded.
        if (listener != null && position == items.size() - 1) {
            hide();
        } else if (listener != null) {
            hide();
            listener.onOptionItemClick(position);
        }
    }

    public void setOnOptionItemClickListener(OnOptionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Option Item click listener.
     *
     */
    public interface OnOptionItemClickListener {
        void onOptionItemClick(int position);
    }

    /**
     * An Inner adapter of optinoview (list view).
     *
     */
    private class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_options,
                        null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tv_option);
                holder.blankView = convertView.findViewById(R.id.view_blank);
                holder.lineView = convertView.findViewById(R.id.view_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows may carry state from a last or second-to-last row, so the blank spacer
            // and separator line are reset before styling.
            holder.blankView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);

            holder.text.setText(items.get(position));

            // The last row drops its separator, shows the spacer and takes the dialog background.
            // The row before it gets the bottom-corner background, so with four items, row 2
            // closes off the main group.
            if (position == items.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
                holder.blankView.setVisibility(View.VISIBLE);
                holder.text.setBackgroundResource(R.drawable.bg_dialog);
            } else if (items.size() - 2 >= 0 && position == items.size() - 2) {
                holder.lineView.setVisibility(View.GONE);
                holder.text.setBackgroundResource(R.drawable.item_bottom_corner_selector);
            }

            // Applied after the branches above, so row 0 always ends with the top-corner
            // background. With one item, that row also keeps the last-row spacer and color; with
            // two, it keeps its line hidden.
            if (position == 0) {
                holder.text.setBackgroundResource(R.drawable.item_top_corner_selector);
            }

            // Only the last row uses the theme color, matching the way onItemClick treats it as a
            // close action.
            if (position == items.size() - 1) {
                holder.text.setTextColor(getResources().getColor(R.color.theme_orange));
            } else {
                holder.text.setTextColor(getResources().getColor(R.color.black));
            }

            return convertView;
        }

        class ViewHolder {
            TextView text;
            View blankView;
            View lineView;
        }
    }

}
