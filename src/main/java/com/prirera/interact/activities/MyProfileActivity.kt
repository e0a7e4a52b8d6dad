/*
 * Shows the user's profile screen and lets the user change the profile picture. onCreate builds
 * MyProfileViewImpl and MyProfilePresenter, links them, starts loadPerson, then sets the toolbar
 * title and loads the logo stored under "app_logo". The picture flow uses request codes 100 for
 * the camera and 102 for the gallery, for both permission results and activity results, and both
 * paths lead to CropImageActivity with code 301. The crop result goes to presenter.setImage. Back
 * presses are ignored until the presenter reports imageReady.
 */
package com.prirera.interact.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.myprofile.MyProfilePresenter
import com.prirera.interact.myprofile.MyProfileViewImpl

/**
 * Screen for viewing the user's profile and changing its picture
 */
class MyProfileActivity : BaseMVPActivity() {
    private lateinit var presenter: MyProfilePresenter
    private lateinit var profileView: MyProfileViewImpl
    /**
     * Resolved when the activity is constructed, so the service must be registered before this
     * activity is created.
     */
    private val preferences: ISharedPreferencesService =
        ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

    companion object {}

    // region Activity Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_with_toolbar)

        setupProfileView()

        setupToolbarTitle(findViewById<Toolbar>(R.id.toolbar), R.string.my_profile_title)

        // Set the app's logo to the toolbar
        val appLogoUri = this.preferences.get("app_logo")
        ImageHelper.loadIntoView(this.findViewById<ImageView>(R.id.toolbar_logo), appLogoUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled, and only while the activity is not finishing;
        // cancelled or failed results are dropped.
        if (resultCode == Activity.RESULT_OK && !this.isFinishing) {
            when (requestCode) {
                100 -> {
                    // Relies on the presenter having set imageUri before it launched the camera;
                    // the !! throws if it is null.
                    startCropActivity(presenter.imageUri!!)
                }
                102 -> {
                    val uri = data?.data
                    // Only image MIME types go on to cropping; any other picked file is ignored.
                    val mimeType = FilesHelper.getMimeTypeFromUri(this, uri)
                    if (FilesHelper.isImageMimeType(mimeType)) {
                        startCropActivity(uri!!)
                    }
                }
                301 -> {
                    // The crop result's URI, which may be null, is passed straight to the
                    // presenter.
                    presenter.setImage(data?.data)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Only go back when the presenter allows it
        if (presenter.imageReady) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            100 -> {
                if (PermissionsHelper.allGranted(grantResults)) {
                    presenter.openCamera()
                } else {
                    PopupHelper.showMessage(this,
                        getString(R.string.profile_picture_change_permission_camera_message))
                }
            }
            102 -> {
                if (PermissionsHelper.allGranted(grantResults)) {
                    presenter.openGallery()
                } else {
                    PopupHelper.showMessage(this,
                        getString(R.string.profile_picture_change_permission_gallery_message))
                }
            }
        }
    }

    // endregion

    // region Private Methods

    private fun startCropActivity(uri: Uri) {
        // The source URI goes in the "image_uri" extra, and code 301 routes the result back to
        // onActivityResult.
        val intent = Intent(this, CropImageActivity::class.java)
        intent.putExtra("image_uri", uri)
        startActivityForResult(intent, 301)
    }

    private fun setupProfileView() {
        profileView = MyProfileViewImpl(this)
        // Setup view children
        val container = findViewById<LinearLayout>(R.id.root_container)
        container.addView(profileView)

        // The presenter is attached before loadPerson, which kicks off the profile load.
        presenter = MyProfilePresenter(this)
        presenter.attachView(profileView)
        profileView.setPresenter(presenter)

        // Kickoff start flow
        presenter.loadPerson()
    }

    // endregion
}
