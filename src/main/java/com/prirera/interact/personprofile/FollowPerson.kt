/*
 * Builds the follow call, parsing the first string parameter as the person id; a missing or
 * non-numeric value throws.
 */
package com.prirera.interact.personprofile

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class FollowPerson : Requestable<PersonProfile>() {

    override fun getCall(
        api: INetworkApi,
        vararg params: String
    ): Call<PersonProfile> = api.followPerson(id = params[0].toInt())

}
