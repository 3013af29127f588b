/*
 * Field-less marker; subscribers get no data beyond its type.
 */
package com.quarinor.zlapp.events;

public class CheckFwUpdateResultEvent {
}
