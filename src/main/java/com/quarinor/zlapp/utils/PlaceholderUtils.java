/*
 * Declares an empty public class with no fields or methods.
 */
package com.quarinor.zlapp.utils;

public class PlaceholderUtils {
}
