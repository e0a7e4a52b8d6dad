/*
 * Holds one person's profile, with each field mapped by Gson from the JSON name in its annotation.
 * The class is also its own request, fetching by the id parsed from the first string parameter.
 * The follow and unfollow requests return this same type.
 */
package com.prirera.interact.personprofile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.models.AdditionalFields
import retrofit2.Call

class PersonProfile : Requestable<PersonProfile>() {

    @SerializedName("Id")       var id: Int?             = null
    /**
     * Typed as a String, unlike the Boolean isFollowing.
     */
    @SerializedName("IsMe")     var isMe: String?       = null
    @Expose @SerializedName("AdditionalFields") var additionalFields: Map<String, String>? = null
    /**
     * No JSON name is declared here, so the "AdditionalFields" key fills additionalFields instead.
     * This map, keyed by AdditionalFields objects, is the one addAdditionalFields renders, and
     * nothing in this class sets it.
     */
    var additionalFieldsExt: Map<AdditionalFields, String>? = null
    @SerializedName("FirstName")    var firstName: String?    = null
    @SerializedName("LastName")     var lastName: String?     = null
    @SerializedName("FullName")     var fullName: String?     = null
    @SerializedName("Email")        var email: String?        = null
    /**
     * Counters and flags such as this one are non-null and start at 0 or false rather than null.
     */
    @SerializedName("Following")    var following: Int        = 0
    @SerializedName("IsFollowing")  var isFollowing: Boolean  = false
    @SerializedName("Followers")    var followers: Int        = 0
    @SerializedName("ImageUrl")     var imageUrl: String?     = null
    @SerializedName("JobTitle")     var jobTitle: String?     = null
    @SerializedName("InfluenceScore")   var influenceScore: Int   = 0

    // extended data
    @SerializedName("PrimaryCompany")     var primaryCompany: String?     = null
    @SerializedName("PrimaryDepartment")  var primaryDepartment: String?  = null
    @SerializedName("PrimaryLocation")    var primaryLocation: String?    = null
    @SerializedName("Mobile")             var mobile: String?             = null
    @SerializedName("WorkPhone")          var workPhone: String?          = null
    @SerializedName("Extension")          var phoneExtension: String?     = null
    @SerializedName("ManagerId")          var managerID: Int              = 0
    @SerializedName("AssetId")            var assetId: Int                = 0

    /**
     * A missing or non-numeric first parameter throws before any call is built.
     */
    override fun getCall(
        api: INetworkApi,
        vararg params: String
    ): Call<PersonProfile> = api.getPersonProfile(personId = params[0].toInt())

}
