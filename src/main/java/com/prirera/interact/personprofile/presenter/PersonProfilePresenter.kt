package com.prirera.interact.personprofile.presenter

import android.content.Context
import android.content.Intent

import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.GiveAwardsActivity
import com.prirera.interact.activities.PersonProfileInfo
import com.prirera.interact.awards.models.MyProfileRewardsStats
import com.prirera.interact.extensions.sanitize
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.IProfileHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.personprofile.FollowPerson
import com.prirera.interact.personprofile.PersonProfile
import com.prirera.interact.personprofile.PersonProfileView
import com.prirera.interact.personprofile.UnFollowPerson
import com.prirera.interact.personprofile.viewimpls.ProfileField

/**
 * Presenter for a Person Profile
 */
class PersonProfilePresenter(
    private val context: Context
    ) : BasePresenter<PersonProfileView>(), IPersonProfilePresenter {


    /**
     * Services
     */
    private val personService = ServiceLocator.Instance.require(IPersonService::class.java)
    /**
     * Resolved once when the presenter is constructed, so the locator must already hold these
     * registrations.
     */
    private val profileHelper = ServiceLocator.Instance.require(IProfileHelper::class.java)
    private val analyticsService = ServiceLocator.Instance.require(IAnalyticsService::class.java)

    /**
     * State
     */
    private lateinit var personProfile: PersonProfile
    /**
     * Assigned only after the profile fetch and then the rewards fetch both complete.
     */
    private lateinit var myProfileRewardsStats: MyProfileRewardsStats
    /**
     * Stays false until the mobile settings callback in bindProfileDetails runs, so sendEmail does
     * nothing before then.
     */
    private var quickEmailEnabled = false

    /**
     * Takes care of binding the view elements
     * To our data model.
     */
    private fun bindProfileDetails(){
        // With no attached view the whole binding is skipped, including the settings fetch that
        // sets quickEmailEnabled.
        view?.let {
            // personProfile must already be assigned; loadPerson calls this only after storing the
            // fetched profile, and an earlier read throws UninitializedPropertyAccessException.
            it.showProfileField(ProfileField.Name, personProfile.fullName)
            it.showProfileField(ProfileField.Job, personProfile.jobTitle)

            // Fetch mobile settings to show right action button(s)
            ServiceLocator.Instance.require(IWidgetService::class.java).mobileSettings.onSuccess { task ->
                // Get settings
                val settings = task.result

                // Should show?
                if (settings.showFollowUnfollow) {
                    // Yes
                    it.showFollowButton()

                    // Already following?
                    if (personProfile.isFollowing){
                        // Yes
                        it.showFollowing()
                    }
                }

                // Store flag
                quickEmailEnabled = settings.quickEmailEnabled

                // Show email?
                if (quickEmailEnabled && !personProfile.email.isNullOrEmpty()){
                    // yes
                    it.showEmailButton()
                }
            }

            // Is phone number available
            it.setCallVisible(!(personProfile.mobile.isNullOrBlank() && personProfile.workPhone.isNullOrBlank()))
        }
    }

    /**
     * Image bind.
     */
    private fun bindProfileImage(){
        // No fixed asset
        if (!ImageHelper.isFixedResourceAsset(personProfile.assetId)){
            // Display image
            view?.setProfileImage(personProfile.assetId)
        }else{
            // Placeholder image
            view?.showPlaceholderImage()
        }
    }

    /**
     * User clicked on the email button.
     */
    override fun sendEmail(){
        // Verify mobiles settings
        if (quickEmailEnabled){
            // Runs only when quick email was enabled by the mobile settings; otherwise the tap is
            // ignored.
            profileHelper.sendEmail(context, personProfile.email)
        }
    }

    /**
     * User wants to give awards to someone
     */
    override fun giveAwards(){
        // Start giving awards activity
        val intent = Intent(context, GiveAwardsActivity::class.java)

        // The profile is passed as a JSON string under "person_profile", so the receiving activity
        // must read the same key. The PersonProfileInfo arguments are positional and must keep the
        // constructor's order.
        intent.putExtra("person_profile", AssetsHelper.toJson(
                PersonProfileInfo(
                        personProfile.fullName,
                        personProfile.firstName,
                        personProfile.jobTitle,
                        personProfile.assetId,
                        personProfile.id)))

        // The context may not be an Activity, and starting an activity from a non-Activity context
        // without FLAG_ACTIVITY_NEW_TASK throws an AndroidRuntimeException.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * Very first loading of the person profile
     */
    fun loadPerson(personID: String){
        // Fetch profile
        personService.fetchPersonProfile(personID.toInt()).onSuccess {
            // When done extract stored profile
            personProfile = it.result

            // Fill in picture
            bindProfileImage()

            // Fill in details
            bindProfileDetails()

            // Track action
            analyticsService.trackViewProfile(personID)

            // Fetch rewards stats
            MyProfileRewardsStats().get(personProfile.id.toString()).continueWith {
                // Store user its rewards stats
                myProfileRewardsStats = it.result

                // Show give awards?
                if (myProfileRewardsStats.displayGiveRewardPoints == true){
                    // yes
                    view?.showGiveAwardsButton()
                }
            }
        }
    }

    /**
     * User clicked on the call button.
     */
    override fun onCallClicked(){
        // Grab ready phone numbers
        val workPhone = personProfile.workPhone.sanitize()
        // A number that is empty after sanitizing counts as absent. If both are absent, nothing
        // happens.
        val mobilePhone = personProfile.mobile.sanitize()

        // Both are available?
        if (workPhone.isNotEmpty() && mobilePhone.isNotEmpty()){
            // Let the user choose a number
            view?.showCallOptions(workPhone, mobilePhone)
        }
        // Try work phone
        else if (workPhone.isNotEmpty()){
            // Call work number
            callNumber(workPhone)
        }
        // Try mobile
        else if (mobilePhone.isNotEmpty()){
            // Call mobile
            callNumber(mobilePhone)
        }
    }

    /**
     * User clicked unfollow button
     */
    override fun unfollow(){
        // Call the proper service
        UnFollowPerson().get(personProfile.id.toString()).continueWith {
            // Update profile, and rebind once the refetched profile is in
            personService.refreshPersonProfile(personProfile.id!!)
            personService.fetchPersonProfile(personProfile.id!!)?.onSuccess { fresh ->
                personProfile = fresh.result
                bindProfileDetails()
            }
        }
    }


    /**
     * User clicked follow button
     */
    override fun follow(){
        // Call the proper service
        FollowPerson().get(personProfile.id.toString()).continueWith {
            // Update profile, and rebind once the refetched profile is in
            personService.refreshPersonProfile(personProfile.id!!)
            personService.fetchPersonProfile(personProfile.id!!)?.onSuccess { fresh ->
                personProfile = fresh.result
                bindProfileDetails()
            }
        }
    }

    /**
     * User clicked to call profile
     */
    override fun callNumber(number: String){
        // Call number
        profileHelper.dialPhone(context, number)
    }
}
