/*
 * Shows a label and a result text from an inflated layout. Both initial strings come from XML
 * attributes, and code can later replace or read the result.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

/**
 * This class encapsulates TextView with a label and text
 */
public class TwoTextView extends LinearLayout {
    private String labelText;

    private String resultText;

    private TextView labelView;

    private TextView resultView;

    public TwoTextView(final Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public TwoTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public TwoTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * Indices 0 and 1 follow the attribute order of the TwoTextView styleable, and a missing
     * attribute gives null text. Inflation happens here after reading, so every constructor builds
     * the children through this one method.
     */
    private void readAttributes(final AttributeSet attrs, final int defStyle) {
        final TypedArray ta =
                getContext().obtainStyledAttributes(attrs, R.styleable.TwoTextView, defStyle, 0);
        labelText = ta.getString(0);
        resultText = ta.getString(1);
        ta.recycle();
        inflateViews();
        bindText();
    }

    private void inflateViews() {
        inflate(getContext(), R.layout.view_twotext, this);
        labelView = (TextView) findViewById(R.id.label);
        resultView = (TextView) findViewById(R.id.result);
    }

    /**
     * Changes only the shown text; the resultText field keeps the value from XML.
     */
    public void setResultTextView(final String result) {
        resultView.setText(result);
    }

    public String getResultText() {
        // Returns what is shown, including any text set through setResultTextView.
        return resultView.getText().toString();
    }

    private void bindText() {
        labelView.setText(labelText);
        resultView.setText(resultText);
    }
}
