/*
 * Carries a name string; the constructor overwrites the initializer, so null can be stored.
 */
package com.quarinor.zlapp.events;

public class NameEvent {
    private String name = "";

    public NameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
