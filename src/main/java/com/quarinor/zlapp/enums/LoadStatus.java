/*
 * Three states of a load: in progress, succeeded or failed.
 */
package com.quarinor.zlapp.enums;

public enum LoadStatus {
    Loading,
    LoadOK,
    LoadFail
}
