package com.raldenor.cakerecipes

import android.content.DialogInterface
import android.content.Intent
import com.raldenor.cakerecipes.activities.HomeActivity
import com.raldenor.cakerecipes.activities.LanguageActivity
import com.raldenor.cakerecipes.activities.StartScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun start(notification: String? = null): StartScreenActivity =
        launch(Intent(app, StartScreenActivity::class.java).putExtra("notification", notification))

    @Test
    fun theFirstStartStoresTheServerAddressesAndOpensTheLanguageScreen() {
        ContentServer.start()
        val start = start()
        waitFor { start.isFinishing }
        assertEquals(ContentServer.base, prefs().getString("contentServer", null))
        assertEquals(ContentServer.base + "images/recipes/", prefs().getString("imageServer", null))
        assertEquals(ContentServer.base + "images/categories/", prefs().getString("categoryimageServer", null))
        assertTrue(System.currentTimeMillis() - prefs().getLong("lastCheckServer", 0) < 60000)
        assertEquals(LanguageActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aLaterStartOpensHomeWithTheNotificationAndHomeListsTheServersCategories() {
        startedApp()
        start("premium")
        val home = nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("premium", home.getStringExtra("notification"))

        val activity = launch<HomeActivity>(home.putExtra("notification", ""))
        waitFor { activity.categoriesRecyclerView.adapter != null }
        assertEquals(listOf("Cakes", "Cupcakes", "Cheesecakes"), activity.categoriesDataList.map { it.categoryname })
    }

    @Test
    fun addressesOlderThanAWeekAreReadAgain() {
        startedApp(contentServer = "http://old.invalid/")
        prefs().edit().putLong("lastCheckServer", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit()
        val start = start()
        waitFor { start.isFinishing }
        assertEquals(ContentServer.base, prefs().getString("contentServer", null))
    }

    @Test
    fun aStartWithTheServerDownAndNothingStoredShowsTheErrorDialogAndRetries() {
        ContentServer.stop()
        val start = start()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.connection_error), dialog.title())
        assertNull(nextStarted())

        ContentServer.start()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { start.isFinishing }
        assertEquals(LanguageActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
