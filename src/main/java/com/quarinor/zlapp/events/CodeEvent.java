/*
 * Holds one integer code set at construction, with no setter.
 */
package com.quarinor.zlapp.events;

public class CodeEvent {

    private int code;


    public CodeEvent(int code) {
        this.code = code;
    }


    public int getCode() {
        return code;
    }

}
