/*
 * Carries a FunctionModule.FunctionType, a title string and a selected flag, all fixed by the one
 * constructor and read back through getters with no setters.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.custom.FunctionModule;

public class FunctionEvent {
    private FunctionModule.FunctionType type;
    private String title;
    /**
     * The false initializer is always overwritten, since the only constructor assigns selected.
     */
    private boolean selected = false;

    public FunctionEvent(FunctionModule.FunctionType type, String title, boolean selected) {
        this.type = type;
        this.title = title;
        this.selected = selected;
    }

    public FunctionModule.FunctionType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean getSelected() {
        return selected;
    }
}
