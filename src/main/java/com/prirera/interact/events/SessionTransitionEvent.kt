/*
 * Value event whose single flag tells whether a session transition is starting.
 */
package com.prirera.interact.events

data class SessionTransitionEvent(val isStarting: Boolean)
