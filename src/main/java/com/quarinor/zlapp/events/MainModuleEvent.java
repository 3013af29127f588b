/*
 * Has no explicit constructor, so module stays null until setModule is called; getModule may
 * return null.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.custom.MainModule;

public class MainModuleEvent {
    private MainModule module;

    public void setModule(MainModule module) {
        this.module = module;
    }

    public MainModule getModule() {
        return module;
    }
}
