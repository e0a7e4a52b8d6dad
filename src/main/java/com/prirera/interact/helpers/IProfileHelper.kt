package com.prirera.interact.helpers

import android.content.Context

/**
 * Contact actions on a profile's details; only sendEmail accepts a null address.
 */
interface IProfileHelper{
    fun sendEmail(context: Context, email: String?)
    fun copyToClipboard(text: String)
    fun dialPhone(context: Context,phoneNumber: String)
}
