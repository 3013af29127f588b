/*
 * Extends FlagStringCallback, so implementers must also supply onFlagString and onFlag besides
 * these two methods.
 */
package com.quarinor.zlapp.presenter.view;

public interface ExtendedBoolCallback extends FlagStringCallback {
    void onDone();

    void onLevelChange(int level);
}
