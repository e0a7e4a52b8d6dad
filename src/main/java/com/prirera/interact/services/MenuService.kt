/*
 * Serves top menu sections from one cached list and fetches side menu items per section id, both
 * as Bolts tasks. Concurrent top-menu requests share one TaskCompletionSource. A LogoutEvent from
 * the Otto bus clears the cache and cancels any fetch still in flight.
 */
package com.prirera.interact.services

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource

import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.extensions.registerOnUi
import com.prirera.interact.topMenu.SideMenu
import com.prirera.interact.topMenu.SideMenuItem
import com.prirera.interact.topMenu.TopMenu
import com.prirera.interact.topMenu.TopMenuSection
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class MenuService : IMenuService {

    /**
     * This is the source of the latest top-menu fetch, kept so overlapping callers can join it and
     * logout can cancel it.
     */
    private var topMenuTcs: TaskCompletionSource<List<TopMenuSection>>? = null
    private val bus: Bus
    private var topMenu: List<TopMenuSection>? = null

    init {
        bus = ServiceLocator.Instance.require(Bus::class.java)
        bus.registerOnUi(this)
    }

    @Subscribe
    fun onLogOut(logoutEvent: LogoutEvent) {
        refreshMenu()
        // Cancelling completes the source, so the fetch's continuation later finds it completed
        // and neither caches nor sets a result.
        topMenuTcs?.let {
            if (!it.task.isCompleted) {
                it.setCancelled()
            }
        }
    }

    override fun refreshMenu() {
        topMenu = null
    }

    override fun getTopMenuSections(): Task<List<TopMenuSection>> {
        topMenu?.let {
            return Task.forResult(it)
        }

        // A fetch still pending is joined instead of starting a second request.
        if (isTaskPending(topMenuTcs)) {
            return topMenuTcs!!.task
        }

        val tcs = TaskCompletionSource<List<TopMenuSection>>()
        topMenuTcs = tcs
        TopMenu().get().continueWith(Continuation {
            // Skip if the task is already completed, probably cancelled.
            if (!tcs.task.isCompleted) {
                if (it.isCancelled) {
                    tcs.setCancelled()
                } else if (it.isFaulted) {
                    // A failure is cached as an empty list, so later calls return empty until
                    // refreshMenu clears it. A cancelled fetch is not cached, and the next call
                    // fetches again.
                    topMenu = ArrayList()
                    tcs.setResult(topMenu)
                } else {
                    topMenu = it.result.sections ?: ArrayList()
                    tcs.setResult(topMenu)
                }
            }
        })

        return topMenuTcs!!.task
    }

    override fun getSideMenuItems(id: Int): Task<List<SideMenuItem>> {
        val tcs = TaskCompletionSource<List<SideMenuItem>>()

        SideMenu().get(id.toString()).continueWith(Continuation {
            if (it.isCancelled) {
                tcs.setCancelled()
            } else if (it.isFaulted) {
                // Side menus are never cached. A failed fetch yields an empty list instead of a
                // faulted task.
                tcs.setResult(ArrayList())
            } else {
                val sideMenu = it.result
                val sideMenuItems = sideMenu.areas.map {
                    val item = SideMenuItem()
                    item.title = it.title
                    item.typeString = it.type
                    item.sectionId = it.sectionId
                    item.childItems = it.items
                    // Both expansion flags follow the area's default. Items built here are
                    // top-level, so isNested is false.
                    item.expanded = it.isExpandedByDefault
                    item.isExpandChildrenByDefault = it.isExpandedByDefault
                    item.isNested = false

                    item
                }

                tcs.setResult(sideMenuItems)
            }
        })

        return tcs.task
    }
}
