package com.prirera.interact.models.timeline

import com.prirera.interact.models.TimelineItem

/**
 * Placeholder row for a timeline item that has not been loaded yet.
 */
class TimelineStubItem : TimelineItem()
