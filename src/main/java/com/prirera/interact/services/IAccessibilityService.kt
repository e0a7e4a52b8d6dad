package com.prirera.interact.services

interface IAccessibilityService {
    /**
     * modeId selects which accessibility mode is applied.
     */
    fun applyAccessibilitySetting(modeId : Int)
}
