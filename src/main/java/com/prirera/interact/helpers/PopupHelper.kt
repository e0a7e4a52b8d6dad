/*
 * Shows simple AlertDialogs: a message with OK, a titled message, a yes/no question, and an
 * OK/cancel prompt that runs an action. Each builder makes a cancelable dialog, shows it, then
 * applyButtonColors tints its buttons with the tenant accent color. The show must come first,
 * because AlertDialog.getButton returns null until the dialog has been shown.
 */
package com.prirera.interact.helpers

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService

@Suppress("unused")
object PopupHelper {

    @JvmStatic
    fun showMessage(context: Context, message: String) {
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(
                R.string.btnOk
            ) { di, _ -> di.dismiss() }
            .setCancelable(true)
            .create()
        dialog.show()
        applyButtonColors(dialog)
    }

    @JvmStatic
    fun showMessageYesNo(context: Context, message: String, positiveRunnable: Runnable) {
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(context.getString(R.string.yes)) { _, _ -> positiveRunnable.run() }
            .setNegativeButton(context.getString(R.string.no)) { di, _ -> di.dismiss() }
            .setCancelable(true)
            .create()
        dialog.show()
        applyButtonColors(dialog)
    }

    /**
     * Leaves the default colors when there is no tenant info or no tenant colors. The null-safe
     * calls cover dialogs with no negative button, such as the OK-only ones, where getButton
     * returns null.
     */
    private fun applyButtonColors(dialog: AlertDialog) {
        val tenantInfoService = ServiceLocator.Instance
            .require(ITenantInformationService::class.java)
        val tenantInfo = tenantInfoService.getTenantInfo() ?: return
        val tenantColors = tenantInfo.tenantColors ?: return

        val accentColor = tenantColors.accentColor

        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton?.setTextColor(accentColor)

        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton?.setTextColor(accentColor)
    }

    /**
     * Takes string resource ids for both the title and the message.
     */
    @JvmStatic
    fun showMessage(
        context: Context,
        @StringRes resTitle: Int,
        @StringRes resMessage: Int
    ) {
        val dialog = AlertDialog.Builder(context)
            .setTitle(resTitle)
            .setMessage(resMessage)
            .setPositiveButton(
                R.string.btnOk
            ) { di, _ -> di.dismiss() }
            .setCancelable(true)
            .create()
        dialog.show()
        applyButtonColors(dialog)
    }

    @JvmStatic
    fun showMessage(
        context: Context,
        @StringRes resMessage: Int
    ) {
        val dialog = AlertDialog.Builder(context)
            .setMessage(resMessage)
            .setPositiveButton(
                R.string.btnOk
            ) { di, _ -> di.dismiss() }
            .setCancelable(true)
            .create()
        dialog.show()
        applyButtonColors(dialog)
    }

    @JvmStatic
    fun showMessage(context: Context, message: String, positiveRunnable: Runnable) {
        val dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(
                R.string.btnOk
            ) { _, _ -> positiveRunnable.run() }
            .setNegativeButton(
                R.string.cancel
            ) { di, _ -> di.dismiss() }
            .setCancelable(true)
            .create()
        dialog.show()
        applyButtonColors(dialog)
    }
}
