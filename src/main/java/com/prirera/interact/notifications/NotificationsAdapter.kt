/*
 * Displays notifications in a RecyclerView on top of BroadcastHeaderAdapter, which owns the item
 * list and the optional header rows before it. Each adapter position is first checked with
 * hasHeaderAt and only then mapped through toDataPosition into items, so getItemCount,
 * getItemViewType and onBindViewHolder must agree on that mapping. Placeholder items inflate an
 * animated stub layout and are never bound. Real items get text, a read-state background, an
 * avatar and a type icon. Taps reach the listener given to setClickListener through each
 * NotificationsViewHolder.
 */
package com.prirera.interact.notifications

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.prirera.interact.R
import com.prirera.interact.adapters.BroadcastHeaderAdapter
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.notifications.model.NotificationCellState

import de.hdodenhof.circleimageview.CircleImageView

class NotificationsAdapter(
    notificationList: ArrayList<NotificationCellState>,
    context: Context
) : BroadcastHeaderAdapter<NotificationCellState>(context) {

    /**
     * Kept for resource lookups during binding; inflation uses the parent's context instead.
     */
    private val adapterContext: Context = context
    /**
     * Both view-type codes sit beside the base class's headerViewType and must stay distinct from
     * it.
     */
    private val stubViewType = 1
    /**
     * Despite the name, every non-placeholder cell uses this type, read or unread; read state is
     * applied in onBindViewHolder.
     */
    private val unreadViewType = 0
    /**
     * Stays null until setClickListener is called, and taps are ignored until then.
     */
    private var clickListener: ClickListener? = null

    init {
        // The list goes to the base class, which serves it back as items.
        setItems(notificationList)
    }

    interface ClickListener {
        fun onItemClick(position: Int, v: View?)
    }

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // The header type is honoured only while the base class reports headers.
        if (hasHeaders() && viewType == headerViewType) {
            return getHeaderViewHolder()
        }
        if (viewType == stubViewType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.notifications_cell_stub, parent, false)
            // Only placeholder cells pass their views to animateStubViews. Real cells are not
            // animated.
            animateStubCell(view)
            // Stub and real cells share one holder class; views missing from a layout come back as
            // null fields.
            holder = NotificationsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.notifications_cell_view, parent, false)
            holder = NotificationsViewHolder(view)
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // Header positions are filtered out first, so toDataPosition is only applied to data rows.
        if (hasHeaderAt(position)) {
            return headerViewType
        }
        return if (items[toDataPosition(position)].isPlaceholder) stubViewType else unreadViewType
    }

    /**
     * Picks a grey icon for read and a blue icon for unread notifications of each type. Neither
     * when has an else branch, so a new NotificationType value needs an entry in both.
     */
    private fun getIconResource(type: NotificationType, isRead: Boolean): Int {
        return if (isRead)
            when (type) {
                NotificationType._default -> R.drawable.ic_not_0_default_grey
                NotificationType.page -> R.drawable.ic_not_1_page_grey
                NotificationType.forum -> R.drawable.ic_not_2_forum_grey
                NotificationType.task -> R.drawable.ic_not_3_task_grey
                NotificationType.person -> R.drawable.ic_not_4_person_grey
                NotificationType.gallery -> R.drawable.ic_not_5_gallery_grey
                NotificationType.trainingmanager -> R.drawable.ic_not_6_trainingmanager_grey
                NotificationType.blog -> R.drawable.ic_not_7_blog_grey
                NotificationType.expense -> R.drawable.ic_not_8_expense_grey
                NotificationType.absencemanager -> R.drawable.ic_not_9_absencemanager_grey
                NotificationType.rewards -> R.drawable.ic_not_10_rewards_grey
                NotificationType.workflow -> R.drawable.ic_not_11_workflow_grey
                NotificationType.team -> R.drawable.ic_not_12_team_grey
                NotificationType.roombooking -> R.drawable.ic_not_13_roombooking_grey
                NotificationType.timeline -> R.drawable.ic_not_14_timeline_grey
                NotificationType.calendar -> R.drawable.ic_not_15_calendar_grey
                NotificationType.mention -> R.drawable.ic_not_16_mention_grey
                NotificationType.supportdesk -> R.drawable.ic_not_17_supportdesk_grey
                NotificationType.login -> R.drawable.ic_not_18_login_grey
                NotificationType.networkdirectory -> R.drawable.ic_not_19_networkdirectory_grey
                NotificationType.securityquestion -> R.drawable.ic_not_20_securityquestion_grey

            }
        else
            when (type) {
                NotificationType._default -> R.drawable.ic_not_0_default_blue
                NotificationType.page -> R.drawable.ic_not_1_page_blue
                NotificationType.forum -> R.drawable.ic_not_2_forum_blue
                NotificationType.task -> R.drawable.ic_not_3_task_blue
                NotificationType.person -> R.drawable.ic_not_4_person_blue
                NotificationType.gallery -> R.drawable.ic_not_5_gallery_blue
                NotificationType.trainingmanager -> R.drawable.ic_not_6_trainingmanager_blue
                NotificationType.blog -> R.drawable.ic_not_7_blog_blue
                NotificationType.expense -> R.drawable.ic_not_8_expense_blue
                NotificationType.absencemanager -> R.drawable.ic_not_9_absencemanager_blue
                NotificationType.rewards -> R.drawable.ic_not_10_rewards_blue
                NotificationType.workflow -> R.drawable.ic_not_11_workflow_blue
                NotificationType.team -> R.drawable.ic_not_12_team_blue
                NotificationType.roombooking -> R.drawable.ic_not_13_roombooking_blue
                NotificationType.timeline -> R.drawable.ic_not_14_timeline_blue
                NotificationType.calendar -> R.drawable.ic_not_15_calendar_blue
                NotificationType.mention -> R.drawable.ic_not_16_mention_blue
                NotificationType.supportdesk -> R.drawable.ic_not_17_supportdesk_blue
                NotificationType.login -> R.drawable.ic_not_18_login_blue
                NotificationType.networkdirectory -> R.drawable.ic_not_19_networkdirectory_blue
                NotificationType.securityquestion -> R.drawable.ic_not_20_securityquestion_blue
            }
    }

    override fun getItemCount(): Int {
        // Header rows are counted on top of the data items, matching the offset that
        // toDataPosition removes.
        return items.size + getHeaderCount()
    }

    private fun animateStubCell(v: View) {
        // Hands the stub's avatar, title, author and date views to the base class animation.
        super.animateStubViews(v, R.id.iconAuthor, R.id.title, R.id.author, R.id.date)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows are left to the holder from getHeaderViewHolder and get no binding here.
        if (hasHeaderAt(position)) return

        val notificationPosition: Int = toDataPosition(position)
        // Placeholders keep their animated stub look and read no cell data.
        if (stubViewType == getItemViewType(position)) {
            return
        }

        val viewHolder: NotificationsAdapter.NotificationsViewHolder =
            holder as NotificationsAdapter.NotificationsViewHolder
        val cellState: NotificationCellState = items[notificationPosition]

        // Margins are set on cell_parent's parent, which is the view that carries
        // RecyclerView.LayoutParams.
        val notificationView: View = viewHolder.cellParent?.getParent() as View
        val layoutParams = notificationView.layoutParams as RecyclerView.LayoutParams

        // getDimension returns pixels, cut down by toInt. For example, with banners, position 1
        // gets the widgets_title_margin top margin and position 2 gets 0.
        val marginDp: Int = if (position == 1 && hasBanners())
            adapterContext.resources.getDimension(R.dimen.widgets_title_margin).toInt()
        else
            0
        // The zero case is written too, because a recycled view may still carry the margin from
        // position 1.
        layoutParams.setMargins(0, marginDp, 0, 0)
        notificationView.setLayoutParams(layoutParams)

        viewHolder.titleText?.setText(cellState.personName)
        viewHolder.dateText?.setText(StringHelper.getRelativeTime(cellState.date))

        // When title and summary are both blank, the plain text is shown instead. Each branch sets
        // all three visibilities so that a recycled cell does not keep the other layout.
        if (StringHelper.isBlank(cellState.summary) && StringHelper.isBlank(cellState.title)) {
            viewHolder.primaryText?.setVisibility(View.GONE)
            viewHolder.summaryText?.setVisibility(View.GONE)
            viewHolder.bodyText?.setVisibility(View.VISIBLE)
            viewHolder.bodyText?.setText(StringHelper.toBoldSpannable(cellState.text))
        } else {
            viewHolder.primaryText?.setVisibility(View.VISIBLE)
            viewHolder.summaryText?.setVisibility(View.VISIBLE)
            viewHolder.bodyText?.setVisibility(View.GONE)
            viewHolder.primaryText?.setText(StringHelper.toBoldSpannable(cellState.title))
            viewHolder.summaryText?.setText(StringHelper.toBoldSpannable(cellState.summary))
        }

        // Cell background reflects the read status
        if (cellState.isRead) {
            viewHolder.cellParent?.setBackgroundColor(Color.WHITE)
        } else {
            // Both branches set a colour so that a recycled cell never keeps the previous item's
            // background.
            viewHolder.cellParent?.setBackgroundColor(
                ContextCompat.getColor(
                    adapterContext,
                    R.color.notificationUnreadBackground
                )
            )
        }

        // The avatar is loaded by avatarId, with person_silhouette passed as the drawable
        // argument.
        ImageHelper.loadAssetImage(
            viewHolder.iconAuthor,
            cellState.avatarId,
            5,
            R.drawable.person_silhouette
        )
        // A null type throws here.
        viewHolder.iconType?.setImageResource(getIconResource(cellState.type!!, cellState.isRead))
    }

    /**
     * Inner, so onClick can read the adapter's clickListener.
     */
    inner class NotificationsViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        /**
         * Fields are nullable because findViewById finds nothing for ids absent from the inflated
         * layout; binding uses safe calls.
         */
        val cellParent: View?
        val iconType: CircleImageView?
        val iconAuthor: CircleImageView?
        val titleText: TextView?
        val dateText: TextView?
        val bodyText: TextView?
        val primaryText: TextView?
        val summaryText: TextView?

        override fun onClick(v: View?) {
            // adapterPosition is negative when the holder is not attached to a position, such as
            // during removal. The position passed on still counts header rows, so the listener has
            // to map it to a data index itself.
            if (adapterPosition >= 0 && clickListener != null) {
                clickListener!!.onItemClick(adapterPosition, v)
            }
        }

        init {

            cellParent = view.findViewById(R.id.cell_parent)
            iconType = view.findViewById(R.id.iconType)
            iconAuthor = view.findViewById(R.id.iconAuthor)
            titleText = view.findViewById(R.id.author)
            dateText = view.findViewById(R.id.date)
            bodyText = view.findViewById(R.id.text)
            primaryText = view.findViewById(R.id.title)
            summaryText = view.findViewById(R.id.summary)

            // The whole cell root takes taps, stub cells included, since they use this holder too.
            view.setOnClickListener(this)
        }
    }
}
