package com.prirera.interact.events

/**
 * Posted when the current person's profile picture has changed.
 */
class ProfilePictureChangedEvent
