/*
 * Contract for a screen that hosts search fragments: listener registration, search state,
 * elevation and setting the query.
 */
package com.prirera.interact.search

import com.prirera.interact.main.interfaces.ISearchViewListener

interface ISearchFragmentHost {
    fun addListener(listener: ISearchViewListener)
    fun removeListener(listener: ISearchViewListener)
    fun isSearchActive(): Boolean
    fun setElevation(elevation: Float);
    fun getElevation(): Float
    fun setQuery(query: String, submit: Boolean)
}
