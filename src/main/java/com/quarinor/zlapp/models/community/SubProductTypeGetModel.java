/*
 * Describes a product subtype with name, description, prompt text, two integer flags and a thread
 * count, all read-only here and left at their defaults until written from outside.
 */
package com.quarinor.zlapp.models.community;

import java.io.Serializable;

public class SubProductTypeGetModel implements Serializable {
    private String description;
    private int id;
    /**
     * is_feedback and is_prompt are plain ints, not booleans, so any value, not only 0 or 1,
     * passes through unchanged.
     */
    private int is_feedback;
    private int is_prompt;
    private String name;
    private String prompt;
    private int thread_count;

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getIs_feedback() {
        return is_feedback;
    }

    public int getIs_prompt() {
        return is_prompt;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    public int getThread_count() {
        return thread_count;
    }

    @Override
    public String toString() {
        return "SubProductTypeGetModel{" +
                "description='" + description + '\'' +
                ", id=" + id +
                ", is_feedback=" + is_feedback +
                ", is_prompt=" + is_prompt +
                ", name='" + name + '\'' +
                ", prompt='" + prompt + '\'' +
                ", thread_count=" + thread_count +
                '}';
    }
}
