/*
 * Event with no data; only its type tells subscribers anything.
 */
package com.prirera.interact.events

class PushReceivedEvent
