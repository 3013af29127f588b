/*
 * Bundles a section's type, id, name and its list of SectionModel.SubNode as a Serializable value,
 * all fixed by the constructor.
 */
package com.quarinor.communitynative.model;

import java.io.Serializable;
import java.util.List;

public class SectionBean implements Serializable {
    private int type;
    private int id;
    private String name;
    private List<SectionModel.SubNode> subNodes;

    /**
     * Stores the subNodes reference as passed, with no copy, so later changes to that list show
     * through getSubNodes.
     */
    public SectionBean(int type, int id, String name, List<SectionModel.SubNode> subNodes) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.subNodes = subNodes;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SectionModel.SubNode> getSubNodes() {
        return subNodes;
    }

}
