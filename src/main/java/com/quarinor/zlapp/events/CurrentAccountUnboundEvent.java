/*
 * Has only an empty constructor and no state; the type is the message.
 */
package com.quarinor.zlapp.events;

public class CurrentAccountUnboundEvent {

    public CurrentAccountUnboundEvent() {
    }

}
