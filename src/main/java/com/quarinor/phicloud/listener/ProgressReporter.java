/*
 * Callback receiving current and total counts with the file path being processed.
 */
package com.quarinor.phicloud.listener;

public interface ProgressReporter {
    void report(int current, int total, String filePath);
}
