/*
 * Shows one person's contact details by inflating an empty root layout and creating a presenter in
 * onViewCreated. createValue then adds a ContactDetailsViewImpl to root_container, wires it to
 * that presenter both ways and starts the profile load. createValue uses the presenter and
 * requireView, so onViewCreated must run first. The fragment is registered on the Otto bus only
 * between onViewCreated and onDestroyView.
 */
package com.prirera.interact.personprofile.contactdetails

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.fragments.BaseFragment
import com.squareup.otto.Bus

/**
 * Hosts a ContactDetailsViewImpl inside an empty root layout.
 */
class ContactDetailsFragment : BaseFragment<ContactDetailsViewImpl>() {
    private lateinit var contactDetailsPresenter: ContactDetailsPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // inflating an empty layout whose root_container is referenced below
        return inflater.inflate(R.layout.fragment_empty_root, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = this.context!!

        contactDetailsPresenter = ContactDetailsPresenter(context)

        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun createValue(force: Boolean): ContactDetailsViewImpl {
        // getIntExtra falls back to 0 when the extra is absent, so a missing id still reaches
        // loadPerson as "0".
        val personId = (context as Activity).intent.getIntExtra(PersonProfileActivity.PERSON_ID_KEY, 0)

        val contactDetailsViewImpl = ContactDetailsViewImpl(context!!, null)

        requireView().findViewById<LinearLayout>(R.id.root_container).addView(contactDetailsViewImpl)

        // Attaching before loadPerson lets the load's continuation find a view; otherwise its
        // view?. calls are skipped.
        contactDetailsPresenter.attachView(contactDetailsViewImpl)

        contactDetailsViewImpl.setPresenter(contactDetailsPresenter)

        contactDetailsPresenter.loadPerson(personId.toString())

        return contactDetailsViewImpl
    }

    override fun getSearchQuery(): String {
        return "Contact Details"
    }
}
