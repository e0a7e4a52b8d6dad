package com.prirera.interact.events

/**
 * Posted when an item of the more menu has been opened.
 */
class MoreItemSelectedEvent
