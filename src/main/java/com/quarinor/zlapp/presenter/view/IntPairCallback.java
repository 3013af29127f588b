/*
 * One-method listener that receives two ints, first and second.
 */
package com.quarinor.zlapp.presenter.view;

public interface IntPairCallback {
    void onPair(int first, int second);
}
