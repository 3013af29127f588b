// Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served on Maven Central.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
