/*
 * Declares an empty public class with no fields or methods.
 */
package com.quarinor.communitynative.views;

public class EditorAndFaceViewHelper {
}
