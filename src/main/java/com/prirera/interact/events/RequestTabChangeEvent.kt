/*
 * Value event asking for a tab change, identified by the tab's index.
 */
package com.prirera.interact.events

data class RequestTabChangeEvent(val tabIndex: Int)
