/*
 * Pairs a type label with content, both fixed at construction, with no getters.
 */
package com.quarinor.communitynative.model;

public class TextModel {
    private String type;
    private String content;

    public TextModel(String type, String content) {
        this.type = type;
        this.content = content;
    }
}
