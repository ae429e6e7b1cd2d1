/*
 * Event with no fields, so only its type tells a receiver what happened.
 */
package com.jalvera.module.main.event;

public class FamilyChangedEvent {

}
