package com.prirera.interact.myprofile

interface IMyProfilePresenter {

    fun onTakePhoto()

    fun onChangeImageFromGallery()

    /**
     * Called when the change profile image button is tapped: shows the picture options and tracks
     * the change.
     */
    fun onChangeProfileImageClicked();

    fun copyMobile()

    fun copyEmail()

    fun copyWorkPhone()

    fun contactManager()

    fun removeImage()
}
