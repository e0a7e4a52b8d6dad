/*
 * Hosts a mention-aware text field with a results list below it, and acts as the field's mention
 * search callback. When the field reports a term, onSearch stores it with the ignore list, starts
 * a remote lookup across a fixed set of mention types, narrows the adapter by the term and shows
 * the results panel. A successful lookup drops ignored items and refills the shared mentionItems
 * list in place for the adapter to render, and tapping a row completes the mention in the field.
 * When the field dismisses the search, the panel is hidden and the term and items are cleared, so
 * the next term is searched afresh.
 */
package com.prirera.interact.composerPostText.viewimpls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.prirera.interact.R
import com.prirera.interact.composerPostText.adapter.MentionsResultsAdapter
import com.prirera.interact.enums.MentionsType
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.models.MentionItem
import com.prirera.interact.models.Mentions
import com.prirera.interact.timeline.mentions.MentionIgnore
import com.prirera.interact.views.MentionsEditText

import kotlinx.android.synthetic.main.view_composer_text_mentions.view.*

import java.util.Locale

class BasePostTextAndMentionsViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), MentionsEditText.IMentionsSearch {
    private var searchTerm: String = ""
    private val searchTypes: ArrayList<String> = ArrayList()
    private val ignoreList = ArrayList<MentionIgnore>()
    /**
     * This list instance is handed to resultsAdapter, so after setup it is cleared and refilled
     * rather than replaced, which keeps the adapter showing the current items.
     */
    private var mentionItems = ArrayList<MentionItem>()
    private var resultsAdapter: MentionsResultsAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_composer_text_mentions, this)
        resultsAdapter = MentionsResultsAdapter(mentionItems)

        initResults()
        post_timeline_text.mentionSearch = this
        // While the results panel is visible, the listener returns true, which consumes the touch
        // and skips the field's own touch handling, and the touch dismisses the search.
        post_timeline_text.setOnTouchListener { _, _ -> dismissResultsIfShown() }

        setKeyboardFocus(true)

        // The order of these additions is the order of the types in the request string that
        // performSearch builds.
        searchTypes.add(MentionsType.person.value)
        searchTypes.add(MentionsType.document.value)
        searchTypes.add(MentionsType.team.value)
        searchTypes.add(MentionsType.event.value)
        searchTypes.add(MentionsType.forum.value)
        searchTypes.add(MentionsType.forumdiscussion.value)
        searchTypes.add(MentionsType.forumquestion.value)
        searchTypes.add(MentionsType.forumidea.value)
        searchTypes.add(MentionsType.forumidealist.value)
        searchTypes.add(MentionsType.blog.value)
        searchTypes.add(MentionsType.blogpost.value)
        searchTypes.add(MentionsType.workflow.value)
        searchTypes.add(MentionsType.department.value)
        searchTypes.add(MentionsType.location.value)
        searchTypes.add(MentionsType.company.value)
        searchTypes.add(MentionsType.searchapplication.value)
    }

    private fun isSearchTermLongEnough(): Boolean {
        // Terms of zero or one character send no request, so "a" is skipped and "ab" is searched.
        return searchTerm.length >= 2
    }

    private fun scrollResultsToTop() {
        mentions_results_recycler_view?.scrollToPosition(0)
    }

    private fun dismissResultsIfShown(): Boolean {
        if (mentions_results_layout.visibility == View.VISIBLE) {
            post_timeline_text.dismissMentionSearch()
            return true
        }
        return false
    }

    private fun performSearch() {
        if (isSearchTermLongEnough()) {
            // Search types are sent as a comma-separated list without brackets or spaces
            val searchTask = Mentions().get(searchTerm.toLowerCase(Locale.ENGLISH),
                    searchTypes.toString().replace("[", "", true).replace("]", "", true).replace(", ", ",", true))

            searchTask.onSuccess({
                showSearchResults(it.result)
            }).continueWith({
                // continueWith runs after both success and failure, and only a faulted task whose
                // error has status 404 closes the search.
                if (searchTask.isFaulted) {
                    val result = searchTask.error as ApiException?
                    if (result != null && result.statusCode == 404) {
                        post_timeline_text.dismissMentionSearch()
                    }
                }
            })
        }
    }

    private fun initResults() {
        mentionItems = ArrayList()
        resultsAdapter = MentionsResultsAdapter(mentionItems)
        setupRecyclerView(LinearLayoutManager(context))
        setResultClickListener()
    }

    private fun setMentionItems(results: List<MentionItem>?) {
        val size = results!!.size
        mentionItems.clear()
        for (i in 0 until size) mentionItems.add(results[i])
    }

    private fun setResultClickListener() {
        resultsAdapter.setClickListener(object : MentionsResultsAdapter.ClickListener() {
            override fun onItemClick(position: Int, view: View?) {
                // The position indexes the same list the adapter displays, so the tapped row maps
                // to this item.
                val item = mentionItems[position]
                val displayName = item.displayName!!
                val instanceOfSystem = item.instanceOfSystem!!
                val id = item.id!!

                post_timeline_text.completeMention(displayName, instanceOfSystem, id)
            }
        })
    }

    private fun setKeyboardFocus(showKeyboard: Boolean) {
        if (showKeyboard) {
            post_timeline_text.requestFocus()
            KeyboardHelper.showKeyboard(post_timeline_text)
        } else {
            KeyboardHelper.hideKeyboard(post_timeline_text)
        }
    }

    override fun onSearch(searchTerm: String, ignoreList: ArrayList<MentionIgnore>) {
        // An unchanged term returns early, so repeated callbacks with the same text do not resend
        // a request or reset the scroll.
        if (StringHelper.isSameText(searchTerm, this.searchTerm)) {
            return
        }

        this.ignoreList.clear()
        this.ignoreList.addAll(ignoreList)

        this.searchTerm = searchTerm
        performSearch()
        // This runs before the asynchronous search finishes, so the adapter narrows the items
        // already shown until fresh results arrive.
        filterResults(searchTerm)
        scrollResultsToTop()
        mentions_results_layout.visibility = View.VISIBLE
    }

    private fun filterResults(searchTerm: String) {
        resultsAdapter.setSearchTerm(searchTerm)
    }

    override fun onSearchDismissed() {
        mentions_results_layout.visibility = View.GONE
        // Resetting the term lets a later onSearch with the same text pass the sameness check and
        // search again.
        searchTerm = ""
        mentionItems.clear()
        resultsAdapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView(layoutManager: LinearLayoutManager) {
        mentions_results_recycler_view?.layoutManager = layoutManager
        mentions_results_recycler_view?.itemAnimator = DefaultItemAnimator()

        mentions_results_recycler_view?.adapter = resultsAdapter
    }

    private fun isIgnored(item: MentionItem): Boolean {
        val array = ArrayList<MentionIgnore>();
        ignoreList.forEach {
            // An ignore entry matches only when its type, resolved case-insensitively from
            // instanceOfSystem, and its id both equal the item's.
            if (it.type == MentionsType.getEnumIgnoreCase(item.instanceOfSystem) && it.id == item.id) {
                array.add(it)
            }
        }

        return array.size > 0
    }

    private fun showSearchResults(result: Mentions) {
        // A zero total closes the search, but the list below is still refilled from whatever
        // searchResults holds.
        if (result.totalResults == 0) {
            post_timeline_text.dismissMentionSearch()
        }

        val results = result.searchResults
                ?.filter { !isIgnored(it) }
                ?.toList()
        setMentionItems(results)
        resultsAdapter.notifyDataSetChanged()
    }
}
