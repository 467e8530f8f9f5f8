/*
 * Launches the language screen and checks that its view tree shows the Spanish string from the
 * compiled resources.
 */
package com.raldenor.cakerecipes

import com.raldenor.cakerecipes.activities.LanguageActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildTest {
    @Test
    fun anActivityOpensWithItsLayoutAndStrings() {
        val activity = launch<LanguageActivity>()
        assertTrue(texts(activity.window.decorView).contains(app.getString(R.string.spanish)))
    }
}
