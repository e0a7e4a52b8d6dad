package com.prirera.interact.events

/**
 * Posted when an item of the top or side menu has been opened.
 */
class MenuItemSelectedEvent
