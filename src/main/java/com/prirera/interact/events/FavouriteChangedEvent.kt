package com.prirera.interact.events

/**
 * Posted when the favourite state of a content item changes; id is the item's id as a string.
 */
class FavouriteChangedEvent(val id: String, val isFavourite: Boolean)
