/*
 * Starts MainActivity and posts a RequestTabChangeEvent on the shared Bus for the tab id given at
 * construction; the URL is never parsed. toString adds the tab id to the base class text.
 */
package com.prirera.interact.navigation

import android.content.Context
import android.content.Intent

import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.events.RequestTabChangeEvent
import com.squareup.otto.Bus

class SectionTypeTabSwap(url: String, private val tabId: Int) : SectionType(url) {

    override fun perform(context: Context) {
        context.startActivity(Intent(context, MainActivity::class.java))
        ServiceLocator.Instance.require(Bus::class.java).post(RequestTabChangeEvent(tabId))
    }

    override fun toString() = "${super.toString()} $tabId"
}
