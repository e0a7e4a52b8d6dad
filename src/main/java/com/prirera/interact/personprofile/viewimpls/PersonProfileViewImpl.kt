/*
 * Runs the person profile screen as a custom Android view. It inflates its layout, attaches tap
 * handlers for follow, give awards, email and call, and links a tab strip to a pager. Those
 * handlers forward user actions to an IPersonProfilePresenter. The presenter sends display updates
 * back through the PersonProfileView methods, which toggle action visibility, set the image and
 * text fields, and open the call options sheet. When the tenant has an accent colour, it is read
 * once at construction and tints labels, vector icons and tabs.
 */
package com.prirera.interact.personprofile.viewimpls

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentManager

import bolts.Continuation

import com.devs.vectorchildfinder.VectorChildFinder
import com.google.android.material.tabs.TabLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.sanitize
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.MobileSettings
import com.prirera.interact.personprofile.PersonProfileTabPagerAdapter
import com.prirera.interact.personprofile.PersonProfileView
import com.prirera.interact.personprofile.presenter.IPersonProfilePresenter
import com.prirera.interact.views.BottomSheetDialogFullHeight
import com.prirera.interact.views.CustomViewPager

import de.hdodenhof.circleimageview.CircleImageView

@SuppressLint("ViewConstructor")
class PersonProfileViewImpl(context: Context, attrs: AttributeSet?, private val fragmentManager: FragmentManager?) : LinearLayout(context, attrs), PersonProfileView {
	/**
	 * This is lateinit and read only when a tap happens, so setPresenter must run before the user
	 * taps any action; otherwise reading it throws.
	 */
	private lateinit var presenter: IPersonProfilePresenter

	/**
	 * The chain is null-safe, so when tenant info or its colours are missing, every branding step
	 * is skipped and the layout's own colours stay.
	 */
	private val brandingColor = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.tenantColors?.accentColor

	init {
		LayoutInflater.from(context).inflate(R.layout.view_person_profile, this)

		// Listeners are attached after inflation because they look up child views that exist only
		// once the layout is inflated.
		setupListeners()

		// Each action label is capped at a third of the screen width. For example, a 1080 px wide
		// screen gives 360 px per label.
		val size = context.resources.displayMetrics.widthPixels / 3

		findViewById<TextView>(R.id.person_follow_text).maxWidth = size
		findViewById<TextView>(R.id.person_email_text).maxWidth = size
		findViewById<TextView>(R.id.person_call_text).maxWidth = size

		this.setBrandingHighlightColor(context)
	}

	private fun setupFollowClick() {
		findViewById<LinearLayout>(R.id.person_follow_layout).setOnClickListener {
			// The icon's activated flag is the only record of follow state. This branch switches
			// to followed, and the else branch reverts to unfollowed.
			if (!findViewById<ImageView>(R.id.person_follow_icon).isActivated) {
				findViewById<TextView>(R.id.person_follow_text).text = context.getString(R.string.following)
				findViewById<ImageView>(R.id.person_follow_icon).isActivated = true
				// Swaps the icon to the following drawable and recolours its "path1" path, but
				// only when a branding colour exists.
				VectorChildFinder(context, R.drawable.following_40, findViewById(R.id.person_follow_icon)).findPathByName("path1").apply {
					brandingColor?.let { this.setFillColor(it) }
				}

				// The label and icon change before the presenter is called, so the control flips
				// whatever the outcome of the follow request.
				presenter.follow()
			} else {
				findViewById<TextView>(R.id.person_follow_text).text = context.getString(R.string.follow)
				findViewById<ImageView>(R.id.person_follow_icon).isActivated = false
				VectorChildFinder(context, R.drawable.follow_40, findViewById(R.id.person_follow_icon)).findPathByName("path1").apply {
					brandingColor?.let { this.setFillColor(it) }
				}

				presenter.unfollow()
			}
		}
	}

	private fun setupTabs() {
		// The adapter is sized by the number of tabs declared in the layout. Without a
		// FragmentManager the adapter stays null and the pager shows no pages.
		val tabsAdapter = fragmentManager?.let { PersonProfileTabPagerAdapter(it, findViewById<TabLayout>(R.id.tab_layout).tabCount) }

		findViewById<CustomViewPager>(R.id.viewpager).adapter = tabsAdapter
		// This syncs in both directions: swiping the pager selects the matching tab, and the tab
		// listener below moves the pager.
		findViewById<CustomViewPager>(R.id.viewpager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tab_layout)))
		findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabSelected(tab: TabLayout.Tab) {
				findViewById<CustomViewPager>(R.id.viewpager).currentItem = tab.position
			}

			override fun onTabUnselected(tab: TabLayout.Tab) {
			}

			override fun onTabReselected(tab: TabLayout.Tab) {
			}

		})

		brandingColor?.let {
			findViewById<TabLayout>(R.id.tab_layout).setSelectedTabIndicatorColor(it)
			// valueOf builds a single-colour state list, so selected and unselected tab labels get
			// the same colour.
			findViewById<TabLayout>(R.id.tab_layout).tabTextColors = ColorStateList.valueOf(it)
		}
	}

	private fun setBrandingHighlightColor(context: Context) {
		// With no branding colour the whole block is skipped.
		brandingColor?.let { color ->
			findViewById<TextView>(R.id.person_follow_text).setTextColor(color)
			findViewById<TextView>(R.id.person_email_text).setTextColor(color)
			findViewById<TextView>(R.id.person_call_text).setTextColor(color)
			findViewById<TextView>(R.id.person_give_awards_text).setTextColor(color)

			// The follow icon starts as the unfollowed drawable; showFollowing later replaces it
			// if the person is already followed.
			VectorChildFinder(context, R.drawable.follow_40, findViewById(R.id.person_follow_icon)).findPathByName("path1").apply {
				this.setFillColor(color)
			}
			VectorChildFinder(context, R.drawable.email_40, findViewById(R.id.person_email_icon)).findPathByName("path1").apply {
				this.setFillColor(color)
			}
			VectorChildFinder(context, R.drawable.call_40, findViewById(R.id.person_call_icon)).findPathByName("path1").apply {
				this.setFillColor(color)
			}
			VectorChildFinder(context, R.drawable.ic_awards_circle, findViewById(R.id.person_give_awards_icon)).findPathByName("path1").apply {
				this.setFillColor(color)
			}
		}
	}

	override fun showPlaceholderImage() {
		findViewById<CircleImageView>(R.id.person_profile_image).visibility = View.VISIBLE
		// This is the fallback when no image asset is available.
		findViewById<CircleImageView>(R.id.person_profile_image).setImageResource(R.drawable.person_silhouette)
	}

	override fun showFollowing() {
		// Puts the follow control in the followed state, as a follow tap does, but without calling
		// the presenter.
		findViewById<TextView>(R.id.person_follow_text).text = context.getString(R.string.following)
		findViewById<ImageView>(R.id.person_follow_icon).isActivated = true
		VectorChildFinder(context, R.drawable.following_40, findViewById(R.id.person_follow_icon)).findPathByName("path1").apply {
			brandingColor?.let { this.setFillColor(it) }
		}
	}

	override fun showFollowButton() {
		findViewById<LinearLayout>(R.id.person_follow_layout).visibility = View.VISIBLE
	}

	override fun showGiveAwardsButton() {
		findViewById<LinearLayout>(R.id.person_give_awards_layout).visibility = View.VISIBLE
	}

	override fun showEmailButton() {
		findViewById<LinearLayout>(R.id.person_email_layout).visibility = View.VISIBLE
	}

	override fun setCallVisible(vis: Boolean) {
		// Unlike the show methods above, this one can also hide the control; GONE removes it from
		// the layout so it leaves no gap.
		findViewById<LinearLayout>(R.id.person_call_layout).visibility = if(vis) View.VISIBLE else View.GONE
	}

	fun setPresenter(presenter: IPersonProfilePresenter) {
		this.presenter = presenter
	}

	override fun setProfileImage(assetId: Int) {
		findViewById<CircleImageView>(R.id.person_profile_image).visibility = View.VISIBLE
		// Shows the image view and loads the asset into it, with the silhouette as the fallback
		// drawable.
		ImageHelper.loadAssetImage(findViewById<CircleImageView>(R.id.person_profile_image), assetId, 5, R.drawable.person_silhouette)
	}

	private fun setupListeners() {
		setupFollowClick()
		setupGiveAwardsClick()
		setupTabs()
		// The email action only becomes clickable when quick email is enabled in the mobile settings
		ServiceLocator.Instance.require(IWidgetService::class.java).mobileSettings.onSuccess(Continuation<MobileSettings, Unit> { task ->
			if (task.result.quickEmailEnabled) {
				// The listener is attached only after the settings task succeeds. Until then, or
				// when quick email is off, tapping email does nothing.
				findViewById<LinearLayout>(R.id.person_email_layout).setOnClickListener {
					presenter.sendEmail()
				}
			}
		})
		findViewById<LinearLayout>(R.id.person_call_layout).setOnClickListener {
			presenter.onCallClicked()
		}
	}

	private fun setupGiveAwardsClick() {
		findViewById<LinearLayout>(R.id.person_give_awards_layout).setOnClickListener {
			presenter.giveAwards()
		}
	}

	@SuppressLint("InflateParams")
	override fun showCallOptions(workNumber: String?, mobileNumber: String?) {
		// The theme wrapper gives the detached, parent-less inflation AppTheme styling.
		val wrapper = ContextThemeWrapper(context, R.style.AppTheme)
		val view = LayoutInflater.from(wrapper).inflate(R.layout.bottom_dialog_call_button, null)
		val dialog = BottomSheetDialogFullHeight(wrapper, view)

		// A row is made visible only for a non-empty number. The row shows the sanitized text, but
		// the raw number is what gets called.
		if (!workNumber.isNullOrEmpty()) {
			view.findViewById<LinearLayout>(R.id.work_call_layout).visibility = View.VISIBLE
			view.findViewById<TextView>(R.id.work_call_number).text = workNumber.sanitize()
		}

		if (!mobileNumber.isNullOrEmpty()) {
			view.findViewById<LinearLayout>(R.id.personal_call_layout).visibility = View.VISIBLE
			view.findViewById<TextView>(R.id.personal_call_number).text = mobileNumber.sanitize()
		}

		view.findViewById<LinearLayout>(R.id.work_call_layout).setOnClickListener {
			dialog.dismiss()
			// Passes the unsanitized number as given to showCallOptions.
			presenter.callNumber(workNumber!!)
		}

		view.findViewById<LinearLayout>(R.id.personal_call_layout).setOnClickListener {
			dialog.dismiss()
			presenter.callNumber(mobileNumber!!)
		}

		dialog.show()
	}

	override fun showProfileField(field: ProfileField, value: String?) {
		// Returns early when the field's view cannot be found.
		val view = this.getFieldView(field) ?: return
		view.text = value

		// For example, null or "" gives false and hides the field, while "Engineer" gives true and
		// shows it.
		val hasValue = !value.isNullOrEmpty()

		(view.parent as View?)?.apply {
			// A wrapping parent is hidden along with its text so empty fields leave no gap. The
			// root constraint layout is excluded because hiding it would hide the rest of the
			// profile.
			if (this.id != R.id.person_profile_constraint) {
				this.visibility = if (hasValue) View.VISIBLE else View.GONE
			}
		}

		view.visibility = if (hasValue) View.VISIBLE else View.GONE
	}

	/**
	 * Each field maps to one TextView. Because the when is exhaustive, adding a ProfileField value
	 * requires a branch here.
	 */
	private fun getFieldView(field: ProfileField): TextView? = when (field) {
		ProfileField.Name -> findViewById<TextView>(R.id.person_name)
		ProfileField.Job -> findViewById<TextView>(R.id.person_job_title)
	}
}
