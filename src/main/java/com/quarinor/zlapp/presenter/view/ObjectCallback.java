/*
 * One-method listener that receives an untyped Object and leaves the cast to the implementer.
 */
package com.quarinor.zlapp.presenter.view;

public interface ObjectCallback {
    void onObject(Object object);
}
