/*
 * Taps each language card in turn and checks that its code is stored under lang, that HomeActivity
 * starts and that the language screen finishes. upShown reads the up arrow from the action bar's
 * DISPLAY_HOME_AS_UP bit.
 */
package com.raldenor.cakerecipes

import androidx.appcompat.app.ActionBar
import com.raldenor.cakerecipes.activities.HomeActivity
import com.raldenor.cakerecipes.activities.LanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private fun LanguageActivity.upShown() = supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0

    @Test
    fun eachCardStoresItsLanguageAndRestartsAtHome() {
        ContentServer.start()
        for ((card, code) in listOf("en", "es", "de", "pt", "fr", "it").withIndex()) {
            val screen = launch<LanguageActivity>()
            // No up button before a language was ever chosen.
            assertEquals(card > 0, screen.upShown())
            // withIndex pairs card 0, language1, with en, on up to card 5, language6, with it.
            listOf(screen.language1, screen.language2, screen.language3, screen.language4, screen.language5, screen.language6)[card].performClick()
            assertEquals(code, prefs().getString("lang", null))
            assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
            assertTrue(screen.isFinishing)
        }
    }
}
