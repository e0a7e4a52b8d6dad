/*
 * Drives the people-who-like list. initialize registers with the event bus and creates the
 * adapter; it must run before attachView or setItem, since both use the lateinit adapter. setItem
 * turns the item's likes into PersonData rows, and a row click opens that person's profile.
 * release unregisters from the bus.
 */
package com.prirera.interact.timeline.peopleWhoLike

import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.mvp.BasePresenter
import com.squareup.otto.Bus

class PeopleWhoLikePresenter : BasePresenter<PeopleWhoLikeViewImpl>(), IPeopleWhoLikePresenter {

    private lateinit var adapter: PeopleWhoLikeAdapter

    private var peopleList = ArrayList<PersonData>()

    override fun attachView(view: PeopleWhoLikeViewImpl) {
        super.attachView(view)

        view.setupList(adapter, this)
        // Endless scrolling is off because the whole list is supplied at once by setItem.
        adapter.setEndlessScroll(false)
    }

    override fun onItemClick(position: Int) {
        // Clicks arriving while no view is attached are ignored.
        val view = this.view ?: return

        // The adapter was given this same list, so adapter positions index it directly.
        val person = peopleList[position]
        EventHandler.openPersonProfile(person.personId, view.context)
    }

    fun initialize() {
        ServiceLocator.Instance.require(Bus::class.java).register(this)
        adapter = PeopleWhoLikeAdapter(this)
    }

    fun release() {
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    fun setItem(item:TimelineItem) {
        item.copy()

        val likeList = item.personLikes
        if (likeList != null) {
            for (i in likeList) {
                val personData = PersonData(i.personId, i.assetId, i.name)
                // peopleList is not cleared here, so each setItem call appends to entries from
                // earlier calls.
                peopleList.add(personData)
            }
        }

        adapter.setItems(peopleList)
    }
}
