/*
 * Holds the shared Intent extra key "args".
 */
package com.quarinor.phicloud;

public class IntentKeys {

    public static final String ARGS = "args";
}
