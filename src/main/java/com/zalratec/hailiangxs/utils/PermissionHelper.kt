/*
 * Asks the user for each permission the manifest declares that the app does not hold yet, then
 * hands control back to the caller.
 */
package com.zalratec.hailiangxs.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import com.blankj.utilcode.util.PermissionUtils

object PermissionHelper {
    /** Asks for the manifest's permissions not granted yet, then calls [onAsked]. */
    fun requestPermissions(activity: Activity, onAsked: () -> Unit) {
        // PermissionUtils.getPermissions reads the permissions declared in the manifest.
        val missing = PermissionUtils.getPermissions().filter { ActivityCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        // Request code 1 is what the activity's result callback receives.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), 1)
        // This runs at once, before the user answers, because requestPermissions only starts the
        // dialog; it also runs when nothing was missing.
        onAsked()
    }
}
