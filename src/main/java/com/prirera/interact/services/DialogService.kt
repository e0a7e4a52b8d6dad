/*
 * Shows AlertDialogs from string resource ids and skips any request whose title and message pair
 * is already on screen or queued. Each request records a key built from the two ids, then posts
 * dialog creation to a Handler. The key is dropped when there is no current activity, on dismiss,
 * on cancel or on a button press. showNoNetworkDialog wraps this in a Bolts task that resolves
 * true on retry and false on cancel, and overlapping calls share one pending task.
 */
package com.prirera.interact.services

import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IDialogService

open class DialogService : IDialogService {
    private val handler = Handler()
    private var noNetworkDialogTcs: TaskCompletionSource<Boolean>? = null
    /**
     * Keys of dialogs queued or shown. A key is added before the post, so an identical request
     * made before the dialog appears is still rejected.
     */
    private val activeDialogKeys = mutableListOf<Long>()

    private fun completeNoNetworkTask(result: Boolean) {
        // The pending check stops a second outcome from completing the source twice, which Bolts
        // rejects with an exception.
        if (isTaskPending(noNetworkDialogTcs)) {
            noNetworkDialogTcs?.setResult(result)
        }
    }

    private fun isDialogShowing(titleRes: Int, messageRes: Int): Boolean {
        val dialogKey = buildDialogKey(titleRes, messageRes)
        return activeDialogKeys.contains(dialogKey)
    }

    override fun showAlertDialog(titleRes: Int, messageRes: Int) {
        if (isDialogShowing(titleRes, messageRes))
            return

        showDialogWithAction(titleRes, messageRes, R.string.btnOk, Runnable {})
    }

    fun showDialogWithAction(titleRes: Int, messageRes: Int, positiveRes: Int, btn1Action: Runnable) {
        showDialogInternal(titleRes, messageRes, positiveRes, btn1Action, 0, null, true)
    }

    fun showDialogWithOptions(titleRes: Int, messageRes: Int, positiveRes: Int, runnable: Runnable?, cancelable: Boolean) {
        showDialogInternal(titleRes, messageRes, positiveRes, runnable, 0, null, cancelable)
    }

    private fun showDialogInternal(titleRes: Int, messageRes: Int, positiveRes: Int, positiveAction: Runnable?,
                                   negativeRes: Int, negativeAction: Runnable?, cancelable: Boolean) {
        if (isDialogShowing(titleRes, messageRes))
            return

        val dialogKey = buildDialogKey(titleRes, messageRes)
        activeDialogKeys.add(dialogKey)

        // Handler() binds to the looper of the thread that built this service, so the dialog is
        // created on that thread after the current message finishes.
        handler.post {
            val contextService = ServiceLocator.Instance.require(IContextService::class.java)
            // With no activity nothing is shown, and the key is removed so that a later identical
            // request is not blocked.
            val activity = contextService.currentActivity ?: run {
                activeDialogKeys.remove(dialogKey)
                return@post
            }

            val themed = ContextThemeWrapper(activity, R.style.AppTheme)
            val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(themed).setMessage(messageRes)
            alertDialogBuilder
                    .setOnDismissListener { _ -> activeDialogKeys.remove(dialogKey) }
                    .setOnCancelListener { _ ->
                        activeDialogKeys.remove(dialogKey)
                        // Cancelling a dialog runs its negative action, if it has one.
                        negativeAction?.run()
                    }

            if (titleRes != 0) {
                alertDialogBuilder.setTitle(titleRes)
            }

            if (positiveRes != 0) {
                alertDialogBuilder.setPositiveButton(positiveRes) { _, _ ->
                    activeDialogKeys.remove(dialogKey)
                    positiveAction?.run()
                }
            }

            if (negativeRes != 0) {
                alertDialogBuilder.setNegativeButton(negativeRes) { _, _ ->
                    activeDialogKeys.remove(dialogKey)
                    negativeAction?.run()
                }
            }

            alertDialogBuilder.setCancelable(cancelable)
            alertDialogBuilder.show()
        }
    }

    override fun showNoNetworkDialog(cancelable: Boolean): Task<Boolean> {
        // A new source is made only once the previous task has completed, so callers arriving
        // while the dialog is up get the same task.
        if (!isTaskPending(noNetworkDialogTcs)) {
            noNetworkDialogTcs = TaskCompletionSource()
        }

        showDialogInternal(R.string.network_error_title, R.string.dialog_no_network_body,
                R.string.btn_retry, Runnable { completeNoNetworkTask(true) },
                if (cancelable) R.string.cancel else 0, Runnable { completeNoNetworkTask(false) }, cancelable)

        return noNetworkDialogTcs!!.task
    }

    /**
     * Show bad tenant configuration dialog.
     * This dialog cannot be dismissed.
     */
    override fun showBadTenantDialog() {
        showDialogWithOptions(0, R.string.dialog_bad_tenant_body, 0, null, false)
    }

    private fun buildDialogKey(titleRes: Int, messageRes: Int): Long {
        // The title id goes in the high 32 bits and the message id in the low bits: title 2 and
        // message 7 give 2 shl 32 = 8589934592, or 7 = 8589934599.
        return titleRes.toLong().shl(32) or messageRes.toLong()
    }
}
