/*
 * For each int action, reports either an Object result or a boolean with an int count.
 */
package com.quarinor.zlapp.presenter.view;

public interface ObjectBoolCallback {
    void onObjectResult(int action, Object result);

    void onFlagResult(int action, boolean enabled, int count);
}
