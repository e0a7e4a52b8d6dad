/*
 * Registers an object with an Otto bus, passing the registration to ThreadHelper.runOnMainThread.
 */
package com.prirera.interact.extensions

import com.prirera.interact.helpers.ThreadHelper
import com.squareup.otto.Bus

fun Bus.registerOnUi(obj : Any) {
    ThreadHelper.runOnMainThread { this.register(obj) }
}
