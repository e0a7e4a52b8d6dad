package com.prirera.interact.interfaces

interface IDefaultService {
    /**
     * The tenant domain from the managed configuration, or null when none is set.
     */
    fun getDomain(): String?
}
