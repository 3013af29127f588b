// Stand-in for Android-PickerView (com.bigkoo.pickerview), which is not served on Maven Central.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Given the view inflated from the picker's custom layout, to wire up its buttons. */
public interface CustomListener {
    void customLayout(View v);
}
