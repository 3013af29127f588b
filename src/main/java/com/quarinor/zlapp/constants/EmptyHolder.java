/*
 * Declares a public class with no members of its own.
 */
package com.quarinor.zlapp.constants;

public class EmptyHolder {
}
