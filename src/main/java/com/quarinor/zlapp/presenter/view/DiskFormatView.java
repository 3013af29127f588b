/*
 * Receives DiskFormatPresenter's results; onFormatStatus carries the caller's type when disk info
 * could not be read.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.DiskInformation;

import java.util.List;

public interface DiskFormatView {
    void onFormatStart();

    void onFormatStatus(int type);

    void onDiskInfoLoaded(int type, int diskNum, int diskStatus, List<DiskInformation> disks);

    void onFormatFail();
}
