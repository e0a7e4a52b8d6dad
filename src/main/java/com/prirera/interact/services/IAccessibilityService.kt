package com.prirera.interact.services

interface IAccessibilityService {
    /**
     * Announces the text of the string resource messageId while accessibility is on.
     */
    fun announce(messageId : Int)
}
