/*
 * Holds a list of ModuleInfo entries; the constructor keeps the caller's list reference rather
 * than copying it.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.scores.ModuleInfo;

import java.util.List;

public class ModuleInfoListEvent {

    private List<ModuleInfo> modules;


    public ModuleInfoListEvent(List<ModuleInfo> modules) {
        this.modules = modules;
    }


    public List<ModuleInfo> getModules() {
        return this.modules;
    }

}
