/*
 * Hosts the people directory tab: it creates a PeoplePresenter when its view is created, registers
 * with the Otto bus, and calls ensureLoaded on an InitialTabLoadedEvent. createValue builds the
 * PeopleDirectoryViewImpl inside root_container and links it with the presenter. The hide, show,
 * reload and search hooks forward to the presenter or to that view.
 */
package com.prirera.interact.peopleDirectory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.InitialTabLoadedEvent
import com.prirera.interact.fragments.BaseFragment
import com.prirera.interact.peopleDirectory.presenter.PeoplePresenter
import com.prirera.interact.peopleDirectory.viewimpls.PeopleDirectoryViewImpl
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class PeopleFragment : BaseFragment<PeopleDirectoryViewImpl>() {
    private lateinit var peoplePresenter: PeoplePresenter

    override fun getSearchQuery(): String? {
        return "People Directory"
    }

    /**
     * onHide and onShow are guarded because the presenter exists only after onViewCreated.
     */
    override fun onHide() {
        if (::peoplePresenter.isInitialized) {
            peoplePresenter.removeHostElevation()
        }
    }

    override fun onShow() {
        if (::peoplePresenter.isInitialized) {
            peoplePresenter.restoreHostElevation()
        }
    }

    override fun onReload() {
        // The safe call skips scrolling while no directory view exists.
        value?.scrollToTop()
    }

    /**
     * Unguarded: calling this before onViewCreated throws, since peoplePresenter is lateinit.
     */
    fun search(query: String) {
        peoplePresenter.updateQuery(query, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so the fragment stops getting bus events
        // once its view is gone.
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    @Subscribe
    fun onInitialTabLoaded(event: InitialTabLoadedEvent) {
        this.ensureLoaded()
    }

    /**
     * Requires an existing view and an initialized presenter. The new view is attached to the
     * presenter before the presenter is assigned back to it and the view is started.
     */
    override fun createValue(force: Boolean): PeopleDirectoryViewImpl {
        val thisContext = this.context!!
        val peopleDirectoryViewImpl = PeopleDirectoryViewImpl(thisContext, null)
        view!!.findViewById<LinearLayout>(R.id.root_container)!!.addView(peopleDirectoryViewImpl)
        peoplePresenter.attachView(peopleDirectoryViewImpl)

        peopleDirectoryViewImpl.setPresenter(peoplePresenter)

        // Started only after the view and presenter reference each other.
        peoplePresenter.startView()

        return peopleDirectoryViewImpl
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_empty_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = this.context!!
        peoplePresenter = PeoplePresenter(context)
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }
}
