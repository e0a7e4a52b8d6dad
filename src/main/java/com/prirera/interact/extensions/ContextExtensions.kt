/*
 * Context helpers: permission checks forwarded to PermissionsHelper, a FileProvider URI builder,
 * and an activity launcher that adds a new-task flag for one particular context.
 */
package com.prirera.interact.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.interfaces.IContextService
import java.io.File

fun Context.hasCameraPermission(): Boolean
    = PermissionsHelper.hasCameraAndStoragePermissions(this)

fun Context.hasReadonlyStoragePermission(): Boolean
    = PermissionsHelper.hasReadStoragePermission(this)

fun Context.hasStoragePermission(): Boolean
    = PermissionsHelper.hasStoragePermissions(this)

fun Context.hasVideoPermission(): Boolean
    = PermissionsHelper.hasMediaPermissions(this)

/**
 * The authority is the package name plus ".provider"; for example, com.example.app gives
 * com.example.app.provider, which must match the authority of a FileProvider declared for the app.
 */
fun Context.getContentProviderUri(file: File): Uri
    = FileProvider.getUriForFile(
        this, packageName + ".provider", file)

fun Context.safeStartActivity(intent : Intent){
    // Adds FLAG_ACTIVITY_NEW_TASK only when the receiver equals the context from IContextService;
    // any other context starts the intent unchanged.
    if (this == ServiceLocator.Instance.require(IContextService::class.java).context) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}
