/*
 * Base for search fragments that pair a SearchView with a presenter supplied by subclasses. The
 * presenter is created in onAttach, before any view exists, and is bound to the view only in
 * onViewCreated, so createPresenter cannot rely on the view. When the context is an
 * ISearchFragmentHost, the fragment registers itself as a query listener and asks the presenter to
 * remove the host's elevation. Both are undone on detach, and query changes from the host go
 * straight to the presenter.
 */
package com.prirera.interact.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prirera.interact.fragments.BackStackFragment
import com.prirera.interact.main.interfaces.ISearchViewListener
import com.prirera.interact.search.presenter.BaseSearchPresenter
import com.prirera.interact.search.view.SearchView

abstract class BaseSearchFragment <T, CellType> : BackStackFragment(), ISearchViewListener {

    lateinit var view: SearchView

    lateinit var presenter: BaseSearchPresenter<T, CellType>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         super.onCreateView(inflater, container, savedInstanceState)
        view = SearchView(inflater.context)
        return view
    }

    override fun onDestroyView() {
        // The view is set in onCreateView, so it is always initialised by this point.
        view.detach()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // presenter is always assigned here because onAttach sets it before any view callback.
        presenter.onSearchClosed()

        if(context is ISearchFragmentHost)
        {
            (context as ISearchFragmentHost).removeListener(this)
            presenter.restoreHostElevation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this.view)
        this.view.setPresenter(presenter)
        presenter.initViews()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = createPresenter()
        presenter.onSearchOpened()

        if(context is ISearchFragmentHost)
        {
            (context as ISearchFragmentHost).addListener(this)
            presenter.removeHostElevation()
        }
    }

    override fun onSearchQueryChanged(newText: String, immediate: Boolean)
    {
        // The immediate flag from the host is passed through unchanged.
        presenter.onSearchTextChanged(newText, immediate)
    }

    abstract fun createPresenter(): BaseSearchPresenter<T, CellType>
}
