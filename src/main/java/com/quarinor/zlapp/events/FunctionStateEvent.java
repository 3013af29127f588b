/*
 * Pairs a FunctionModule.FunctionType with a selected flag, both fixed at construction; unlike
 * FunctionEvent it carries no title.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.custom.FunctionModule;

public class FunctionStateEvent {
    private FunctionModule.FunctionType type;
    private boolean selected;

    public FunctionStateEvent(FunctionModule.FunctionType type, boolean selected) {
        this.selected = selected;
        this.type = type;
    }

    public boolean getSelected() {
        return selected;
    }

    public FunctionModule.FunctionType getType() {
        return type;
    }
}
