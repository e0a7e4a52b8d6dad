/*
 * A custom LinearLayout that renders the user's own profile screen as an IMyProfileView. The init
 * block inflates view_my_profile into this layout and wires click and long-click listeners, each
 * of which only forwards to the presenter. The presenter drives the screen by calling the show/set
 * methods, which mostly switch rows to VISIBLE or GONE and fill text or images. Because listeners
 * read the lateinit presenter when the user taps, setPresenter must be called before any
 * interaction.
 */
package com.prirera.interact.myprofile

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.Person
import com.prirera.interact.personprofile.PersonAdditionalFields
import com.prirera.interact.personprofile.PersonProfile
import com.prirera.interact.views.BottomSheetDialogFullHeight

import kotlinx.android.synthetic.main.view_my_profile.view.*

@SuppressLint("ViewConstructor")
class MyProfileViewImpl(val activity: Activity) : LinearLayout(activity), IMyProfileView {
    
    // Assigned only through setPresenter; reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var presenter: IMyProfilePresenter

    init {
        val inflater = LayoutInflater.from(context)
        // Passing this as root attaches the inflated children to this layout, so the synthetic
        // view references resolve; setupClickListeners must therefore run after this line.
        inflater.inflate(R.layout.view_my_profile, this)
        setupClickListeners()
    }

    override fun showDefaultImage() {
        myprofile_profile_image.visibility = View.VISIBLE
        myprofile_profile_image.setImageResource(R.drawable.person_silhouette)
    }

    override fun showContactDetailsHeader() {
        contact_details_header.visibility = View.VISIBLE
    }

    // Shows the bottom sheet for removing, taking or selecting a profile picture.
    override fun showPictureOptions() {
        // The dialog's layout is inflated and themed against R.style.AppTheme rather than the
        // activity's own theme.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.AppTheme)
        // attachToRoot is false: this only supplies layout params, and the view is handed to the
        // bottom sheet instead.
        val view = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.bottom_dialog_profile_picture, this, false)
        val modal = BottomSheetDialogFullHeight(contextThemeWrapper, view)
        view.findViewById<MaterialButton>(R.id.remove_picture)
                .setOnClickListener {
                    // Removal is not called directly; it is passed as a Runnable to the yes/no
                    // popup, and the sheet is dismissed right away whatever the answer.
                    PopupHelper.showMessageYesNo(context, resources.getString(R.string.remove_profile_photo_confirmation), Runnable { presenter.removeImage() })
                    modal.dismiss()
                }
        view.findViewById<MaterialButton>(R.id.take_picture)
                .setOnClickListener {
                    // The sheet is dismissed before the presenter starts the camera or gallery
                    // flow.
                    modal.dismiss()
                    presenter.onTakePhoto()
                }
        view.findViewById<MaterialButton>(R.id.select_picture)
                .setOnClickListener {
                    modal.dismiss()
                    presenter.onChangeImageFromGallery()
                }
        modal.show()
    }

    override fun setAdditionalInfo(additionalFields: Map<AdditionalFields, String>) {
        // All rows are added to additional_info_main_layout by PersonAdditionalFields.
        PersonAdditionalFields.addAdditionalFields(context, additionalFields, additional_info_main_layout)
    }

    override fun setChangeProfileImageVisibility(visible: Boolean) {
        myprofile_change_profile_image.visibility = if (visible) View.VISIBLE else View.GONE
        // The accent colour is applied only when both tenantInfo and tenantColors are non-null;
        // otherwise the layout's colour stays.
        ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.tenantColors?.let {
            myprofile_change_profile_image.setTextColor(it.accentColor)
        }
    }

    override fun setImageAssetId(assetId: Int) {
        myprofile_profile_image.visibility = View.VISIBLE
        // Falls back to the same silhouette drawable that showDefaultImage uses.
        ImageHelper.loadAssetImage(myprofile_profile_image, assetId, 5, R.drawable.person_silhouette)
    }

    override fun setImageBitmap(bitmap: Bitmap) {
        myprofile_profile_image.visibility = View.VISIBLE
        myprofile_profile_image.setImageBitmap(bitmap)
    }

    fun setPresenter(presenter: IMyProfilePresenter) {
        this.presenter = presenter
    }

    override fun setProgressVisibility(visible: Boolean) {
        spinnerLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupClickListeners() {
        manager_layout.setOnClickListener { presenter.contactManager() }
        myprofile_change_profile_image.setOnClickListener { presenter.onChangeProfileImageClicked() }

        // Each long-click handler returns true to consume the event, so no ordinary click follows
        // the copy.
        email_details_layout.setOnLongClickListener {
            presenter.copyEmail()
            true
        }

        work_phone_layout.setOnLongClickListener {
            presenter.copyWorkPhone()
            true
        }

        mobile_layout.setOnLongClickListener {
            presenter.copyMobile()
            true
        }
    }

    override fun setManagerProfile(managerProfile: PersonProfile, person: Person) {
        // Both the manager header and its row start hidden in this view's flow and are shown only
        // once a manager profile arrives.
        manager_header.visibility = View.VISIBLE
        manager_layout.visibility = View.VISIBLE
        managerName.text = managerProfile.fullName
        managerJobTitle.text = managerProfile.jobTitle
        ImageHelper.loadAssetImage(managerImage, managerProfile.assetId, 5, R.drawable.person_silhouette)
    }

    // The value's parent row is hidden when the text is null or empty, e.g. Extension with ""
    // hides the row around myprofile_extension_value; a null view leaves everything unchanged.
    override fun setProfileField(field: ProfileField, it: String?) {
        val view = getProfileFieldView(field)
        view?.text = it
        (view?.parent as View?)?.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun getProfileFieldView(field: ProfileField): TextView? {
        // The when is exhaustive over ProfileField, so a new constant fails to compile here until
        // it is mapped to a view.
        return when (field) {
            ProfileField.Email -> myprofile_email_value
            ProfileField.WorkPhone -> myprofile_work_phone_value
            ProfileField.Extension -> myprofile_extension_value
            ProfileField.Mobile -> myprofile_mobile_value
            ProfileField.PrimaryDept -> myprofile_department_value
            ProfileField.PrimaryCompany -> myprofile_company_value
            ProfileField.PrimaryLocation -> myprofile_main_location_value
        }
    }
}
