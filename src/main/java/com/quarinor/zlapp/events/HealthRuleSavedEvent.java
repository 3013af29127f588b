/*
 * Declares no members, so the type is the whole message.
 */
package com.quarinor.zlapp.events;

public class HealthRuleSavedEvent {

}
