/*
 * Hosts the likes list. The constructor inflates the list layout into this LinearLayout.
 * setupList, called by the presenter on attach, keeps the presenter and gives the recycler view
 * the adapter and a vertical LinearLayoutManager.
 */
package com.prirera.interact.timeline.peopleWhoLike

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.prirera.interact.R
import com.prirera.interact.mvp.MvpView

import kotlinx.android.synthetic.main.timeline_peoplewholike_listview.view.*

class PeopleWhoLikeViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), MvpView {
    lateinit var presenter:IPeopleWhoLikePresenter

    init {
        LayoutInflater.from(context).inflate(R.layout.timeline_peoplewholike_listview, this)
    }

    fun setupList(adapter:PeopleWhoLikeAdapter, pres:IPeopleWhoLikePresenter) {
        this.presenter = pres

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }
}
