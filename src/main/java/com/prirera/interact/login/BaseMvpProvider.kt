package com.prirera.interact.login

import android.content.Intent
import android.os.Bundle
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IDialogService
import java.lang.ref.WeakReference

/**
 * Base provider relating to a login activity.
 */
abstract class BaseMvpProvider<T> : IBaseMvpProvider {

    //  A reference to the activity.
    private var activityRef: WeakReference<BaseLoginActivity>? = null

    //  Context service.
    protected val contextService = ServiceLocator.Instance.require(IContextService::class.java)

    //  The task source.
    protected var taskSource: TaskCompletionSource<T>? = null
        private set

    //  An activity has been started, and not finished.
    private var started = false

    val task: Task<T>
        get() = requestTask(null)

    /**
     * A new task source is made only when none exists or its task answers isCompleted with true; otherwise
     * every caller gets the same task back.
     */
    fun requestTask(params: Any?): Task<T> {
        var shouldStart = false
        if (taskSource == null || taskSource!!.task.isCompleted) {
            taskSource = TaskCompletionSource<T>()
            shouldStart = true
        }

        if (shouldStart) {

            // The first request starts the activity; a request made while it is still open resets
            // the form and shows an error instead.
            if (!started) {
                started = true
                start(params)
            } else {
                activityRef?.get()?.apply {
                    //  Clear the form
                    resetLogin()
                    //  Show error
                    this@BaseMvpProvider.showError()
                }
            }
        }

        return taskSource!!.task
    }


    //  Dismiss.
    override fun dismiss() {
        // Clearing started first lets the next request launch a fresh activity rather than show an
        // error.
        started = false
        activityRef?.get()?.finish()
        activityRef = null
        if (isTaskPending(taskSource)) {
            taskSource?.setCancelled()
        }
    }

    /**
     * A title or message of -1 means no dialog is pending; both must be zero or more to show.
     */
    private var pendingTitle: Int = -1
    private var pendingMessage: Int = -1
    private var pendingActivityName: String? = ""

    override fun showPendingDialog() {
        if (pendingMessage >= 0 && pendingTitle >= 0) {
            val title = pendingTitle
            val message = pendingMessage
            val activityName = pendingActivityName
            pendingTitle = -1
            pendingMessage = -1
            // Cleared before showing so the same dialog is shown only once.
            pendingActivityName = null
            showDialog(title, message, activityName)
        }
    }

    fun launchActivity(clazz: Class<*>) {
        launchActivity(clazz, null)
    }

    //  Launch activity.
    protected fun launchActivity(clazz: Class<*>, bundle: Bundle?) {
        val activity = contextService.currentActivity
        if (activity != null) {
            val intent = Intent(activity, clazz)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            activity.startActivity(intent)
        } else {
            val intent = Intent(contextService.context, clazz)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            // With no current activity, the application context needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            contextService.context.startActivity(intent)
        }
    }

    override fun attachActivity(act: BaseLoginActivity) {
        activityRef = WeakReference(act)
        // Marks started so that a request while this activity is attached shows an error instead
        // of launching another.
        started = true
    }

    //  Shows the dialog now if the named activity is in front, otherwise keeps it pending.
    fun showDialog(title: Int, message: Int, activityName: String?) {
        val activity = ServiceLocator.Instance.require(IContextService::class.java).currentActivity
        // Only the exact class named by activityName counts; a later call overwrites any dialog
        // already pending.
        if (activity != null && activity.javaClass.canonicalName == activityName) {
            ServiceLocator.Instance.require(IDialogService::class.java)
                .showAlertDialog(title, message)
        } else {
            pendingTitle = title
            pendingMessage = message
            pendingActivityName = activityName
        }
    }

}
