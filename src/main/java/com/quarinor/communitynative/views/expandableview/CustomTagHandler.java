package com.quarinor.communitynative.views.expandableview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the "user" tags that HtmlUtils.removeTag makes of the links in a post or reply: their
 * text is shown in the given text colour, as plain text rather than a link.
 */
public class CustomTagHandler implements Html.TagHandler {
    private final Context mContext;
    private final ColorStateList mTextColor;
    private int mStart = -1;

    public CustomTagHandler(Context context, ColorStateList textColor) {
        mContext = context;
        mTextColor = textColor;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!"user".equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            mStart = output.length();
        } else if (mStart >= 0 && mStart < output.length()) {
            int color = mTextColor != null ? mTextColor.getDefaultColor()
                    : mContext.getResources().getColor(android.R.color.black);
            output.setSpan(new ForegroundColorSpan(color), mStart, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mStart = -1;
        }
    }
}
