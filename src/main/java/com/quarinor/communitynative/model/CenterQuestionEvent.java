/*
 * Immutable holder for one int id that is set in the constructor.
 */
package com.quarinor.communitynative.model;

public class CenterQuestionEvent {

    public int getId() {
        return id;
    }

    private int id;

    public CenterQuestionEvent(int id){
        this.id = id;
    }
}
