/*
 * Supplies top menu sections and per-section side menu items as Bolts tasks, plus a call to
 * refresh the menu.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.topMenu.SideMenuItem
import com.prirera.interact.topMenu.TopMenuSection

interface IMenuService {
    fun getTopMenuSections(): Task<List<TopMenuSection>>
    fun getSideMenuItems(sectionTypeId: Int): Task<List<SideMenuItem>>
    fun refreshMenu()
}
