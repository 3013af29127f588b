/*
 * Bottom share sheet overlay: a grid of share platforms inside a board that slides up from below
 * while the whole view fades in, then slides down while fading out. show and dismiss share the
 * isAnimating flag, so a call made while either animation runs is ignored. dismiss ends by making
 * the view INVISIBLE. initPlats supplies the platform list and the item-click handler, and the
 * inner adapter reads that list each time the grid asks.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.share.SharePlatModule;

import java.util.List;

public class ShareBoardView extends RelativeLayout {

    /**
     * Duration in milliseconds for both the show and dismiss animations.
     */
    private static final long ANIMATOR_DURING = 300;
    private GridView mGridView;
    private RelativeLayout mBoardView;
    private Button mButton;
    /**
     * Set at the start of show or dismiss and cleared in onAnimationEnd; while it is true, further
     * show and dismiss calls do nothing.
     */
    private boolean isAnimating = false;
    private List<SharePlatModule> mSharePlats;

    public ShareBoardView(Context context) {
        super(context);
        init();
    }

    public ShareBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.view_community_shareboard, this);
        setBackgroundColor(Color.parseColor("#44000000"));
        mGridView = (GridView) findViewById(R.id.gv_shareboard);
        mButton = (Button) findViewById(R.id.cannel);
        mBoardView = (RelativeLayout) findViewById(R.id.rl_shareboard);
        // Touches reaching the overlay itself dismiss it and are consumed.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        mButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A null list is ignored and leaves any earlier adapter and handler in place. The list is kept
     * by reference, so the adapter reads whatever it holds when the grid requests rows.
     */
    public void initPlats(List<SharePlatModule> sharePlats, AdapterView.OnItemClickListener onItemClickListener) {
        if (sharePlats != null) {
            mSharePlats = sharePlats;
            mGridView.setAdapter(new SharePlatModuleAdapter());
            mGridView.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Slides the board down by its measured height while fading the whole view from 1 to 0. The
     * view turns INVISIBLE only at the end, and its alpha stays 0 until show runs.
     */
    public void dismiss() {
        if (!isAnimating) {
            isAnimating = true;
            ObjectAnimator translation = ObjectAnimator
                    .ofFloat(mBoardView, "translationY", 0, mBoardView.getHeight());
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
            AnimatorSet set = new AnimatorSet();
            set.play(translation).with(alpha);
            set.setDuration(ANIMATOR_DURING);
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(INVISIBLE);
                    isAnimating = false;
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

    /**
     * Visibility goes to VISIBLE before the animators start, so the fade-in can be seen. The board
     * starts offset by its own height; if it has not been laid out yet, getHeight() is 0 and only
     * the fade plays.
     */
    public void show() {
        if (!isAnimating) {
            isAnimating = true;
            setVisibility(VISIBLE);
            ObjectAnimator translation = ObjectAnimator
                    .ofFloat(mBoardView, "translationY", mBoardView.getHeight(), 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            AnimatorSet set = new AnimatorSet();
            set.play(translation).with(alpha);
            set.setDuration(ANIMATOR_DURING);
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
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

    private class SharePlatModuleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Item positions map one-to-one onto mSharePlats, and getItemId returns the position
            // itself.
            return mSharePlats.size();
        }

        @Override
        public Object getItem(int position) {
            return mSharePlats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows: a new row is inflated with its Holder stored as the tag, while
            // a recycled row returns its Holder. Either way the row is then rebound to the
            // platform's name and icon resources.
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_community_shareplats, null);
                holder = new Holder();
                holder.mPlatImage = (ImageView) convertView.findViewById(R.id.iv_platform);
                holder.mPlatName = (TextView) convertView.findViewById(R.id.tv_plat_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.mPlatName.setText(mSharePlats.get(position).getNameRes());
            holder.mPlatImage.setImageResource(mSharePlats.get(position).getImgRes());
            return convertView;
        }

        class Holder {
            ImageView mPlatImage;
            TextView mPlatName;
        }
    }
}
