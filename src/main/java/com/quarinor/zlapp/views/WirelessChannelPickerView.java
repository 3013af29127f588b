/*
 * Shows a list of channel names in a NumberPicker whose values are indexes into that list.
 * setChannelList copies the names in, and init resets the range and labels from them. After that,
 * setChannel and getCurrentChannel translate between names and indexes.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of the Wi-Fi channels that the router offers. setChannelList() then init() fill it;
 * getCurrentChannel() is the channel in the middle.
 */
public class WirelessChannelPickerView extends NumberPicker {

    private List<String> channels = new ArrayList<>();

    public WirelessChannelPickerView(Context context) {
        super(context);
    }

    public WirelessChannelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChannelList(List<String> channelList) {
        // The list is copied, so later changes to the caller's list do not reach the wheel until
        // it is set again.
        channels = channelList == null ? new ArrayList<String>() : new ArrayList<>(channelList);
    }

    public void init() {
        // Labels are cleared first so that the old array never has to match the new range.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still gets the range 0 to 0, with no labels.
        setMaxValue(Math.max(0, channels.size() - 1));
        if (!channels.isEmpty()) {
            setDisplayedValues(channels.toArray(new String[0]));
        }
        setWrapSelectorWheel(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public String getCurrentChannel() {
        // The picker value is the list index, so it maps straight to a name; an empty list gives
        // null.
        return channels.isEmpty() ? null : channels.get(getValue());
    }

    public void setChannel(String channel) {
        // An unknown channel leaves the selection as it is.
        int index = channels.indexOf(channel);
        if (index >= 0) {
            setValue(index);
        }
    }
}
