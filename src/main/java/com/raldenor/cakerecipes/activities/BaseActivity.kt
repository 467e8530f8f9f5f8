/*
 * Loads saved settings from the private "pref" store into shared fields of SharedPrefValues,
 * chooses a theme from the saved choice, and builds a DatabaseHandler for the current activity.
 * onCreate and onResume run the same steps, so each subclass that calls super reloads these values
 * whenever it starts or comes back to the foreground.
 */
package com.raldenor.cakerecipes.activities

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.other.DatabaseHandler

/**
 * Open so that app activities can extend it and inherit the settings load and the theme choice.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned first because every following read goes through this shared preferences object.
        SharedPrefValues.prefs = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        SharedPrefValues.themeint = SharedPrefValues.prefs.getInt("themeint", 0)
        SharedPrefValues.prefsEditor = SharedPrefValues.prefs.edit()
        // A missing key returns the "" default, so the non-null assertion only fails if a null
        // string was stored.
        SharedPrefValues.lang = SharedPrefValues.prefs.getString("lang", "")!!
        SharedPrefValues.premiumuser = SharedPrefValues.prefs.getInt("premiumuser", 0)
        SharedPrefValues.firstinstall = SharedPrefValues.prefs.getInt("firstinstall", 0)
        SharedPrefValues.ratingVar = SharedPrefValues.prefs.getInt("ratingVar", 0)
        // A stored timestamp that was never written reads as 0.
        SharedPrefValues.lastCheckServer = SharedPrefValues.prefs.getLong("lastCheckServer", 0)
        SharedPrefValues.categoryimageServer = SharedPrefValues.prefs.getString("categoryimageServer", "")!!
        SharedPrefValues.contentServer = SharedPrefValues.prefs.getString("contentServer", "")!!
        SharedPrefValues.imageServer = SharedPrefValues.prefs.getString("imageServer", "")!!

        // A themeint of 0 follows the system night mode, 1 forces AppTheme and 2 forces DarkTheme.
        // Any other value sets no theme here.
        when (SharedPrefValues.themeint) {
            0 -> {
                // Masking uiMode keeps only the night bits. For example, a value equal to
                // UI_MODE_NIGHT_YES selects DarkTheme.
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> setTheme(R.style.DarkTheme)
                    Configuration.UI_MODE_NIGHT_NO -> setTheme(R.style.AppTheme)
                    // An undefined night mode is treated as light. The empty else branch sets
                    // nothing.
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
                else -> {
                } }
            }
            1 -> setTheme(R.style.AppTheme)
            2 -> setTheme(R.style.DarkTheme)
        }

        // Create DatabaseHandler instance
        SharedPrefValues.db = DatabaseHandler(this)

    }

    /**
     * Repeating the load here picks up values another activity saved while this one was in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        SharedPrefValues.prefs = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        SharedPrefValues.themeint = SharedPrefValues.prefs.getInt("themeint", 0)
        SharedPrefValues.prefsEditor = SharedPrefValues.prefs.edit()
        SharedPrefValues.lang = SharedPrefValues.prefs.getString("lang", "")!!
        SharedPrefValues.premiumuser = SharedPrefValues.prefs.getInt("premiumuser", 0)
        SharedPrefValues.firstinstall = SharedPrefValues.prefs.getInt("firstinstall", 0)
        SharedPrefValues.ratingVar = SharedPrefValues.prefs.getInt("ratingVar", 0)
        SharedPrefValues.lastCheckServer = SharedPrefValues.prefs.getLong("lastCheckServer", 0)
        SharedPrefValues.categoryimageServer = SharedPrefValues.prefs.getString("categoryimageServer", "")!!
        SharedPrefValues.contentServer = SharedPrefValues.prefs.getString("contentServer", "")!!
        SharedPrefValues.imageServer = SharedPrefValues.prefs.getString("imageServer", "")!!

        // Same theme choice as in onCreate, applied again with the freshly read themeint.
        when (SharedPrefValues.themeint) {
            0 -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> setTheme(R.style.DarkTheme)
                    Configuration.UI_MODE_NIGHT_NO -> setTheme(R.style.AppTheme)
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> setTheme(R.style.AppTheme)
                    else -> {
                    }
                }
            }
            1 -> setTheme(R.style.AppTheme)
            2 -> setTheme(R.style.DarkTheme)
        }

        // Create DatabaseHandler instance
        SharedPrefValues.db = DatabaseHandler(this)
    }
}
