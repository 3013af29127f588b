/*
 * A single completion signal that carries no data.
 */
package com.quarinor.zlapp.presenter.view;

public interface SimpleCallback {
    void onDone();

}
