/*
 * Pairs one TransferItem with a date string; both start null and are filled only through the
 * setters.
 */
package com.quarinor.phicloud.bean;

public class HistoryTransferItem {
    private String date;
    private TransferItem item;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public TransferItem getItem() {
        return item;
    }

    public void setItem(TransferItem item) {
        this.item = item;
    }
}
