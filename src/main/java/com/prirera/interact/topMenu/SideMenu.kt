/*
 * Gson-mapped side menu response loaded through Requestable. getCall requests it by the numeric id
 * in the first parameter, and normalise drops Administration areas before cleaning the items of
 * each remaining area.
 */
package com.prirera.interact.topMenu

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/**
 * Represents the side menu.
 */
class SideMenu : Requestable<SideMenu>() {
    @SerializedName("Type")
    var type = ""

    @SerializedName("Areas")
    var areas = ArrayList<SideMenuArea>()

    private val admin = "Administration"

    /** Remove any area of type "Administration". **/
    private fun removeAdmin() {
        areas.removeAll {
            it.type == admin
        }
    }

    override fun getCall(api: INetworkApi, vararg params: String): Call<SideMenu> {
        // Throws if no parameter is given or the first one is not an integer.
        return api.getSideMenu(params[0].toInt())
    }

    public override fun normalise() {
        removeAdmin()
        for (area in areas) {
            area.normaliseItems()
        }
    }
}
