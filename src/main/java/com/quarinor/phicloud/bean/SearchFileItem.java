/*
 * Subclass of FileItem that declares no members, so it behaves exactly as FileItem.
 */
package com.quarinor.phicloud.bean;

public class SearchFileItem extends FileItem {
}
