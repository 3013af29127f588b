/*
 * Receives per-disk serial-number check results, a disk count, an empty notice, or disks with an
 * error code.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.DiskInformation;
import com.quarinor.zlapp.models.dailyGain.DiskSnCheckModel;

import java.util.List;

public interface DiskSnView {
    void onSnCheckResult(List<DiskSnCheckModel.DiskSnCheckResult> results);

    void onDiskCount(int count);

    void onEmpty();

    void onDisksLoaded(int error, List<DiskInformation> disks);
}
