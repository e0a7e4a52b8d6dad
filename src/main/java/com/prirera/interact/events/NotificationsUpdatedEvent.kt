package com.prirera.interact.events

/**
 * Posted when notifications newer than the last stored date have arrived.
 */
class NotificationsUpdatedEvent
