package com.prirera.interact.personprofile

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class UnFollowPerson : Requestable<PersonProfile>() {

    /**
     * params[0] must be the numeric person id. A missing or non-numeric value throws.
     */
    override fun getCall(
        api: INetworkApi,
        vararg params: String
    ): Call<PersonProfile> = api.unfollowPerson(id = params[0].toInt())

}
