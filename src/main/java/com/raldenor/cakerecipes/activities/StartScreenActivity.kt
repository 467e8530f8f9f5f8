package com.raldenor.cakerecipes.activities

import android.content.Intent
import android.os.Bundle

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.objects.SharedPrefValues

/**
 * The app's start. Reads the content, image and category image server addresses from the Realtime
 * Database when none are stored or they are older than a week, then opens the language screen on
 * the first run and the home screen after that.
 */
class StartScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_screen)

        // Set on every start, before readServers may use it.
        SharedPrefValues.fDatabase = FirebaseDatabase.getInstance(getString(R.string.firebase_database_url)).reference
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week; an empty contentServer means no address
        // was ever stored.
        if (SharedPrefValues.contentServer == "" || System.currentTimeMillis() - SharedPrefValues.lastCheckServer > 604800000L) {
            readServers()
        } else {
            openNextScreen()
        }
    }

    fun readServers() {
        SharedPrefValues.fDatabase.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                SharedPrefValues.prefsEditor.putString("contentServer", snapshot.child("contentServer").value.toString())
                SharedPrefValues.prefsEditor.putString("imageServer", snapshot.child("imageServer").value.toString())
                SharedPrefValues.prefsEditor.putString("categoryimageServer", snapshot.child("categoryimageServer").value.toString())
                SharedPrefValues.prefsEditor.putLong("lastCheckServer", System.currentTimeMillis())
                // commit writes the values at once, before the next screen opens.
                SharedPrefValues.prefsEditor.commit()
                openNextScreen()
            }

            override fun onCancelled(error: DatabaseError) {
                // Addresses stored earlier still serve when the database can't be reached.
                if (SharedPrefValues.contentServer != "") {
                    openNextScreen()
                    return
                }
                val builder = MaterialAlertDialogBuilder(this@StartScreenActivity, R.style.CustomAlertDialog)
                builder.setTitle(getString(R.string.connection_error))
                builder.setMessage(getString(R.string.please_connect_and_retry))
                // Not cancelable, so Retry, which starts another read, is the only way on.
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.retry)) { dialog, which ->
                    readServers()
                }
                builder.show()
            }
        })
    }

    fun openNextScreen() {
        // No language was ever chosen on the first run.
        val next = if (SharedPrefValues.lang == "") LanguageActivity::class.java else HomeActivity::class.java
        val intent = Intent(this, next)
        // The notification extra is passed on, as null when the start intent has none.
        intent.putExtra("notification", getIntent().getStringExtra("notification"))
        startActivity(intent)
        // Finished so Back does not return to the start screen.
        finish()
    }
}
