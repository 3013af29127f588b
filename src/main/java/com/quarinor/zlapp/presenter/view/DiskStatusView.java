/*
 * Receives a switch status, disk info with its type, count and status, a format-status failure, or
 * a status to show.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.DiskInformation;

import java.util.List;

public interface DiskStatusView {
    void onSwitchChanged(int status);

    void onDiskInfoLoaded(int disktype, int sm_disk_num, int sm_disk_status, List<DiskInformation> diskInformationArrayList);

    void onFormatStatusFailed();

    void showStatus(int status);
}
