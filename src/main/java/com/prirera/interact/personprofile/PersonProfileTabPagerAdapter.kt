/*
 * Supplies the fragments for the profile screen's tabs, with the tab count fixed at construction.
 */
package com.prirera.interact.personprofile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.prirera.interact.personprofile.blog.PersonBlogsListingFragment
import com.prirera.interact.personprofile.contactdetails.ContactDetailsFragment

class PersonProfileTabPagerAdapter(fm: FragmentManager, totalTabs: Int) : FragmentPagerAdapter(fm) {
    // total number of tabs
    private var tabCount: Int = totalTabs

    override fun getCount(): Int {
        return tabCount
    }

    /**
     * Position 0 and every position other than 1 give contact details, so a count above two
     * repeats that tab; each call creates a new fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> return ContactDetailsFragment()
            1 -> return PersonBlogsListingFragment()
            else -> return ContactDetailsFragment()
        }
    }
}
