package com.prirera.interact.fragments

import androidx.fragment.app.Fragment
import com.prirera.interact.search.SearchEverythingFragment

abstract class BaseFragment<T> : Fragment() {

    companion object {
        /**
         * Kept in the companion, so it is shared by every BaseFragment subclass: only the first
         * value created in the process gets true.
         */
        private var isFirstLoad = true
    }

    protected var value: T? = null

    /**
     * @return true if this fragment has a search tool we will allow the user to use
     */
    open val isSearchEnabled: Boolean get() = false

    val searchFragmentClassName : String? get() = SearchEverythingFragment::class.java.canonicalName

    open fun getSearchQuery() : String? = null

    override fun onStart() {
        super.onStart()

        ensureLoaded()
    }

    fun createSearchFragment(): Fragment {
        val fragment = SearchEverythingFragment()
        // Requires searchQuery to be non-null, so a subclass must override the base getter, which
        // returns null.
        fragment.setSearchQuery(getSearchQuery()!!)

        return fragment
    }

    protected abstract fun createValue(isFirstLoad: Boolean): T

    protected open fun ensureLoaded() {
        // Locking on this keeps two callers from both running createValue; once value is non-null,
        // later calls do nothing.
        synchronized(this) {
            if (value == null) {
                value = createValue(isFirstLoad)
                isFirstLoad = false
            }
        }
    }

    open fun onShow() {
        // override in subclass
    }

    open fun onHide() {
        // override in subclass
    }

    open fun onReload() {
        // override in subclass
    }
}
