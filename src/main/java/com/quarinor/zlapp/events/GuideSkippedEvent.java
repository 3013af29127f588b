/*
 * Has no fields or methods; an instance carries only its type.
 */
package com.quarinor.zlapp.events;

public class GuideSkippedEvent {

}
