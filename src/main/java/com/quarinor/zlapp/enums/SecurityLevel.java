/*
 * Ranked levels with fixed scores read by getScore: High 10, Common 5, Low 0.
 */
package com.quarinor.zlapp.enums;

public enum SecurityLevel {
    High(10),
    Common(5),
    Low(0),
    ;

    private int score;

    SecurityLevel(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
