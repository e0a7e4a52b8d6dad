package com.prirera.interact.interfaces

/**
 * An item that list diffing can match by id and compare by contents.
 */
interface IComparable {
    val id: String

    fun contentsEquals(other: IComparable): Boolean
}
