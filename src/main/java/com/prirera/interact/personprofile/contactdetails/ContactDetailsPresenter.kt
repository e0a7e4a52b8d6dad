/*
 * Loads one person's profile through IPersonService. The fetch's continuation stores it, pushes
 * each contact field to the attached view, looks up the manager and passes on the additional
 * fields. The copy, dial, email and manager actions all read the stored personProfile, so calling
 * them before that continuation has run throws on the lateinit property. Each view call goes
 * through view?, so a detached view receives nothing.
 */
package com.prirera.interact.personprofile.contactdetails

import android.content.Context
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.IProfileHelper
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.myprofile.ProfileField
import com.prirera.interact.personprofile.PersonProfile

class ContactDetailsPresenter(
        private val context: Context
) : BasePresenter<ContactDetailsView>(), IContactDetailsPresenter {
    private lateinit var personProfile: PersonProfile
    private val personService: IPersonService = ServiceLocator.Instance.require(IPersonService::class.java)
    private val profileHelper: IProfileHelper = ServiceLocator.Instance.require(IProfileHelper::class.java)

    private fun populateFields() {
        view?.run {
            showProfileField(ProfileField.Email, personProfile.email)
            showProfileField(ProfileField.WorkPhone, personProfile.workPhone)
            showProfileField(ProfileField.Extension, personProfile.phoneExtension)
            showProfileField(ProfileField.Mobile, personProfile.mobile)

            showProfileField(
                    ProfileField.PrimaryDept,
                    personProfile.primaryDepartment)

            showProfileField(
                    ProfileField.PrimaryCompany,
                    personProfile.primaryCompany)

            showProfileField(
                    ProfileField.PrimaryLocation,
                    personProfile.primaryLocation)
        }
    }

    private fun fetchManagerProfile() {
        // A managerID of 0 is treated as no manager, so no second fetch is made.
        if (personProfile.managerID != 0) {
            val managerProfileTask = personService.fetchPersonProfile(personProfile.managerID)

            managerProfileTask.continueWith {
                val managerProfile = managerProfileTask.result

                view?.showManagerProfile(managerProfile, personProfile)
            }
        }
    }

    override fun copyEmail() {
        // The !! throws a NullPointerException if the profile has no email; the other copy and
        // dial actions behave the same for their fields.
        profileHelper.copyToClipboard(personProfile.email!!)
    }

    override fun copyWorkPhone() {
        profileHelper.copyToClipboard(personProfile.workPhone!!)
    }

    override fun openManagerProfile() {
        EventHandler.openPersonProfile(personProfile.managerID, context)
    }

    override fun dialMobile() {
        dialNumber(personProfile.mobile!!)
    }

    override fun composeEmail() {
        profileHelper.sendEmail(context, personProfile.email)
    }

    override fun dialWorkPhone() {
        dialNumber(personProfile.workPhone!!)
    }

    override fun copyMobile() {
        profileHelper.copyToClipboard(personProfile.mobile!!)
    }

    /**
     * Shared by dialMobile and dialWorkPhone, which pass the number they read from the profile.
     */
    override fun dialNumber(number: String) {
        profileHelper.dialPhone(context, number)
    }

    fun loadPerson(personID: String) {
        // toInt throws NumberFormatException on a non-numeric id; the fragment passes an Int
        // converted to text, so that round trip succeeds.
        val personPid = personID.toInt()

        val profileTask = personService.fetchPersonProfile(personPid)

        profileTask.continueWith {
            // The profile must be set before populateFields and fetchManagerProfile, both of which
            // read it.
            personProfile = profileTask.result

            populateFields()

            fetchManagerProfile()

            view?.setAdditionalInfo(personProfile.additionalFieldsExt)
        }
    }
}
