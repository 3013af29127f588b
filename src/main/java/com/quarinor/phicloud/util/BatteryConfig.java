/*
 * Holds a shared battery percentage, starting at 0, which BackupPolicy compares against 15.
 */
package com.quarinor.phicloud.util;

public class BatteryConfig {
    public static int minBatteryPercent = 0;
}
