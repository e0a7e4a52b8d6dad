/*
 * Lets a fragment respond to back presses, returning a Boolean result.
 */
package com.prirera.interact.interfaces

interface IBackStackFragment {
    fun handleBackPressed(): Boolean
}
