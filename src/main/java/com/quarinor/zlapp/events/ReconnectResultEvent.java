/*
 * Carries one success flag in a public final field, isSuccess.
 */
package com.quarinor.zlapp.events;

public class ReconnectResultEvent {
    public final boolean isSuccess;

    public ReconnectResultEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
