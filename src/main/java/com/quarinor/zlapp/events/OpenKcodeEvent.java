/*
 * Empty marker; every instance means exactly the same thing.
 */
package com.quarinor.zlapp.events;

public class OpenKcodeEvent {
}
