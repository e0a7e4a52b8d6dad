/*
 * Receives clicks from the likes list as the clicked row's adapter position.
 */
package com.prirera.interact.timeline.peopleWhoLike

interface IPeopleWhoLikePresenter {

    fun onItemClick(position: Int)

}
