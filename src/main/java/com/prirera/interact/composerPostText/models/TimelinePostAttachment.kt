package com.prirera.interact.composerPostText.models

/**
 * An attachment of a newly posted timeline item, as returned in PostTimeline's Files list. The
 * app reads none of its fields.
 */
class TimelinePostAttachment
