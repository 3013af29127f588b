/*
 * Immutable event holding one showToast flag, fixed at construction and read through isShowToast.
 */
package com.quarinor.zlapp.events;

public class RefreshMainEvent {
    private final boolean showToast;

    public RefreshMainEvent(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isShowToast() {
        return showToast;
    }
}
