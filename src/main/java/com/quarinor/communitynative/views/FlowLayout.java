/*
 * Declares an empty public FlowLayout class with no members.
 */
package com.quarinor.communitynative.views;

public class FlowLayout {
}
