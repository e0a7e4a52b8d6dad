package com.prirera.interact.events

import com.prirera.interact.models.ContentItem

/**
 * Posted once a content item has been opened and shown.
 */
class ContentItemViewedEvent(val contentItem: ContentItem)
