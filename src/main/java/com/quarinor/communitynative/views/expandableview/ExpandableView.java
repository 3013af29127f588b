/*
 * Shows a list row's text in full or cut to eight lines, with a tap toggle below it when the text
 * is longer. setText takes the row's position and a SparseBooleanArray that the caller owns. The
 * view reads the folded state from that array and writes it back there when the toggle is tapped,
 * so a reused row still shows the state of its own position. The line count is only known after
 * layout, so the toggle and the line limit are worked out in a task posted after the text is set.
 */
package com.quarinor.communitynative.views.expandableview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.communitynative.R;

/**
 * A text of a list row that shows at most MAX_COLLAPSED_LINES lines, with a toggle below to show
 * all of it or fold it again. The folded state of each row is kept in the
 * caller's SparseBooleanArray by position, so a recycled row shows its own state.
 */
public class ExpandableView extends LinearLayout implements View.OnClickListener {
    /**
     * A text of 12 lines shows 8 of them with the "full text" toggle; a text of 8 lines or fewer
     * shows no toggle while folded.
     */
    private static final int MAX_COLLAPSED_LINES = 8;

    /** Called after the toggle was tapped. */
    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private final TextView mTextView;
    private final TextView mToggleView;
    /**
     * Starts folded, and setText replaces it with the stored state for the row's position.
     */
    private boolean mCollapsed = true;
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;
    private OnExpandStateChangeListener mListener;

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new TextViewFixTouchConsume(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mToggleView = new TextView(context);
        mToggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mToggleView.setTextColor(getResources().getColor(R.color.theme_orange));
        mToggleView.setVisibility(GONE);
        mToggleView.setOnClickListener(this);
        addView(mToggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        // A position without an entry counts as folded.
        mCollapsed = collapsedStatus.get(position, true);
        mTextView.setText(text);
        // The limit is lifted first so that getLineCount, read in applyState, counts the whole
        // text rather than the lines left by the row's previous state.
        mTextView.setMaxLines(Integer.MAX_VALUE);
        mToggleView.setVisibility(GONE);
        // Posted so that applyState runs after the text has been laid out and the line count is
        // known.
        mTextView.post(new Runnable() {
            @Override
            public void run() {
                applyState();
            }
        });
    }

    private void applyState() {
        int lines = mTextView.getLineCount();
        // Only a folded short text hides the toggle; an unfolded one keeps the "shrink" toggle
        // visible even when it is short.
        if (lines <= MAX_COLLAPSED_LINES && mCollapsed) {
            mToggleView.setVisibility(GONE);
            return;
        }
        mToggleView.setVisibility(VISIBLE);
        mTextView.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
        mToggleView.setText(mCollapsed ? R.string.community_full_text : R.string.community_shrink);
    }

    @Override
    public void onClick(View v) {
        // Flips the state, stores it under this row's position and reapplies it; the listener is
        // told true when the text is now shown in full.
        mCollapsed = !mCollapsed;
        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, mCollapsed);
        }
        applyState();
        if (mListener != null) {
            mListener.onExpandStateChanged(mTextView, !mCollapsed);
        }
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        mListener = listener;
    }

    /** Lets the links of the text be tapped. */
    public void setMovementMethod() {
        // Uses the movement method that handles taps on links and lets other touches pass to the
        // row.
        mTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public ColorStateList getTextColor() {
        return mTextView.getTextColors();
    }

    public float getTextSize() {
        return mTextView.getTextSize();
    }
}
