/*
 * Holds a public boolean field, shown, readable and writable directly.
 */
package com.quarinor.zlapp.events;

public class ShownEvent {
    public boolean shown;

    public ShownEvent(boolean shown) {
        this.shown = shown;
    }
}
