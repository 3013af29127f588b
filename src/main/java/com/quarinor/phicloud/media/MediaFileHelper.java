/*
 * Declares an empty public class with no fields or methods.
 */
package com.quarinor.phicloud.media;

public class MediaFileHelper {
}
