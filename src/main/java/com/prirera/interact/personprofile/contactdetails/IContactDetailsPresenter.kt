package com.prirera.interact.personprofile.contactdetails

/**
 * Actions on the contact details of a person's profile.
 */
interface IContactDetailsPresenter {
    fun copyEmail()
    fun copyWorkPhone()
    fun copyMobile()
    fun composeEmail()
    fun dialMobile()
    fun dialWorkPhone()
    fun dialNumber(number: String)
    fun openManagerProfile()
}
