/*
 * Holds app-wide settings and shared handles in one singleton. Reading prefs, prefsEditor, db or
 * fDatabase before it is assigned throws UninitializedPropertyAccessException, so each must be set
 * before first use.
 */
package com.raldenor.cakerecipes.objects

import android.content.SharedPreferences

import com.google.firebase.database.DatabaseReference
import com.raldenor.cakerecipes.other.DatabaseHandler

object SharedPrefValues {
    var imageServer = ""
    var firstinstall = 0
    var ratingVar = 0
    var premiumuser = 0
    var lang = "en"
    var categoryimageServer = ""
    var contentServer = ""
    var lastCheckServer: Long = 0
    var themeint = 0
    lateinit var prefs: SharedPreferences
    lateinit var prefsEditor: SharedPreferences.Editor
    lateinit var db: DatabaseHandler
    lateinit var fDatabase: DatabaseReference
}
