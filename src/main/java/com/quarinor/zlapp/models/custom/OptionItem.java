/*
 * Holds one option name, set once by the constructor and read back through getmOptionName.
 */
package com.quarinor.zlapp.models.custom;

public class OptionItem {
    private String mOptionName;

    public OptionItem(String name) {
        mOptionName = name;
    }

    public String getmOptionName() {
        return mOptionName;
    }
}
