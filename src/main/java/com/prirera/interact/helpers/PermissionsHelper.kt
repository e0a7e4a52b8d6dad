/*
 * Checks and requests the runtime permission sets used for camera, storage, audio and biometrics.
 * The check methods join results with bitwise or: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is
 * -1, so the result stays 0 only when every permission in the set is granted. The request methods
 * return at once, and each passes a distinct request code that comes back in the activity's
 * permission result callback, where allGranted can test the grant array.
 */
package com.prirera.interact.helpers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionsHelper {

    fun hasCameraAndStoragePermissions(context: Context): Boolean {
        var permission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        // Granted (0) or denied (-1) gives -1, so any one denial makes the check false.
        permission = permission or ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        permission = permission or ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        return permission == PackageManager.PERMISSION_GRANTED
    }

    fun hasBiometricPermission(context: Context): Boolean {
        // USE_BIOMETRIC exists from API 28 (P); on older versions the method returns true without
        // checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val biometricPermissionGranted =
                ContextCompat.checkSelfPermission(context, Manifest.permission.USE_BIOMETRIC)
            return biometricPermissionGranted == PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    /**
     * Checks only the read permission, unlike hasStoragePermissions, which needs read and write.
     */
    fun hasReadStoragePermission(context: Context): Boolean {
        val permission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        return permission == PackageManager.PERMISSION_GRANTED
    }

    fun hasStoragePermissions(context: Context): Boolean {
        var permission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        permission = permission or ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        return permission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Needs all four permissions: audio, camera, write and read storage.
     */
    fun hasMediaPermissions(context: Context): Boolean {
        var permission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        )
        permission = permission or ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        )
        permission = permission or ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        permission = permission or ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        return permission == PackageManager.PERMISSION_GRANTED
    }

    fun requestStoragePermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            101
        )
    }

    fun requestCameraAndStorage(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            100
        )
    }

    fun requestMediaPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            103
        )
    }

    fun requestReadStorage(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            102
        )
    }

    /**
     * An empty array, which the platform gives when the request is interrupted, counts as not
     * granted.
     */
    fun allGranted(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) return false
        return grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
