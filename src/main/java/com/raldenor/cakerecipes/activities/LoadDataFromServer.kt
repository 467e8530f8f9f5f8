/*
 * Shows a detail screen's data from a server response, or from the copy stored for the same URL
 * when the response has no "data" field. A fresh response is also saved under its URL with the
 * current time. In both display paths, jsonProcess runs before showResult.
 */
package com.raldenor.cakerecipes.activities

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.objects.SharedPrefValues
import kotlinx.coroutines.Deferred

internal suspend fun loadDataFromServerUpdate(
    result: Deferred<Any?>,
    activity: DetailActivity,
    urlString: String
) {
    // This is a plain substring test on the response text, and a null result becomes the text
    // "null", so it also takes the fallback path.
    if (!result.await().toString().contains("\"data\"")) {
        // Fall back to the cached response when the server gave no data
        if (SharedPrefValues.db.countDataResponse(urlString) != 0) {
            activity.jsonProcess(
                SharedPrefValues.db.getDataResponse(
                    urlString
                )
            )
            activity.showResult()
        } else {
            // With nothing stored there is nothing to display, so the dialog's OK button closes
            // the activity.
            val builder = MaterialAlertDialogBuilder(
                activity, R.style.CustomAlertDialog
            )
            builder.setTitle(activity.getString(R.string.connection_error))
            builder.setMessage(activity.getString(R.string.please_connect_and_retry))
            builder.setPositiveButton(
                activity.getString(R.string.okay)
            ) { dialog, which ->
                activity.finish()
                return@setPositiveButton
            }
            builder.show()
        }
    } else {
        activity.jsonProcess(result.await().toString())
        activity.showResult()
        // The stored row count decides between update and insert, so an existing row for this URL
        // is refreshed rather than added again.
        if (SharedPrefValues.db.countDataResponse(urlString) != 0) {
            SharedPrefValues.db.updateData(
                System.currentTimeMillis(),
                urlString,
                result.await().toString()
            )
        } else {
            SharedPrefValues.db.addData(
                System.currentTimeMillis(), urlString, result.await().toString()
            )
        }
    }
}
