/*
 * Robolectric tests of the banner ad frame on the settings, detail and favorites screens. A
 * non-premium user must have consent stored after Home opens and then see an AdView in each frame.
 * A premium user must see each frame GONE and empty, and no consent stored.
 */
package com.raldenor.cakerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.raldenor.cakerecipes.activities.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Reads consent_given from its preference file, with false when it was never written.
     */
    private fun consentGiven() = app.getSharedPreferences("ump_standin_consent", Context.MODE_PRIVATE).getBoolean("consent_given", false)

    /**
     * The detail screen is opened for recipe 11.
     */
    private fun screens() = listOf(Intent(app, SettingsActivity::class.java), detailIntent("11"), Intent(app, FavoritesActivity::class.java))

    @Suppress("UNCHECKED_CAST")
    private fun adFrame(i: Intent): FrameLayout =
        Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get().findViewById(R.id.ad_frame)

    @Test
    fun aNonPremiumUserIsAskedForConsentAndSeesBanners() {
        startedApp()
        launch<HomeActivity>()
        // Waits for consent to be stored before any screen is opened.
        waitFor { consentGiven() }
        for (intent in screens()) {
            val frame = adFrame(intent)
            waitFor { frame.visibility == View.VISIBLE }
            // The message names the screen whose first child is not an AdView.
            assertTrue(intent.component!!.shortClassName, frame.getChildAt(0) is AdView)
        }
    }

    @Test
    fun aPremiumUserIsNotAskedForConsentAndSeesNoBanners() {
        startedApp(premium = 1)
        for (intent in screens()) {
            val frame = adFrame(intent)
            assertEquals(intent.component!!.shortClassName, View.GONE, frame.visibility)
            assertEquals(0, frame.childCount)
        }
        // Last, as Home's purchase check stores premiumuser 0 when the billing stand-in has no purchases.
        launch<HomeActivity>()
        assertFalse(consentGiven())
    }
}
