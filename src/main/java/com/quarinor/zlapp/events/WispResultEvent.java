/*
 * Immutable event pairing an int result code with a conflictInfo string. Neither is validated, so
 * conflictInfo is whatever the poster passed, null included.
 */
package com.quarinor.zlapp.events;

public class WispResultEvent {
    private final int result;
    private final String conflictInfo;

    public WispResultEvent(int result, String conflictInfo) {
        this.result = result;
        this.conflictInfo = conflictInfo;
    }

    public int getResult() {
        return result;
    }

    public String getConflictInfo() {
        return conflictInfo;
    }
}
