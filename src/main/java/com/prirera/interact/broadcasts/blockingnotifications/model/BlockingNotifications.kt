package com.prirera.interact.broadcasts.blockingnotifications.model

/**
 * A broadcast shown in a dialog that blocks the app until it is dismissed or acknowledged.
 */
class BlockingNotifications : BaseNotification()
