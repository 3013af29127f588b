/*
 * Holds two constant arrays of firmware version strings, each written as a prefix, "_V" and a
 * dotted four-part number; FIRMWARE_VERSIONS_V1 repeats the first five entries of
 * FIRMWARE_VERSIONS in the same order.
 */
package com.quarinor.zlapp.utils;

public class FirmwareVersions {
    public static final String[] FIRMWARE_VERSIONS = {"K1_V1.0.0.3", "PSG618_V1.0.0.7",
            "PSG718_V1.0.0.7", "PSG1208_V1.0.0.12", "PSG1208_V1.0.0.15", "FIR302C_V6.0.0.4",
            "FIR302C_V7.0.0.1", "FIR304D_V6.0.0.2","FIR304D_V6.0.0.3","FIR300C_V6.0.0.2",
            "HGE318_V1.0.2.1", "HGE318_V1.0.1.11", "HEM318_V1.0.2.1"};
    public static final String[] FIRMWARE_VERSIONS_V1 = {"K1_V1.0.0.3", "PSG618_V1.0.0.7",
            "PSG718_V1.0.0.7", "PSG1208_V1.0.0.12", "PSG1208_V1.0.0.15"};
}
