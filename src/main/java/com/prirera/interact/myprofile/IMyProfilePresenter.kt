package com.prirera.interact.myprofile

interface IMyProfilePresenter {

    fun onTakePhoto()

    fun onChangeImageFromGallery()

    /**
     * Called when the view stops, so content is hidden and the analytics session ends.
     */
    fun onViewStopped();

    fun copyMobile()

    fun copyEmail()

    fun copyWorkPhone()

    fun contactManager()

    fun removeImage()
}
