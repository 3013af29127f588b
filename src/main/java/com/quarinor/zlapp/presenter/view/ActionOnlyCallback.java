/*
 * Single argument-free notification interface, so implementers receive the event with no payload.
 */
package com.quarinor.zlapp.presenter.view;

public interface ActionOnlyCallback {
    void onAction();
}
