/*
 * Builds a horizontal tab bar from icon-and-label items and reports which tab the user taps.
 * Callers chain addItem once per tab, then call setInited, which attaches the items as equal-width
 * children, wires their click handlers and selects the first tab. A tap finds the tapped child's
 * index, logs an analytics event for indexes 1 to 3, marks that tab selected through setSelectItem
 * and passes the index to the registered listener. The items list and the child views share the
 * same indexes, which is what lets setSelectItem reach the third item through the list to swap its
 * icon.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.UMengUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationBar extends LinearLayout {

    /**
     * Tabs in the order they were added; index i here is child i of the bar once setInited has
     * run, and both are emptied together by removeAllItems.
     */
    private List<BottomNavigationItem> items = new ArrayList<>();
    private OnBottomItemClickListener listener;

    public BottomNavigationBar(Context context) {
        super(context);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only builds and stores the item; nothing appears on screen until setInited adds it as a
     * child view. Returns this so calls can be chained.
     */
    public BottomNavigationBar addItem(int drawableRid, int stringId) {
        BottomNavigationItem item = new BottomNavigationItem(getContext());
        item.setImageView(drawableRid);
        item.setTextView(stringId);
        items.add(item);
        return this;
    }


    /**
     * Call after all addItem calls and only once per set of items, because each item view can have
     * one parent; removeAllItems clears both the list and the children so a new set can be built.
     */
    public void setInited() {
        for (BottomNavigationItem item : items) {
            // Zero width with weight 1 splits the bar evenly, so four items each get a quarter of
            // the width.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            item.setLayoutParams(params);
            addView(item);

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < getChildCount(); i++) {
                        // The index is found by comparing the tapped view with each child; with no
                        // listener set the tap is ignored entirely, so neither the event log nor
                        // the selection change happens.
                        if (view == getChildAt(i) && listener != null) {
                            switch (i) {
                                case 0:
                                    break;
                                case 1:
                                    UMengUtils.logEvent(BottomNavigationBar.this.getContext(), "MAIN_PAGE_MALL_SHOW");
                                    break;
                                case 2:
                                    UMengUtils.logEvent(BottomNavigationBar.this.getContext(), "MAIN_PAGE_FORUM_SHOW");
                                    break;
                                case 3:
                                    UMengUtils.logEvent(BottomNavigationBar.this.getContext(), "MAIN_PAGE_MINE_SHOW");
                                    break;
                            }
                            setSelectItem(i);
                            listener.onBottomItemClick(i);
                            break;
                        }
                    }
                }
            });
        }

        // Needs at least one item, since getChildAt(0) returns null on an empty bar.
        setSelectItem(0);
    }

    public void removeAllItems() {
        items.clear();
        removeAllViews();
    }

    /**
     * Clears the selected flag on every child before setting it on one, so exactly one tab is
     * selected; position must be a valid child index. The third item (index 2) shows its alternate
     * icon only while it is the selected one and its normal icon otherwise.
     */
    public void setSelectItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
        getChildAt(position).setSelected(true);
        if (items.size() > 2) {
            BottomNavigationItem findItem = items.get(2);
            if (findItem != null) {
                boolean isSpecial = position == 2;
                findItem.setImageViewSpecial(isSpecial);
            }
        }
    }

    public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBottomItemClickListener {
        void onBottomItemClick(int position);
    }

    /**
     * One tab: inflates its layout into itself and keeps the icon, alternate icon, label and two
     * marker views it finds there.
     */
    public static class BottomNavigationItem extends RelativeLayout {
        private ImageView icon;
        private ImageView specialIcon;
        private TextView label;
        private ImageView redPoint;//红点
        private ImageView redPointGuide;//红点部分指引页

        public BottomNavigationItem(Context context) {
            super(context);
            initViews();
        }

        public BottomNavigationItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        private void initViews() {
            inflate(getContext(), R.layout.view_bottom_item, this);

            icon = (ImageView) findViewById(R.id.iv);
            label = (TextView) findViewById(R.id.tv);
            redPoint = (ImageView) findViewById(R.id.iv_red_point);
            redPointGuide = (ImageView) findViewById(R.id.iv_red_point_guide);
            specialIcon = (ImageView) findViewById(R.id.iv_sp);
        }

        /**
         * Swaps the two icons with INVISIBLE rather than GONE, so the hidden one still holds its
         * space and the visible icon does not shift.
         */
        public void setImageViewSpecial(boolean isSpecial) {
            if (isSpecial) {
                specialIcon.setVisibility(VISIBLE);
                icon.setVisibility(INVISIBLE);
            } else {
                specialIcon.setVisibility(INVISIBLE);
                icon.setVisibility(VISIBLE);
            }
        }

        /**
         * GONE here, unlike the icon swap, so a hidden marker takes no room.
         */
        public void setRedPointVisibility(boolean visibility) {
            redPoint.setVisibility(visibility ? VISIBLE : GONE);
        }

        public void setRedPointGuideVisibility(boolean visibility) {
            redPointGuide.setVisibility(visibility ? VISIBLE : GONE);
        }

        public void setImageView(int drawableRid) {
            icon.setImageResource(drawableRid);
        }

        public void setTextView(int stringId) {
            label.setText(stringId);
        }
    }
}
