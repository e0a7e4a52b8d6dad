/*
 * Shows a people directory in a RecyclerView with three row kinds: section headers, animated
 * placeholder rows and person rows. Each PersonCellState picks its kind through its isSection and
 * isPlaceholder flags, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. Person rows load a profile image and show a quick email button only when the person has an
 * email and the mobile settings enable quick email. Row and quick email taps go to the listener
 * given to setClickListener, and refreshPersonAssetId updates the current user's image asset id
 * from the person service.
 */
package com.prirera.interact.peopleDirectory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bolts.Continuation
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.BroadcastHeaderAdapter
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Person
import com.prirera.interact.peopleDirectory.model.PersonCellState
import de.hdodenhof.circleimageview.CircleImageView

class PeopleDirectoryAdapter : BroadcastHeaderAdapter<PersonCellState> {

    /**
     * The header layout resource id doubles as its view type, so onCreateViewHolder can inflate it
     * directly; Android resource ids are large values, so it stays distinct from the types 1 and
     * 2.
     */
    private val headerLayout = R.layout.widget_heading
    private val normalViewType = 1
    private val stubViewType = 2
    private var clickListener: ClickListener? = null
    /**
     * Resolved once when the adapter is built, so IWidgetService must already be registered with
     * the ServiceLocator by then.
     */
    private var widgetService = ServiceLocator.Instance.require(IWidgetService::class.java)

    constructor(personList: ArrayList<PersonCellState>, context: Context) : super(context, false) {

        super.setItems(personList)
    }


    /**
     * isSection is tested first, so a cell flagged as both section and placeholder is shown as a
     * header.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items[position].isSection -> headerLayout
            items[position].isPlaceholder -> stubViewType
            else -> normalViewType
        }
    }

    /**
     * Fetches the current person and updates the profile image asset id of the matching cell.
     */
    fun refreshPersonAssetId() {
        val service = ServiceLocator.Instance.require(IPersonService::class.java)
        service.fetchCurrentPerson().onSuccess(Continuation<Person, Any?> { task: Task<Person> ->
            val changedPerson = items.singleOrNull { it.personID == task.result.id }

            // changedPerson is null when no cell or more than one cell carries the current
            // person's id (singleOrNull), so in both cases nothing is updated.
            if (changedPerson != null) {
                changedPerson.personProfileImageAssetID = task.result.assetId
                val indexOf = items.indexOf(changedPerson)
                // Only the changed row is rebound, and onBindViewHolder then loads its image from
                // the new asset id.
                notifyItemChanged(indexOf)
            }
            null
        })
    }

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == headerLayout) {
            val view = LayoutInflater.from(parent.context).inflate(headerLayout, parent, false)
            SectionHeaderViewHolder(view)
        } else if (viewType == stubViewType) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.people_directory_each_cell_stub, parent, false)
            configureStubView(view)
            PersonViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.people_directory_each_cell_view, parent, false)
            PersonViewHolder(view)
        }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun configureStubView(view: View) {
        super.animateStubViews(view, R.id.personName, R.id.personJobTitle, R.id.personImage)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows reuse personName as the section title; placeholder rows bind nothing and
        // keep the animation set up when they were created.
        if (headerLayout == getItemViewType(position)) {
            val sectionHeaderHolder = holder as SectionHeaderViewHolder
            val item = items[position]
            sectionHeaderHolder.titleView.text = item.personName
            return
        } else if (stubViewType == getItemViewType(position)) {
            return
        }
        val personHolder = holder as PersonViewHolder
        val item = items[position]
        personHolder.nameView.text = item.personName
        personHolder.jobTitleView.text = item.personJobTitle


        val nonNullQuickEmailButton = personHolder.quickEmailButton
        if (nonNullQuickEmailButton != null) {
            // Gives screen readers a label with the person's name, set before the settings lookup
            // decides whether the button is shown.
            nonNullQuickEmailButton.contentDescription = personHolder.itemView.context.resources.getString(R.string.cd_quick_email_format, item.personName)
        }

        // Visibility is set asynchronously when the mobile settings task succeeds; if it fails,
        // this callback does not run and the button keeps its previous state.
        widgetService.getMobileSettings().onSuccess { task ->
            val email = item.personEmail

            if (!email.isNullOrEmpty() && task.result.quickEmailEnabled) {
                nonNullQuickEmailButton?.setVisibility(View.VISIBLE)
                nonNullQuickEmailButton?.setEnabled(true)
                nonNullQuickEmailButton?.setClickable(true)
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the row layout is the
                // same whether or not quick email is offered.
                nonNullQuickEmailButton?.setVisibility(View.INVISIBLE)
                nonNullQuickEmailButton?.setEnabled(false)
                nonNullQuickEmailButton?.setClickable(false)
            }
        }

        ImageHelper.loadAssetImage(
                personHolder.imageView,
                item.personProfileImageAssetID,
                5,
                R.drawable.person_silhouette)
    }


    inner class SectionHeaderViewHolder : RecyclerView.ViewHolder {
        val titleView: TextView

        constructor(itemView: View) : super(itemView) {
            titleView = itemView.findViewById<View>(R.id.title) as TextView
        }
    }


    inner class PersonViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(v: View?) {
            // Clicks are forwarded only when adapterPosition is non-negative and a listener has been set.
            if (adapterPosition >= 0 && clickListener != null) {
                clickListener!!.onItemClick(adapterPosition, v)
            }
        }

        val nameView: TextView
        val jobTitleView: TextView
        val imageView: CircleImageView
        /**
         * Nullable because findViewById returns null when the inflated layout lacks
         * quick_email_button; every use of it checks for null.
         */
        val quickEmailButton: ImageView?

        init {
            nameView = view.findViewById<TextView>(R.id.personName)
            jobTitleView = view.findViewById<TextView>(R.id.personJobTitle)
            imageView = view.findViewById<CircleImageView>(R.id.personImage)
            quickEmailButton = view.findViewById<ImageView>(R.id.quick_email_button)
            view.setOnClickListener(this)

            val nonNullQuickEmailButton = quickEmailButton
            if (nonNullQuickEmailButton != null) {
                // Quick email taps hide the soft keyboard first, then report the current adapter
                // position together with the row view rather than the button.
                nonNullQuickEmailButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        KeyboardHelper.hideKeyboard(view.getRootView())

                        clickListener?.onQuickEmailClick(adapterPosition, view)
                    }
                })
            }
        }
    }

    /**
     * Positions are adapter positions, which count header and placeholder rows too.
     */
    interface ClickListener {
        fun onItemClick(position: Int, v: View?)
        fun onQuickEmailClick(i: Int, view: View?)
    }

}
