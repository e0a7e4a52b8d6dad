/*
 * Models a person's profile as returned by getMyPerson, which getCall uses whatever params are
 * passed. String fields are nullable and stay null when the JSON lacks their key, while the
 * numeric ids start at 0.
 */
package com.prirera.interact.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class Person : Requestable<Person>() {
    /**
     * Free-form extra profile values keyed by name, all as strings. Expose only matters if the
     * Gson instance is built to skip fields that lack it.
     */
    @Expose
    @SerializedName("AdditionalFields")
    var additionalFields: Map<String, String>? = null

    /**
     * Has no SerializedName, so it is not filled from any of the PascalCase keys. Its map is keyed
     * by AdditionalFields rather than by plain strings.
     */
    var additionalFieldsExt: Map<AdditionalFields, String>? = null
    @SerializedName("AssetId")
    var assetId: Int = 0
    @SerializedName("Email")
    var email: String? = null

    @SerializedName("ExpertiseUrl")
    var expertiseURL: String? = null

    @SerializedName("Extension")
    var extension: String? = null
    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("FollowersUrl")
    var followersURL: String? = null
    @SerializedName("FullName")
    var fullName: String? = null
    @SerializedName("Id")
    var id: Int = 0

    @SerializedName("ImageUrl")
    var imageURL: String? = null

    @SerializedName("InterestsUrl")
    var interestsURL: String? = null
    /**
     * Nullable, so it has three states: true, false, or null when the response omits IsMe.
     */
    @SerializedName("IsMe")
    var isMe: Boolean? = null

    @SerializedName("JobDescription")
    var jobDescription: String? = null

    @SerializedName("JobTitle")
    var jobTitle: String? = null

    @SerializedName("LastName")
    var lastName: String? = null

    @SerializedName("Manager")
    var manager: String? = null
    @SerializedName("ManagerId")
    var managerID: Int = 0

    @SerializedName("Mobile")
    var mobile: String? = null

    @SerializedName("PrimaryCompany")
    var primaryCompany: String? = null

    @SerializedName("PrimaryDepartment")
    var primaryDepartment: String? = null

    @SerializedName("PrimaryLocation")
    var primaryLocation: String? = null

    @SerializedName("WorkPhone")
    var workPhone: String? = null

    override fun getCall(api: INetworkApi, vararg params: String): Call<Person> {
        return api.getMyPerson()
    }
}
