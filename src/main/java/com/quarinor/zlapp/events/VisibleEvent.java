/*
 * Carries one boolean, visible, set at construction and replaceable later through setVisible.
 */
package com.quarinor.zlapp.events;

public class VisibleEvent {
    private boolean visible;

    public VisibleEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
