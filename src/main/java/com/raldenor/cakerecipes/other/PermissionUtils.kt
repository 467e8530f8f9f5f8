package com.raldenor.cakerecipes.other

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtils {
    /**
     * Asks for the permission only while it is not granted; the answer arrives in the activity's
     * onRequestPermissionsResult under requestCode.
     */
    fun requestPermission(activity: Activity, requestCode: Int, permission: String) {
        // When already granted nothing is asked and no result arrives.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }
}
