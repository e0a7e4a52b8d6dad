/*
 * Declares the screen side of the my-profile MVP pair: the presenter pushes the profile image,
 * contact fields, additional info, manager profile, picture-options dialog and upload progress
 * into any implementation of this MvpView.
 */
package com.prirera.interact.myprofile

import android.graphics.Bitmap
import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.models.Person
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.personprofile.PersonProfile

interface IMyProfileView : MvpView {
    fun setImageAssetId(id : Int)
    fun setImageBitmap(bitmap : Bitmap)
    fun setProfileField(field: ProfileField, value: String?)
    fun showContactDetailsHeader()
    fun setChangeProfileImageVisibility(visible: Boolean)
    fun setAdditionalInfo(additionalFields : Map<AdditionalFields, String> )
    fun setManagerProfile(managerProfile: PersonProfile, person: Person)
    fun showPictureOptions()
    fun setProgressVisibility(visible : Boolean)
    fun showDefaultImage()

}
