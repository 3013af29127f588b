package com.quarinor.communitynative.model;

import java.util.List;

/**
 * One reward a question may offer, in points, and whether it is chosen.
 */
public class RewardGradsModel {
    private String point;
    private boolean selected;

    public RewardGradsModel(String point, boolean selected) {
        this.point = point;
        this.selected = selected;
    }

    public String getPoint() {
        return point;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The server's list of allowed rewards. */
    public static class RewardGradsResponse {
        private List<String> rewards;

        public List<String> getRewards() {
            return rewards;
        }
    }
}
