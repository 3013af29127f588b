/*
 * Immutable triple of firmware and serial strings, fixed by the constructor and read back through
 * getters; nulls are stored as given.
 */
package com.quarinor.zlapp.models.custom;

public class DiskType {
    private String HDD_FW;
    private String SATA_USB_FW;
    private String SATA_USB_SN;

    public DiskType(String HDD_FW, String SATA_USB_FW, String SATA_USB_SN) {
        this.HDD_FW = HDD_FW;
        this.SATA_USB_FW = SATA_USB_FW;
        this.SATA_USB_SN = SATA_USB_SN;
    }

    public String getHDD_FW() {
        return HDD_FW;
    }

    public String getSATA_USB_FW() {
        return SATA_USB_FW;
    }

    public String getSATA_USB_SN() {
        return SATA_USB_SN;
    }
}
