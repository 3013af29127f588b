/*
 * Has the same single boolean method as BoolCallback, but it is a separate type, so an implementer
 * of one does not satisfy the other.
 */
package com.quarinor.zlapp.presenter.view;

public interface BoolOnlyCallback {
    void onResult(boolean flag);
}
