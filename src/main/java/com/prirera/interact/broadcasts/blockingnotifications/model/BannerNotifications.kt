package com.prirera.interact.broadcasts.blockingnotifications.model

/**
 * A broadcast shown as a banner above the home and timeline lists.
 */
class BannerNotifications : BaseNotification()
