/*
 * Checks the recipe grid: the tap through to a detail, paging, the page cache, ad rows, a locked
 * recipe and the offline error. It also holds assertOpensRecipe, which the other list tests share.
 * grid grants the notification permission, then launches the grid for category 1 in English,
 * titled Cakes, at the address url builds from the stored contentServer preference. ids lists the
 * loaded entries' ids, in which an ad row's entry reads "-".
 */
package com.raldenor.cakerecipes

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.raldenor.cakerecipes.activities.DetailActivity
import com.raldenor.cakerecipes.activities.GridActivity
import com.raldenor.cakerecipes.activities.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** opened is the lists' DetailActivity intent for recipe id. */
fun assertOpensRecipe(opened: Intent?, id: String, title: String) {
    assertEquals(DetailActivity::class.java.name, opened!!.component!!.className)
    // All three extras are compared as one list, so a failure shows url, id and title together;
    // the expected url is the one detailIntent gives for the same id.
    assertEquals(listOf(detailIntent(id).getStringExtra("url"), id, title), listOf("url", "id", "pageTitle").map { opened.getStringExtra(it) })
}

@RunWith(RobolectricTestRunner::class)
class GridTest {
    private fun url() = prefs().getString("contentServer", "") + "recipeapi/recipesgrid.php?categoryid=1&lang=en"
    private fun grid(): GridActivity {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        return launch(Intent(app, GridActivity::class.java).putExtra("url", url()).putExtra("pageTitle", "Cakes"))
    }
    private fun GridActivity.ids() = recipesDataList.map { it.id }
    private fun ids(range: IntRange) = range.map { "$it" }

    @Test
    fun aTappedRecipeOpensItsDetailAfterTheInterstitial() {
        startedApp()
        val grid = grid()
        assertEquals("Cakes", grid.toolbar.title)
        val card = grid.recipesRecyclerView.row(0)
        assertEquals("Classic Chocolate Layer Cake", card.findViewById<TextView>(R.id.recipeNameTextView).text.toString())
        card.performClick()
        // Right after the tap nothing has started yet; the detail opens only once the interstitial
        // is done, so the test waits for it.
        assertNull(shadowOf(app).peekNextStartedActivity())
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertOpensRecipe(nextStarted(), "11", "Classic Chocolate Layer Cake")
    }

    @Test
    fun scrollingNearTheEndLoadsTheNextPageUntilTheServerAnswersEOD() {
        startedApp()
        val grid = grid()
        val rv = grid.recipesRecyclerView
        rv.row(0)
        // Page 0 holds recipes 11 to 20, with the ad entry after the eighth, eleven entries in
        // all.
        assertEquals(ids(11..18) + "-" + ids(19..20), grid.ids())

        rv.scrollToPosition(10)
        // Position 10 is the last of those eleven entries, and reaching it loads page 1: recipes
        // 21 to 23 make fourteen entries.
        waitFor { grid.recipesDataList.size == 14 }
        assertEquals(ids(11..18) + "-" + ids(19..23), grid.ids())

        rv.scrollToPosition(13)
        // The last row asks for page 2. After the server's end-of-data answer the page stays at 2
        // and isLoading stays true, so scrolling away and back loads nothing more.
        waitFor { grid.page == 2 && grid.contentLoadingProgressIndicator.visibility == View.GONE }
        rv.scrollBy(0, -300)
        rv.scrollBy(0, 300)
        assertEquals(2, grid.page)
        assertTrue(grid.isLoading)
        assertEquals(14, grid.recipesDataList.size)
    }

    @Test
    fun aPageCachedLessThanAWeekAgoIsShownAndAnOlderOneIsFetchedAgain() {
        startedApp()
        val page0 = url() + "&page=0"
        // One day in milliseconds. A row 6 days old is within the week and is shown, while one 8
        // days old is fetched again.
        val day = 24 * 3600 * 1000L
        val cached = """{"data":[{"id":"11","recipeName":"Cached cake","duration":"1 min","calories":"1"}]}"""
        db().addData(System.currentTimeMillis() - 6 * day, page0, cached)
        assertEquals("Cached cake", grid().recipesDataList[0].recipeName)

        db().updateData(System.currentTimeMillis() - 8 * day, page0, cached)
        val grid = grid()
        waitFor { grid.recipesDataList.isNotEmpty() }
        assertEquals("Classic Chocolate Layer Cake", grid.recipesDataList[0].recipeName)
        // The stale row was overwritten: it now holds the server's recipes and a created time less
        // than a minute old.
        assertTrue(db().getDataResponse(page0).contains("Classic") && System.currentTimeMillis() - db().getCreatedTime(page0) < 60000)
    }

    @Test
    fun freeUsersGetAnAdRowAfterEightRecipesAndPremiumUsersNone() {
        startedApp()
        val free = grid().recipesRecyclerView
        free.scrollToPosition(8)
        // Index 8, the ninth entry, is the ad after eight recipes; the test waits until its
        // headline reads Ad.
        val ad = free.row(8)
        waitFor { ad.findViewById<TextView>(R.id.contentad_headline)?.text.toString() == "Ad" }

        startedApp(premium = 1)
        val premium = grid()
        premium.recipesRecyclerView.row(0)
        assertEquals(ids(11..20), premium.ids())
    }

    @Test
    fun recipe20IsLockedAndOffersPremium() {
        startedApp()
        val grid = grid()
        val rv = grid.recipesRecyclerView
        rv.scrollToPosition(10)
        waitFor { grid.recipesDataList.size == 14 }
        // Because the ad entry sits at 8, row 9 is recipe 19 and row 10 is recipe 20, and only
        // recipe 20 shows the lock.
        assertEquals(listOf(View.GONE, View.VISIBLE), (9..10).map { rv.row(it).findViewById<View>(R.id.recipeLockImageView).visibility })

        rv.row(10).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.you_found_a_premium_recipe), dialog.findViewById<TextView>(R.id.textbox1).text.toString())
        dialog.findViewById<View>(R.id.premiumButton).performClick()
        assertEquals(PurchaseActivity::class.java.name, nextStarted()!!.component!!.className)
        shadowOf(Looper.getMainLooper()).idle()
        // After the main looper runs its pending work nothing else has started, so the locked
        // recipe's detail stays closed.
        assertNull(nextStarted())
    }

    @Test
    fun offlineWithNothingCachedTheErrorDialogsOkayClosesTheScreen() {
        // The content server is set to localhost port 1 and no page is cached, so the grid's fetch
        // has nothing to fall back on.
        startedApp(contentServer = "http://localhost:1/")
        val grid = grid()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.connection_error), latestDialog().title())
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { grid.isFinishing }
    }
}
