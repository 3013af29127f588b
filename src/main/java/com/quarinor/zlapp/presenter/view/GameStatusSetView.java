/*
 * Confirms a game status change with the new status, or reports a failure.
 */
package com.quarinor.zlapp.presenter.view;

public interface GameStatusSetView {
    void gameStatusSetOk(int status);

    void gameStatusSetFail();
}
