/*
 * Holds a group of question tags as Gson reads them. Each nested TagModel carries an id and a
 * name. Both classes are Serializable, and the selected flag is only kept in memory.
 */
package com.quarinor.communitynative.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A group of question tags (questions/tagTypes lists these), with its tags.
 */
public class TagTypeModel implements Serializable {
    /**
     * Without this annotation Gson would look for a JSON key named displayName.
     */
    @SerializedName(value = "display_name")
    private String displayName;
    private int id;
    private List<TagModel> tags;

    public TagTypeModel(String displayName, int id, List<TagModel> tags) {
        this.displayName = displayName;
        this.id = id;
        this.tags = tags;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }

    public List<TagModel> getTags() {
        return tags;
    }

    /** One question tag; selected marks it chosen on the screen. */
    public static class TagModel implements Serializable {
        private int id;
        private String name;
        /**
         * transient keeps the selection out of Java serialization. Gson also skips transient
         * fields by default, so a read or deserialized tag starts unselected.
         */
        private transient boolean selected;

        public TagModel(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
