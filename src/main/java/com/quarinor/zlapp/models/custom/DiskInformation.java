/*
 * Serializable record of one attached disk: its name, a formatted flag held as an int, size and
 * free space as text, and firmware and serial strings. Those values are only read through getters.
 * The authorization flag and the checked selection flag are the only fields with setters.
 */
package com.quarinor.zlapp.models.custom;

import java.io.Serializable;

public class DiskInformation implements Serializable {
    private String diskName;
    private int diskFormatted;
    private String diskSize;
    private String diskAvailable;
    private String HDD_FW;
    private String SATA_USB_FW;
    private String SATA_USB_SN;
    private boolean isAuthorized;
    /**
     * Selection state; false until setChecked is called.
     */
    private boolean checked = false;

    public String getDiskName() {
        return diskName;
    }

    public int getDiskFormatted() {
        return diskFormatted;
    }

    public String getDiskSize() {
        return diskSize;
    }

    public String getDiskAvailable() {
        return diskAvailable;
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

    public void setAuthorized(boolean authorized) {
        isAuthorized = authorized;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Lists the disk's name, format, size, space and firmware fields; the authorization and
     * checked flags are left out.
     */
    @Override
    public String toString() {
        return "DiskInformation{" +
                "diskName='" + diskName + '\'' +
                ", diskFormatted=" + diskFormatted +
                ", diskSize='" + diskSize + '\'' +
                ", diskAvailable='" + diskAvailable + '\'' +
                ", HDD_FW='" + HDD_FW + '\'' +
                ", SATA_USB_FW='" + SATA_USB_FW + '\'' +
                ", SATA_USB_SN='" + SATA_USB_SN + '\'' +
                '}';
    }
}
