package com.prirera.interact.helpers

import android.content.Context

/**
 * Profile operations by id; only updateProfile accepts a null id.
 */
interface IProfileHelper{
    fun updateProfile(context: Context, profileId: String?)
    fun removeProfile(profileId: String)
    fun showProfile(context: Context,profileId: String)
}
