/*
 * Parent of ExtendedBoolCallback and ExtendedFlagCallback: delivers an int count with a boolean,
 * optionally together with a name string.
 */
package com.quarinor.zlapp.presenter.view;

public interface FlagStringCallback {
    void onFlagString(int count, boolean hideName, String name);

    void onFlag(int count, boolean hideSsid);
}
