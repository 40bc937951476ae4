/*
 * Marker event with no fields, which XEventBus routes to onPageFinishedEvent.
 */
package com.prinorix.mo.x5.event;

public class PageFinished {
}
