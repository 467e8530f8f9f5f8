/*
 * Checks the settings screen with the app started in German: the values it shows, the rows that
 * open other screens, the notifications toggle and the themes. isLight reads isLightTheme from an
 * activity's theme and recycles the TypedArray. opened gives the class name of the next started
 * intent.
 */
package com.raldenor.cakerecipes

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.firebase.messaging.FirebaseMessaging
import com.raldenor.cakerecipes.activities.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() = startedApp(lang = "de")

    private fun isLight(a: Activity) =
        a.theme.obtainStyledAttributes(intArrayOf(androidx.appcompat.R.attr.isLightTheme)).run { getBoolean(0, false).also { recycle() } }

    private fun opened() = nextStarted()!!.component!!.className

    @Test
    fun showsTheStoredLanguageThemeNotificationsAndRecipeCount() {
        // themeint 2 reads as Dark, firebase_notification 1 as On, the one stored recipe as the
        // count 1, and lang de as German.
        prefs().edit().putInt("themeint", 2).putInt("firebase_notification", 1).commit()
        db().addYourRecipe("Tart", "", "", "[]", "[]", "", "", "", "{}", "{}", "")
        val s = launch<SettingsActivity>()
        assertEquals(listOf("German", "Dark", "On", "1"), listOf(s.languageValueTextView, s.themeValueTextView,
            s.notificationValueTextView, s.yourRecipesValueTextView).map { it.text.toString() })
    }

    @Test
    fun theRowsOpenTheirScreensAndAdPersonalizationIsForNonPremiumOnly() {
        val s = launch<SettingsActivity>()
        s.languageLinearLayout.performClick()
        assertEquals(LanguageActivity::class.java.name, opened())
        s.membershipLinearLayout.performClick()
        assertEquals(PurchaseActivity::class.java.name, opened())
        s.privacyPolicyLinearLayout.performClick()
        // The privacy policy row starts a view intent rather than an app screen.
        assertEquals(Intent.ACTION_VIEW, nextStarted()!!.action)
        assertEquals(View.VISIBLE, s.adPersonalizationLinearLayout.visibility)

        prefs().edit().putInt("premiumuser", 1).commit()
        // Ad personalization shows for a free user and is hidden on a new screen once premiumuser
        // is 1.
        assertEquals(View.GONE, launch<SettingsActivity>().adPersonalizationLinearLayout.visibility)
    }

    @Test
    fun theNotificationsRowTogglesBothTopicsAndTheStoredState() {
        FirebaseMessaging.clearSubscribedTopics()
        prefs().edit().putInt("firebase_notification", 0).commit()
        val s = launch<SettingsActivity>()
        // Each tap flips the state: first to 1 with both German topics subscribed, then back to 0
        // with none.
        for ((stored, topics, label) in listOf(Triple(1, setOf("recipe_de", "cakerecipes_recipe_de"), "On"), Triple(0, setOf(), "Off"))) {
            s.notificationsLinearLayout.performClick()
            // The test waits until the row is clickable again, so the next pass's tap reaches it.
            waitFor { prefs().getInt("firebase_notification", -1) == stored && s.notificationsLinearLayout.isClickable }
            assertEquals(topics, FirebaseMessaging.getSubscribedTopics())
            assertEquals(label, s.notificationValueTextView.text.toString())
        }
    }

    @Test
    fun eachThemeChoiceIsStoredAndRestartsTheAppAtHome() {
        for ((option, value) in listOf(R.id.theme0 to 0, R.id.theme1 to 1, R.id.theme2 to 2)) {
            // Each pass builds a new settings screen, since a theme choice finishes the current
            // one.
            val s = launch<SettingsActivity>()
            s.themeLinearLayout.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
            assertEquals(value, prefs().getInt("themeint", -1))
            assertEquals(app.getString(R.string.theme_applied), ShadowToast.getTextOfLatestToast())
            assertEquals(HomeActivity::class.java.name, opened())
            assertTrue(s.isFinishing)
        }
    }

    @Test
    fun theStoredThemeAppliesAndTheDefaultFollowsNightMode() {
        // Each triple is night mode, stored theme and whether the theme is light. Theme 0 follows
        // night mode, 1 stays light at night and 2 stays dark by day.
        for ((night, theme, light) in listOf(Triple(false, 0, true), Triple(true, 0, false), Triple(true, 1, true), Triple(false, 2, false))) {
            RuntimeEnvironment.setQualifiers(if (night) "+night" else "+notnight")
            prefs().edit().putInt("themeint", theme).commit()
            // The theme the views are built with (onCreate) and the one onResume sets again.
            val c = Robolectric.buildActivity(SettingsActivity::class.java).create()
            // The message names the case, such as "true 1", so a failure shows which pair broke.
            assertEquals("$night $theme", listOf(light, light), listOf(isLight(c.get()), isLight(c.start().resume().get())))
        }
    }
}
