/*
 * Holds one ModuleInfo from the scores model, fixed at construction, with no setter.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.scores.ModuleInfo;

public class ModuleInfoEvent {

    private ModuleInfo module;


    public ModuleInfoEvent(ModuleInfo module) {
        this.module = module;
    }


    public ModuleInfo getModule() {
        return this.module;
    }

}
