/*
 * Declares an empty public ListPopupWindow class with no members.
 */
package com.quarinor.communitynative.views;

public class ListPopupWindow {
}
