package com.prirera.interact.helpers

import com.prirera.interact.interfaces.IComparable

object ArrayHelper {

    /**
     * Two IComparable items are matched with contentsEquals, anything else with equals. Two nulls
     * match.
     */
    private fun itemsMatch(a: Any?, b: Any?): Boolean {
        if (a is IComparable && b is IComparable) {
            return a.contentsEquals(b)
        }
        return a == b
    }

    /**
     * Same size and matching items at every position. Two null lists are equal; a null list never
     * equals a non-null one, even an empty one.
     */
    @JvmStatic
    fun areListsEqual(a: List<*>?, b: List<*>?): Boolean {
        if (a == null || b == null) {
            return a == null && b == null
        }
        if (a.size != b.size) {
            return false
        }
        for (i in a.indices) {
            if (!itemsMatch(a[i], b[i])) {
                return false
            }
        }
        return true
    }

    /**
     * The same test as areListsEqual, in list order.
     */
    @JvmStatic
    fun sameContents(a: List<*>?, b: List<*>?): Boolean {
        return areListsEqual(a, b)
    }

    /**
     * Same size, and every item of a matches a different item of b, whatever the order. For
     * example [1, 2, 2] and [2, 1, 2] match, while [1, 1, 2] and [1, 2, 2] do not.
     */
    @JvmStatic
    fun sameContentsAnyOrder(a: List<*>?, b: List<*>?): Boolean {
        if (a == null || b == null) {
            return a == null && b == null
        }
        if (a.size != b.size) {
            return false
        }
        val unmatched = ArrayList<Any?>(b)
        for (item in a) {
            val index = unmatched.indexOfFirst { itemsMatch(item, it) }
            if (index < 0) {
                return false
            }
            unmatched.removeAt(index)
        }
        return true
    }
}
