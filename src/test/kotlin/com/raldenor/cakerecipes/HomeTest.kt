/*
 * Covers the home screen: fetching and caching the categories, the week-long cache, the offline
 * error with retry, the prompts keyed to the launch counter, notification extras and the toolbar
 * menu. home launches HomeActivity and waits until either the categories adapter is set or a
 * dialog shows, so one helper serves both online and offline starts. names reads the loaded
 * category names. categoriesUrl takes the server, so a cache can be keyed to the unreachable
 * address, and week is seven days in milliseconds.
 */
package com.raldenor.cakerecipes

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raldenor.cakerecipes.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private fun categoriesUrl(server: String = ContentServer.base) = server + "recipeapi/categories.php?appname=cakerecipes&lang=en"
    private val cached = """{"data":[{"categoryid":"9","categoryname":"Cached"}]}"""
    private val week = 7L * 24 * 3600 * 1000

    private fun home(): HomeActivity {
        val home = launch<HomeActivity>()
        waitFor { home.categoriesRecyclerView.adapter != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        return home
    }

    private fun HomeActivity.names() = categoriesDataList.map { it.categoryname }

    @Test
    fun categoriesAreFetchedCachedAndATapOpensTheirGrid() {
        startedApp()
        val home = home()
        assertEquals(listOf("Cakes", "Cupcakes", "Cheesecakes"), home.names())
        // The fetched answer is stored once under the categories address.
        assertEquals(1, db().countDataResponse(categoriesUrl()))
        val card = home.categoriesRecyclerView.row(0)
        assertEquals("Cakes", card.findViewById<TextView>(R.id.categoryNameTextView).text.toString())
        // The click goes to the card view inside the row, and the grid's intent is polled for
        // rather than read once.
        card.findViewById<View>(R.id.categoryCardView).performClick()
        var grid: Intent? = null
        waitFor { grid = nextStarted(); grid != null }
        assertEquals(GridActivity::class.java.name, grid!!.component!!.className)
        // The first card is category 1, so the grid gets its English url and the title Cakes.
        assertEquals(ContentServer.base + "recipeapi/recipesgrid.php?categoryid=1&lang=en", grid!!.getStringExtra("url"))
        assertEquals("Cakes", grid!!.getStringExtra("pageTitle"))
    }

    @Test
    fun theCacheServesForAWeekAndWhenTheServerCannotBeReached() {
        startedApp()
        // A row a minute short of a week old is still fresh, so home shows Cached without
        // fetching.
        db().addData(System.currentTimeMillis() - week + 60000, categoriesUrl(), cached)
        assertEquals(listOf("Cached"), home().names())
        // A minute past a week the row is stale, and the server's three categories replace it.
        db().updateData(System.currentTimeMillis() - week - 60000, categoriesUrl(), cached)
        assertEquals(listOf("Cakes", "Cupcakes", "Cheesecakes"), home().names())

        startedApp(contentServer = "http://localhost:1/")
        // Offline, even a stale row is used; it must be stored under the unreachable server's
        // address to match the request.
        db().addData(System.currentTimeMillis() - week - 60000, categoriesUrl("http://localhost:1/"), cached)
        assertEquals(listOf("Cached"), home().names())
    }

    @Test
    fun offlineWithNoCacheShowsTheConnectionErrorWithRetry() {
        startedApp(contentServer = "http://localhost:1/")
        val home = home()
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.connection_error), dialog.title())
        // Retry finishes this home and starts a new HomeActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { home.isFinishing }
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun launchPromptsFollowTheLaunchCounter() {
        startedApp()
        prefs().edit().putInt("firstinstall", 0).putInt("ratingVar", 0).commit()
        home()
        // At firstinstall 0 the first launch opens the purchase screen, and the counter goes to 1.
        assertEquals(PurchaseActivity::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(1, prefs().getInt("firstinstall", 0))

        home()
        val rating = ShadowDialog.getLatestDialog()
        rating.findViewById<View>(R.id.button1).performClick()
        // button1 closes the rating request without opening anything and leaves ratingVar at 0, so
        // the next launch asks again.
        assertEquals(0, prefs().getInt("ratingVar", 0))
        assertNull(nextStarted())
        home()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button2).performClick()
        // button2 opens the app's store page and sets ratingVar to 1.
        assertEquals("market://details?id=com.raldenor.cakerecipes", nextStarted()!!.dataString)
        assertEquals(1, prefs().getInt("ratingVar", 0))

        // Three launches leave the counter at 3; the fourth launch opens the purchase screen and
        // the fifth opens nothing.
        assertEquals(3, prefs().getInt("firstinstall", 0))
        home()
        assertEquals(PurchaseActivity::class.java.name, nextStarted()!!.component!!.className)
        home()
        assertNull(nextStarted())
        // A premium user at firstinstall 9 is not sent to the purchase screen.
        prefs().edit().putInt("firstinstall", 9).putInt("premiumuser", 1).commit()
        home()
        assertNull(nextStarted())
    }

    @Test
    fun aNotificationOpensItsRecipeOrThePurchaseScreen() {
        startedApp()
        // The notification extra recipe,20 opens recipe 20's detail in English, and premium opens
        // the purchase screen.
        launch<HomeActivity>(Intent(app, HomeActivity::class.java).putExtra("notification", "recipe,20"))
        val detail = nextStarted()!!
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(ContentServer.base + "recipeapi/recipedetail.php?recipeid=20&lang=en", detail.getStringExtra("url"))
        assertEquals("20", detail.getStringExtra("id"))
        launch<HomeActivity>(Intent(app, HomeActivity::class.java).putExtra("notification", "premium"))
        assertEquals(PurchaseActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun theMenuOpensTheShoppingListFavouritesSearchAndSettings() {
        startedApp()
        val home = home()
        val menu = home.findViewById<Toolbar>(R.id.toolbar).menu
        // The test waits for all four items before using any, since the menu may be filled after
        // launch.
        waitFor { menu.size() == 4 }
        val screens = mapOf(R.id.shoppingListButton to ShoppingListActivity::class.java, R.id.favoriteButton to FavoritesActivity::class.java,
            R.id.searchdButton to SearchActivity::class.java, R.id.settingsButton to SettingsActivity::class.java)
        for ((item, screen) in screens) {
            // Each item is run as a tap and must start its own screen.
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, nextStarted()!!.component!!.className)
        }
    }
}
