/*
 * Lets DiffUtil compare two lists of IComparable items: two rows are the same item when their ids
 * match by StringHelper.isSameText and both have the same runtime class name. Rows found to be the
 * same item then have their contents compared with contentsEquals.
 */
package com.prirera.interact.mvp

import androidx.recyclerview.widget.DiffUtil

import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IComparable

/**
 * Arguments go new list first, then old; swapping them reverses the reported inserts and removals.
 */
class TypeDiffUtilCallback<T : IComparable>(
    private val newList: List<T>,
    private val oldList: List<T>
) : DiffUtil.Callback() {
    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        return if (oldItem != null && newItem != null) {
            oldItem.contentsEquals(newItem)
        } else oldItem == null && newItem == null || oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        // Two nulls count as the same item, and exactly one null counts as different.
        return if ((oldItem == null && newItem != null) || oldItem != null && newItem == null) {
            false
        } else if (oldItem == null && newItem == null) {
            true
        } else StringHelper.isSameText(oldItem?.id, newItem?.id)
                && StringHelper.isSameText(
            oldItem?.javaClass?.canonicalName,
            newItem?.javaClass?.canonicalName
        )
    }
}
