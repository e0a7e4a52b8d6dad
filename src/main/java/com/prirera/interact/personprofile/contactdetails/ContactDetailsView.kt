/*
 * Contract through which the contact details presenter pushes a loaded profile: single fields with
 * possibly null values, the manager's profile together with the person's, and an optional
 * additional-fields map.
 */
package com.prirera.interact.personprofile.contactdetails

import com.prirera.interact.models.AdditionalFields
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.myprofile.ProfileField
import com.prirera.interact.personprofile.PersonProfile

interface ContactDetailsView : MvpView {
    fun showProfileField(field: ProfileField, value: String?)

    fun showManagerProfile(managerProfile: PersonProfile, profile: PersonProfile)

    fun setAdditionalInfo(fields: Map<AdditionalFields, String>?)
}
