/*
 * Builds five HostFragment pages once at construction, each wrapping one tab's content fragment,
 * and hands them to the pager by position, which resumes only the current page. swapTabs first
 * strips the search overlay from the tab being shown, then tells that host it is shown and the
 * other host it is hidden. showSearchFragment and removeSearchFragment add or remove a search
 * fragment on top of a tab's current fragment, found by its class-name tag. searchPeople forwards
 * a query only to a host whose current fragment is the people directory.
 */
package com.prirera.interact.activities.viewpager

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.prirera.interact.fragments.HostFragment
import com.prirera.interact.home.HomePageFragment
import com.prirera.interact.notifications.NotificationsFragment
import com.prirera.interact.peopleDirectory.PeopleFragment
import com.prirera.interact.search.SearchTabFragment
import com.prirera.interact.timeline.timelineTab.TimelineTabFragment

class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val tabs = ArrayList<HostFragment>()

    /**
     * After clearTabs this returns zero, so the pager shows no pages.
     */
    override fun getCount() = tabs.size

    override fun getItem(position: Int) = tabs[position]

    init {
        addTabs()
    }

    private fun addTabs() {
        tabs.add(HostFragment.newInstance(HomePageFragment()))
        tabs.add(HostFragment.newInstance(TimelineTabFragment()))
        tabs.add(HostFragment.newInstance(PeopleFragment()))
        tabs.add(HostFragment.newInstance(NotificationsFragment()))
        tabs.add(HostFragment.newInstance(SearchTabFragment()))
    }

    /**
     * Both indexes must fall within the tab list; an out-of-range index throws before any host is
     * notified.
     */
    fun swapTabs(showIndex: Int, hideIndex: Int) {
        removeSearchFragment(showIndex)
        tabs[showIndex].notifyShow()
        tabs[hideIndex].notifyHide()
    }

    fun clearTabs() = tabs.clear()

    fun showSearchFragment(index: Int) {
        val host = tabs[index]
        // Nothing is added when the host has no current fragment or that fragment returns no
        // search fragment.
        host.currentFragment?.createSearchFragment()?.apply {
            host.addFragmentOnTop(this, false)
        }
    }

    fun searchPeople(query: String) {
        // Only searches when exactly one tab hosts the people directory
        val people = tabs.filter { it.currentFragment is PeopleFragment }.let {
            if (it.size == 1) {
                it[0]
            } else null
        }
        (people?.currentFragment as PeopleFragment?)?.search(query)
    }

    fun removeSearchFragment(index: Int) {
        val host = tabs[index]
        // A null class name means the current fragment has no search overlay, so nothing is
        // removed.
        host.currentFragment?.searchFragmentClassName?.let {
            host.removeFragmentByTag(it)
        }
    }
}
