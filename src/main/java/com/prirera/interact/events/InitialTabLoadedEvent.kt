package com.prirera.interact.events

/**
 * Posted once a tab has finished its first load.
 */
class InitialTabLoadedEvent
