package com.quarinor.communitynative.events;

/**
 * The section (plate) chosen for a new post: its id and shown name.
 */
public class SectionIdEvent {
    private final int id;
    private final String name;

    public SectionIdEvent(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
