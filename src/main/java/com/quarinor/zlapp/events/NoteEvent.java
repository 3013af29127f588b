/*
 * Has no explicit constructor, so note is null until setNote is called.
 */
package com.quarinor.zlapp.events;

public class NoteEvent {
    private String note;

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
