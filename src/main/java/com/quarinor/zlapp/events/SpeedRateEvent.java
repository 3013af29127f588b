/*
 * Immutable pair of long values, txRate and rxRate, fixed at construction. No unit or range is
 * checked.
 */
package com.quarinor.zlapp.events;

public class SpeedRateEvent {
    private final long txRate;
    private final long rxRate;

    public SpeedRateEvent(long txRate, long rxRate) {
        this.txRate = txRate;
        this.rxRate = rxRate;
    }

    public long getTxRate() {
        return txRate;
    }

    public long getRxRate() {
        return rxRate;
    }
}
