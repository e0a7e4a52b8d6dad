/*
 * Shows a person's contact details in an inflated layout and sends the user's taps to a
 * ContactDetailsPresenter. The constructor inflates the layout and attaches the click and
 * long-click handlers right away. Each handler reads the presenter only when it fires, so
 * setPresenter must run before the first tap. The presenter sends data back in through
 * showProfileField, showManagerProfile and setAdditionalInfo, which fill in or hide views by their
 * ids. The email row gets handlers only after the mobile settings task succeeds with quick email
 * enabled.
 */
package com.prirera.interact.personprofile.contactdetails

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import bolts.Task

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.MobileSettings
import com.prirera.interact.personprofile.PersonAdditionalFields
import com.prirera.interact.personprofile.PersonProfile
import com.prirera.interact.myprofile.ProfileField
import com.prirera.interact.myprofile.ProfileField.*

import de.hdodenhof.circleimageview.CircleImageView

class ContactDetailsViewImpl @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?)
    : LinearLayout(context, attrs), ContactDetailsView {

    /**
     * This is internal so the call-popup listeners in this package can reach it, and reading it
     * before setPresenter throws.
     */
    internal lateinit var presenter: ContactDetailsPresenter

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_person_contact_details, this)
        setupClickListeners()
    }

    override fun setAdditionalInfo(data: Map<AdditionalFields, String>?) {
        // A null or empty map leaves the additional-info layout as it is, so rows already there
        // are neither added to nor cleared.
        if (data.isNullOrEmpty()) {
            return
        }

        val additionalInfoMainLayout = findViewById<LinearLayout>(R.id.additional_info_main_layout)
        PersonAdditionalFields.addAdditionalFields(context, data, additionalInfoMainLayout)
    }

    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.manager_layout).setOnClickListener {
            presenter.openManagerProfile()
        }
        // A tap on the email row composes a message and a long press copies the address, but only
        // once this task succeeds and quickEmailEnabled is true; otherwise the email row gets no
        // handlers.
        ServiceLocator.Instance
            .require(IWidgetService::class.java)
            .mobileSettings
            .onSuccess { task: Task<MobileSettings?>? ->
                if (task!!.result!!.quickEmailEnabled) {
                    val emailRow = findViewById<LinearLayout>(R.id.email_details_layout)
                    emailRow!!.setOnClickListener { presenter.composeEmail() }
                    emailRow!!.setOnLongClickListener { presenter.copyEmail();true }
                }
                Unit
            }
        findViewById<LinearLayout>(R.id.work_phone_layout)
            .bindClickListeners(
                { presenter.dialWorkPhone() },
                { presenter.copyWorkPhone() })
        findViewById<LinearLayout>(R.id.mobile_layout)
            .bindClickListeners(
                { presenter.dialMobile() },
                { presenter.copyMobile() })
    }

    // A long click runs the secondary action and consumes the event.
    private fun View.bindClickListeners(onClick: () -> Unit, onLongClick: () -> Unit) {
        setOnClickListener { onClick() }
        setOnLongClickListener { onLongClick();true }
    }

    fun setPresenter(presenter: ContactDetailsPresenter) {
        this.presenter = presenter
    }

    override fun showManagerProfile(managerProfile: PersonProfile, personProfile: PersonProfile) {
        (findViewById<View>(R.id.manager_header) as TextView).visibility = View.VISIBLE
        findViewById<View>(R.id.manager_layout).visibility = View.VISIBLE
        // The header names the person being viewed, not the manager, because the personManager
        // string is formatted with personProfile's first name.
        val managerString = getContext().getString(R.string.personManager, personProfile.firstName)
        (findViewById<View>(R.id.managerName) as TextView).text = managerProfile.fullName
        (findViewById<View>(R.id.managerJobTitle) as TextView).text = managerProfile.jobTitle
        (findViewById<View>(R.id.manager_header) as TextView).text = managerString
        // The manager's photo is fetched by asset id through ImageHelper, with person_silhouette
        // passed as the drawable resource.
        val imageView = findViewById<CircleImageView>(R.id.managerImage)
        ImageHelper
            .loadAssetImage(imageView, managerProfile.assetId, 5, R.drawable.person_silhouette)
    }

    override fun showProfileField(field: ProfileField, value: String?) {
        // If getFieldView returns null, the call does nothing.
        getFieldView(field)?.run {
            text = value
            // The row container is hidden along with the value, unless the value sits directly in the profile layout.
            (parent as View?)
                ?.takeIf { it.id != R.id.person_profile_constraint }
                ?.let { it.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE }
            // Example: showProfileField(Mobile, "") hides person_mobile_value, and also its parent
            // unless that parent is person_profile_constraint; a non-empty value makes both
            // visible again.
            visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Because this when is used as an expression it must cover every ProfileField, so adding a new
     * field needs a branch that maps it to its value view.
     */
    private fun getFieldView(field: ProfileField): TextView? =
        when (field) {
            Email -> findViewById(R.id.person_email_value)
            WorkPhone -> findViewById(R.id.person_work_phone_value)
            Mobile -> findViewById(R.id.person_mobile_value)
            Extension -> findViewById(R.id.person_extension_value)
            PrimaryDept -> findViewById(R.id.person_department_value)
            PrimaryCompany -> findViewById(R.id.person_company_value)
            PrimaryLocation -> findViewById(R.id.person_main_location_value)
        }

}
