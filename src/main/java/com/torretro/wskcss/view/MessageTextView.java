/*
 * TextView subclass whose constructors only forward to TextView; onSelectionChanged only calls
 * super, and lastTapTime starts at -1 and is not read in the code shown.
 */
package com.torretro.wskcss.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MessageTextView extends TextView {
	private long lastTapTime = -1;

	public MessageTextView(Context context) {

		super(context);
	}

	public MessageTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public MessageTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {

		super.onSelectionChanged(selStart, selEnd);
	}
}
