/*
 * Drives the current user's profile screen: loadPerson fetches the person, stores it, and fills
 * the view's image, contact fields, manager card and additional info. Changing the image goes from
 * the options dialog through permission checks to a camera or gallery intent. The chosen URI
 * passed to setImage is uploaded and assigned to the person, while setImage(null) assigns asset
 * "0" and shows the default image. Copy and contact actions read the stored person, so loadPerson
 * must succeed before they are used.
 */
package com.prirera.interact.myprofile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.getContentProviderUri
import com.prirera.interact.extensions.hasCameraPermission
import com.prirera.interact.extensions.hasReadonlyStoragePermission
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.IImageHelperService
import com.prirera.interact.helpers.IProfileHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.IUploadService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Asset
import com.prirera.interact.models.AssetChange
import com.prirera.interact.models.AssetModelToPassIntoRetrofit
import com.prirera.interact.models.Person
import com.prirera.interact.mvp.BasePresenter

class MyProfilePresenter(val activity: Activity) : BasePresenter<IMyProfileView>(), IMyProfilePresenter {


    private val personService : IPersonService = ServiceLocator.Instance.require(IPersonService::class.java)

    private val profileHelper : IProfileHelper = ServiceLocator.Instance.require(IProfileHelper::class.java)

    private val analyticsService : IAnalyticsService = ServiceLocator.Instance.require(IAnalyticsService::class.java)

    /**
     * Set only by applyPerson; reading it before the first successful fetch throws, because it is
     * lateinit.
     */
    private lateinit var person : Person
    /**
     * False from the start of an upload in setImage until its task chain finishes, whether it
     * succeeds or fails.
     */
    var imageReady : Boolean = true
    /**
     * Holds the URI created in openCamera; the capture intent writes the photo there instead of
     * returning it, so the URI stays readable after the camera returns.
     */
    var imageUri: Uri? = null
        private set

    /**
     * Without camera permission, only the camera-and-storage request is made; the camera is not
     * opened in the same call.
     */
    override fun onTakePhoto() {
        if (!activity.hasCameraPermission()) {
            PermissionsHelper.requestCameraAndStorage(activity)
        } else {
            openCamera()
        }
    }

    override fun onChangeImageFromGallery() {
        if (!activity.hasReadonlyStoragePermission()) {
            PermissionsHelper.requestReadStorage(activity)
        } else {
            openGallery()
        }
    }

    override fun onChangeProfileImageClicked() {
        view?.showPictureOptions()
        analyticsService.trackChangeProfilePicture()
    }

    override fun copyMobile() {
        profileHelper.copyToClipboard(person.mobile!!)
    }

    override fun copyEmail() {
        profileHelper.copyToClipboard(person.email!!)
    }

    override fun copyWorkPhone() {
        profileHelper.copyToClipboard(person.workPhone!!)
    }

    override fun contactManager() {
        EventHandler.openPersonProfile(person.managerID, activity)
    }

    override fun removeImage() {
        deleteImage()
    }

    /**
     * The picked image comes back through the activity's result callback under request code 102.
     */
    fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(intent, 102)
    }

    fun openCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A new picture file is created for each capture and exposed as a content URI, so the
        // camera app can write into it.
        imageUri = (activity.getContentProviderUri(ImageHelper.createPictureFile()))
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        activity.startActivityForResult(cameraIntent, 100)
    }

    fun deleteImage() {
        setImage(null)
    }

    fun loadPerson() {
        val fetch = personService.fetchCurrentPerson()

        fetch.onSuccess {
            applyPerson(fetch.result);
            analyticsService.trackViewMyProfile();
        }
    }

    fun setImage(imageUri: Uri?) {
        val person = personService.currentPerson;
        // Takes the id from personService.currentPerson rather than from the lateinit field.
        val personId = person.id
        val imageService =  ServiceLocator.Instance.require(IImageHelperService::class.java)
        // remove image
        if (imageUri == null) {
            // Removal sends an AssetChange with asset model "0"; the view is reset and the person
            // reloaded only if that request succeeds.
            val assetModel = AssetModelToPassIntoRetrofit("0")

            val assetChange = AssetChange(personId.toString(), assetModel).get()

            assetChange.onSuccess {
                view?.showDefaultImage()
                personService.reloadCurrentPerson()
            }

        } else {
            // add image
            view?.setProgressVisibility(true)
            imageReady = false

            // Add path: resolve the URI to a file, upload its cached copy as an Asset, then point
            // the person at the new asset id. A fault in either request skips the onSuccess steps
            // and goes straight to continueWith.
            val imageFile = imageService.resolveUri(activity, imageUri)

            val t = ServiceLocator.Instance.require(IUploadService::class.java).prepareUpload(imageFile).cachedFile!!

            Asset(t,activity).get().onSuccessTask{
                val assetModelToRetrofit = AssetModelToPassIntoRetrofit(it.result.assetId!!.toString())
                AssetChange(personId.toString(),assetModelToRetrofit).get()
            }.onSuccess{
                // The bitmap is loaded from the local file, so the view updates without another
                // download.
                val bitmap = imageService.loadBitmap(activity, imageFile)
                view?.setImageBitmap(bitmap)
                personService.reloadCurrentPerson()
                analyticsService.trackSaveProfilePicture()
            }.continueWith {
                if (it.isFaulted) {
                    Toast.makeText(activity, R.string.network_error_message, Toast.LENGTH_LONG).show()
                }
                view?.setProgressVisibility(false)
                imageReady = true
            }
        }
    }

    private fun applyPerson(person: Person) {

        // Must be assigned before the populate calls, since each of them reads this.person.
        this.person = person;

        populateImage()
        populateFields()
        loadManagerProfile()
        populateAdditionalInfo()
    }

    private fun populateFields() {
        // With no attached view, the whole method returns, and the header and image-edit
        // visibility are skipped too.
        val view = view ?: return
        view.setProfileField(ProfileField.Email, person.email)
        view.setProfileField(ProfileField.WorkPhone, person.workPhone)
        view.setProfileField(ProfileField.Extension, person.extension)
        view.setProfileField(ProfileField.Mobile, person.mobile)
        view.setProfileField(ProfileField.PrimaryDept, person.primaryDepartment)
        view.setProfileField(ProfileField.PrimaryCompany, person.primaryCompany)
        view.setProfileField(ProfileField.PrimaryLocation, person.primaryLocation)
        view.showContactDetailsHeader()

        // Whether the change-image button shows comes from the widget service's mobile settings,
        // applied when that fetch succeeds.
        ServiceLocator.Instance.require(IWidgetService::class.java).mobileSettings.onSuccess {
            val canEdit = it.result.canEditProfilePicture
            view.setChangeProfileImageVisibility(canEdit)
        };
    }

    private fun populateAdditionalInfo(){
        val additionalFields = person.additionalFieldsExt

        // A null or empty map leaves the view untouched.
        if (additionalFields != null && !additionalFields.isEmpty()){
            view?.setAdditionalInfo(additionalFields)
        }
    }


    private fun loadManagerProfile(){
        // A managerID of 0 skips the fetch and leaves the manager section unset.
        if (person.managerID != 0)
        {
            val task = personService.fetchPersonProfile(person.managerID)
            task.onSuccess {
                val managerProfile = task.result
                // The view is read again on completion because it may have detached while the
                // fetch ran.
                val view = view ?: return@onSuccess
                view.setManagerProfile(managerProfile, person)
            }
        }
    }

    private fun populateImage() {
        // Fixed resource asset ids are not loaded; the view shows its default image instead.
        if(!ImageHelper.isFixedResourceAsset(person.assetId)){
            view?.setImageAssetId(person.assetId)
        }
        else{
            view?.showDefaultImage()
        }
    }
}
