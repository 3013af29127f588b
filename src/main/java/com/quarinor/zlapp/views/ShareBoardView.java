/*
 * Dims the screen and slides up a grid of share platforms, with each cell showing a
 * SharePlatModule's name and icon. Callers load the grid with showPlats, which also attaches the
 * adapter and the item listener, or refresh it with setPlats, and then reveal it with showBoard.
 * hideBoard runs when the caller calls it, when cancel is tapped or when the background is
 * touched. Both animations share the animating flag, so a show or hide requested while another one
 * is running is ignored.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.share.SharePlatModule;

import java.util.ArrayList;
import java.util.List;

public class ShareBoardView extends RelativeLayout {
    private GridView gridView;
    /**
     * The view owns this list. The setters copy the caller's elements into it, so later edits to
     * the caller's list do not reach the grid, and the adapter reads it on every call.
     */
    private List<SharePlatModule> plats = new ArrayList<>();
    private PlatAdapter adapter;
    private Button cancelButton;
    private RelativeLayout platLayout;
    /**
     * Set at the start of showBoard and hideBoard and cleared in their end listeners; while it is
     * true, both methods do nothing.
     */
    private boolean animating = false;

    /**
     * Length in milliseconds of both the slide and the fade, which run together.
     */
    private static final long ANIMATION_DURATION = 300;

    public ShareBoardView(Context context) {
        super(context);
        this.adapter = new PlatAdapter();
        initViews();
    }

    public ShareBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.adapter = new PlatAdapter();
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_shareboard, this);
        // #44000000 is black at alpha 0x44, so the content behind stays partly visible.
        setBackgroundColor(Color.parseColor("#44000000"));
        gridView = (GridView) findViewById(R.id.gv_shareboard);
        cancelButton = (Button) findViewById(R.id.cannel);
        // platLayout is the panel that slides, and its height sets how far the show and hide
        // animations move it.
        platLayout = (RelativeLayout) findViewById(R.id.rl_shareboard);

        // Touching the dimmed background closes the board.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideBoard();
                // Returning true consumes the event, so touches do not reach the views behind.
                // Later events of the same gesture that arrive during the hide are dropped by the
                // animating flag.
                return true;
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBoard();
            }
        });
    }

    /**
     * Replaces the contents and attaches the adapter and listener. A null list leaves the
     * contents, adapter and listener unchanged.
     */
    public void showPlats(List<SharePlatModule> list, AdapterView.OnItemClickListener listener) {
        if (list != null) {
            this.plats.clear();
            this.plats.addAll(list);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(listener);
        }
    }

    /**
     * Only notifies the adapter and never attaches it, so before any showPlats the grid shows
     * nothing. A null list is ignored.
     */
    public void setPlats(List<SharePlatModule> list) {
        if (list != null) {
            this.plats.clear();
            this.plats.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private class PlatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plats.size();
        }

        @Override
        public Object getItem(int position) {
            return plats.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the id passed to an item click equals the index into plats.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A cell is inflated only when the grid has none to recycle. Its ViewHolder is kept in
            // the tag so that rebinding skips findViewById.
            if (convertView == null) {
                convertView = inflate(getContext(), R.layout.item_shareplats, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_platform);
                holder.name = (TextView) convertView.findViewById(R.id.tv_plat_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Bound on every call, new or recycled, so a reused cell never keeps the previous
            // platform's text or icon.
            holder.name.setText(plats.get(position).getNameRes());
            holder.icon.setImageResource(plats.get(position).getImgRes());

            return convertView;
        }

        class ViewHolder {
            TextView name;
            ImageView icon;
        }
    }

    public void hideBoard() {
        if (!animating) {
            animating = true;

            // Slides the panel down by its own height: a 400 px panel ends at translationY 400,
            // just out of its place. If it has not been laid out yet, getHeight is 0 and only the
            // fade runs.
            ObjectAnimator platAnimator = ObjectAnimator.ofFloat(platLayout, "translationY", 0,
                    platLayout.getHeight());
            ObjectAnimator backAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
            AnimatorSet set = new AnimatorSet();
            // with() starts the slide and the fade together, and the set's duration applies to
            // both.
            set.play(platAnimator).with(backAnimator);
            set.setDuration(ANIMATION_DURATION);
            set.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE rather than GONE keeps the panel measured, so the next showBoard
                    // slides by the same distance.
                    setVisibility(INVISIBLE);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();
        }

    }

    public void showBoard() {
        if (!animating) {
            animating = true;
            // Made visible before the animators start so that the fade-in and the slide are drawn.
            this.setVisibility(View.VISIBLE);
            // The reverse of hideBoard: the panel rises from one height below its place to
            // translationY 0 while the background fades from 0 to 1.
            ObjectAnimator platAnimator = ObjectAnimator.ofFloat(platLayout, "translationY",
                    platLayout.getHeight(), 0);
            ObjectAnimator backAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.play(platAnimator).with(backAnimator);
            set.setDuration(ANIMATION_DURATION);
            set.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility stays VISIBLE at the end, and only the flag is cleared.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            set.start();
        }

    }

}
