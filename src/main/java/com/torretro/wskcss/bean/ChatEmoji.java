package com.torretro.wskcss.bean;

/**
 * One cell of the emoji panel: the drawable shown and the text code it stands for. The delete
 * cell has an empty code.
 */
public class ChatEmoji {

    private int id;
    private String character;

    public ChatEmoji(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}
