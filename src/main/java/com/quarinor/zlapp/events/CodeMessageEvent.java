/*
 * Holds an integer code with a message string; both are fixed by the constructor and read through
 * separate getters.
 */
package com.quarinor.zlapp.events;

public class CodeMessageEvent {

    private int code;

    private String message;

    public int getCode() {
        return this.code;
    }

    public CodeMessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

}
