/*
 * Reads the recipient's profile from the "person_profile" JSON extra on the host activity, then
 * fetches the signed-in person's award stats and passes both to the attached view. Control runs
 * from loadRewardsStats into an asynchronous continuation, which stores the stats and only then
 * calls the view setters and sets the toolbar title. The activity must be a GiveAwardsActivity,
 * because the continuation casts it to one.
 */
package com.prirera.interact.awards

import android.app.Activity
import bolts.Continuation
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.GiveAwardsActivity
import com.prirera.interact.activities.PersonProfileInfo
import com.prirera.interact.api.Requestable
import com.prirera.interact.awards.models.MyProfileRewardsStats
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.mvp.BasePresenter

class GiveAwardsPresenter (val activity: Activity): BasePresenter<GiveAwardsView>(), IGiveAwardsPresenter {

    /**
     * Assigned in loadRewardsStats before the fetch starts, so it is set by the time the
     * continuation reads it.
     */
    private lateinit var personProfileInfo: PersonProfileInfo
    /**
     * Assigned only when the fetch returns a non-null result.
     */
    private lateinit var myProfileRewardsStats: MyProfileRewardsStats

    override fun loadRewardsStats() {
        val userProfile = activity.intent.getStringExtra("person_profile")
        //personProfileInfo is read below, so nothing is loaded if the extra is blank
        if(!StringHelper.isBlank(userProfile)) {
            personProfileInfo = AssetsHelper.fromJson(userProfile, PersonProfileInfo::class.java)!!
        } else {
            return
        }
        val rewardsFetcherStrategy: Requestable<MyProfileRewardsStats> = MyProfileRewardsStats()
        // The stats (what there is left to give) are the signed-in person's, not the recipient's.
        val myPersonId = ServiceLocator.Instance.require(IPersonService::class.java).currentPerson.id
        rewardsFetcherStrategy.get(myPersonId.toString()).continueWith(Continuation<MyProfileRewardsStats, Unit> {
            // A null result ends the continuation before any view call, so the screen stays
            // unfilled and the toolbar title is not set.
            myProfileRewardsStats = it.result ?: return@Continuation Unit
            // The view is nullable, so each of these calls is skipped while no view is attached.
            view?.setProfileImage(personProfileInfo.personProfileImage)
            view?.setPersonInfo(personProfileInfo.personFullName, personProfileInfo.personJobTitle)
            view?.setRewards(myProfileRewardsStats.toGive, myProfileRewardsStats.awardTitle, personProfileInfo.personFirstName, personProfileInfo.personId)
            (activity as GiveAwardsActivity).setToolbarTitle(myProfileRewardsStats.awardTitle)
        })
    }
}
