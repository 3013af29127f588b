/*
 * Subclasses FileProvider unchanged, so it serves content URIs exactly as FileProvider does.
 */
package com.quarinor.phicloud;

import android.support.v4.content.FileProvider;

public class PhiboxAarProvider extends FileProvider {
}
