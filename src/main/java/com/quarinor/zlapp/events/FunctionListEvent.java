/*
 * Holds a list of FunctionModule objects given to the constructor; setFunctions replaces it, and
 * the list is stored by reference, not copied.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.custom.FunctionModule;

import java.util.List;

public class FunctionListEvent {
    private List<FunctionModule> functions;

    public List<FunctionModule> getFunctions() {
        return functions;
    }

    public void setFunctions(List<FunctionModule> functions) {
        this.functions = functions;
    }

    public FunctionListEvent(List<FunctionModule> list) {
        this.functions = list;
    }
}
