/*
 * Immutable event carrying one int color, set once at construction.
 */
package com.quarinor.zlapp.events;

public class ThemeColorEvent {
    private final int color;

    public ThemeColorEvent(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
