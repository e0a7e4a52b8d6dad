package com.prirera.interact.login

/**
 * Implemented by provider classes relating to the login activities.
 */
interface IBaseMvpProvider {

    /**
     * Called when a task is requested and no activity has been started yet,
     * in order to start it.
     */
    fun start(params: Any?)

    /**
     * Called by the provider in order to close the activity.
     */
    fun dismiss()

    /**
     * Called if a new task is requested while the activity is still open.
     */
    fun showError()

    /**
     * Called by the activity when it has been fully initialized in order to
     * attach it.
     */
    fun attachActivity(act: BaseLoginActivity)

    /**
     * Show pending error dialogs
     */
    fun showPendingDialog()
}
